/*
 * A shop list view that orders shops by distance from the device and either opens a shop's details
 * screen or, in express-delivery mode, records the tapped shop as the chosen department. The
 * constructor wires the adapter and click handling and asks LMLocationProvider for a location;
 * when one arrives it is handed to the adapter and the list is re-sorted. setShops supplies the
 * shops and opening hours, and SetActivity must be called before an express-mode tap, since that
 * tap calls back into the activity. The nested adapter draws each row from the department stored
 * in PersistentState or from the distance to the current location.
 */
package dk.telravio.android.control.findshops;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.products.EkspressDepartmentsActivity;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.LMLocationProvider;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.json.model.response.MobilAfdelingerOpeningHoursView;
import dk.telravio.android.json.model.response.ShopsResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FindShopList extends ListView {

    private ShopListAdapter listAdapter;
    /**
     * Stays null until the location callback fires; sortListByLocation treats null as unknown and
     * skips sorting.
     */
    private Location currentLocation = null;
    private MobilAfdelingerOpeningHoursView listOfOpeningHours = new MobilAfdelingerOpeningHoursView();
    /**
     * Unsorted source list; sorting always works on a copy, so this keeps the order the caller
     * passed in.
     */
    private List<ShopsResponse.Shop> shops = new ArrayList<>();
    private EkspressDepartmentsActivity activity;

    public FindShopList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        listAdapter = new ShopListAdapter(context, FindShopList.this);
        ListView listView = (ListView) findViewById(R.id.list_view_shop_list);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In express mode the tap saves the shop's department as the express-delivery
                // target, tells the activity, and refreshes the rows so the radio button and red
                // name move to the new choice.
                if (listAdapter.isEkspressDelivery) {
                    PersistentState.getInstance().setEkspresDelivery(true, listAdapter.getItem(position).getAfdnr());
                    ShopsResponse.Shop brand = (ShopsResponse.Shop) listAdapter.getItem(position);
                    activity.UpdateEkspressDelivery(brand.getAfdnr());
                    listAdapter.notifyDataSetChanged();

                } else {
                    // Otherwise the details screen gets the shop itself plus only the opening-hour
                    // entries matching its department number.
                    Intent intent = new Intent(getContext(), ShopDetailsActivity.class);
                    intent.putExtra("shop", (Serializable) listAdapter.getItem(position));
                    intent.putExtra("OpeningHours", listOfOpeningHours.getAfdelingsOpeningHourItemList(listAdapter.getItem(position).getAfdnr()));
                    getContext().startActivity(intent);

                }
            }
        });

        // The location may be null; the adapter is still updated so rows fall back to "--", but
        // sorting is skipped and the current order stays.
        LMLocationProvider.getInstance().getLocation(new LMLocationProvider.LocationCallback() {
            @Override
            public void newLocation(Location location) {
                currentLocation = location;
                FindShopList.this.listAdapter.setCurrentLocation(location);
                if (location != null) {
                    FindShopList.this.sortListByLocation(location);
                }
            }
        }, 20);
    }

    public FindShopList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindShopList(Context context) {
        this(context, null, 0);
    }

    public void setShops(List<ShopsResponse.Shop> shopsList, MobilAfdelingerOpeningHoursView listOfOpeningHours) {
        shops = shopsList;
        this.listOfOpeningHours = listOfOpeningHours;
        // Sorts with the last known location; if none has arrived yet, the shops appear in the
        // given order and are re-sorted when the location callback fires.
        sortListByLocation(currentLocation);
    }

    public void setIsEkspress(boolean isEkspress) {
        listAdapter.setEkspressDelivery(isEkspress);
    }

    /**
     * Rebuilds the adapter contents from shops, nearest first when a location is known; clear
     * followed by addAll replaces every row rather than appending.
     */
    private void sortListByLocation(final Location location) {
        ArrayList<ShopsResponse.Shop> shopsList = new ArrayList<>(shops);
        if (location != null) {
            Collections.sort(shopsList, new Comparator<ShopsResponse.Shop>() {
                @Override
                public int compare(ShopsResponse.Shop lhs, ShopsResponse.Shop rhs) {
                    Location lhsLoc = new Location(lhs.getName());
                    lhsLoc.setLatitude(lhs.getGeoPoint().lattitude);
                    lhsLoc.setLongitude(lhs.getGeoPoint().longitude);
                    double lhsDist = location.distanceTo(lhsLoc);

                    Location rhsLoc = new Location(rhs.getName());
                    rhsLoc.setLatitude(rhs.getGeoPoint().lattitude);
                    rhsLoc.setLongitude(rhs.getGeoPoint().longitude);
                    double rhsDist = location.distanceTo(rhsLoc);

                    if (lhsDist < rhsDist) return -1;
                    if (lhsDist == rhsDist) return 0;
                    return 1;
                }
            });
        }
        listAdapter.clear();
        listAdapter.addAll(shopsList);
        listAdapter.notifyDataSetChanged();
    }

    public void SetActivity(EkspressDepartmentsActivity activity) {
        this.activity = activity;

    }

    /**
     * Inflates shop rows and caches their child views in ViewHolder tags; rows read
     * currentLocation and isEkspressDelivery, which the outer view sets.
     */
    static class ShopListAdapter extends LMArrayAdapter<ShopsResponse.Shop> {
        private FindShopList context;
        private LayoutInflater inflater;
        private Location currentLocation = null;
        private boolean isEkspressDelivery;

        class ViewHolder {
            TextView name;
            TextView address;
            TextView kilometers;
            RadioButton button;
            View checkIcon;

        }

        public ShopListAdapter(Context context, FindShopList view) {
            super(context, R.layout.snippet_list_view_shop_entry, new ArrayList());
            this.context = view;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = convertView;

            // reuse views
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.snippet_list_view_shop_entry, parent, false);

                holder.name = (TextView) rowView.findViewById(R.id.text_view_shop_name);
                holder.address = (TextView) rowView.findViewById(R.id.text_view_shop_address);
                holder.kilometers = (TextView) rowView.findViewById(R.id.text_view_shop_kilometers);
                holder.button = (RadioButton) rowView.findViewById(R.id.department_radiobutton);
                holder.checkIcon = rowView.findViewById(R.id.image_view_arrow_right);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // fill data
            ShopsResponse.Shop shop = getItem(position);
            if (shop != null) {
                holder.name.setText(shop.getName());
                holder.address.setText(String.format("%s, %s %s", shop.getAddress(), shop.getZipCode(), shop.getCity()));

                // Express rows show a radio button instead of the arrow and no distance; the shop
                // whose department equals the one in PersistentState is checked and drawn in red,
                // all others in black.
                if (isEkspressDelivery) {
                    holder.kilometers.setText("--");
                    holder.button.setVisibility(View.VISIBLE);
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                    holder.button.setChecked(shop.getAfdnr().equals(PersistentState.getInstance().getDepartment()));
                    holder.name.setTextColor(shop.getAfdnr().equals(PersistentState.getInstance().getDepartment()) ? context.getResources().getColor(R.color.red) : context.getResources().getColor(R.color.black));

                } else if (shop.getGeoPoint() != null) {
                    Location shopLoc = new Location(shop.getName());
                    shopLoc.setLatitude(shop.getGeoPoint().lattitude);
                    shopLoc.setLongitude(shop.getGeoPoint().longitude);
                    if (currentLocation != null) {
                        // distanceTo gives metres, so dividing by 1000 gives kilometres before
                        // rounding to one decimal, e.g. 2345 m becomes 2.345 before rounding.
                        double distance = currentLocation.distanceTo(shopLoc);
                        holder.kilometers.setText(String.valueOf(String.format("%s km", LMPriceUtils.round(distance / 1000.0, 1, BigDecimal.ROUND_HALF_UP))));
                    } else {
                        holder.kilometers.setText("--");
                    }
                }
            }
            return rowView;
        }

        public void setCurrentLocation(Location currentLocation) {
            this.currentLocation = currentLocation;
            // Redraws at once so the distances reflect the new location.
            notifyDataSetChanged();
        }

        public void setEkspressDelivery(boolean ekspressDelivery) {
            // Only stores the flag; rows change on their next redraw.
            isEkspressDelivery = ekspressDelivery;
        }
    }
}
