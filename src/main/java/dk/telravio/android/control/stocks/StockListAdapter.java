/*
 * Shows each item as a row with a name, a sub-item count, and either a remote image or a favourite
 * icon placeholder. All item data is read through the FavouriteListConverter supplied at
 * construction, so the adapter itself depends on nothing in T. getView inflates rows only when no
 * recycled view is given and caches views in a ViewHolder kept as the row's tag. The image branch
 * resets visibility and scale type each time, so recycled rows do not keep the previous item's
 * look.
 */
package dk.telravio.android.control.stocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.view.FavouriteListConverter;

import java.util.ArrayList;

/**
 * Generic list adapter that reads name, item count and image through a FavouriteListConverter
 */
public class StockListAdapter<T> extends LMArrayAdapter<T> {
    private final Context ctx;
    private FavouriteListConverter<T> converter;

    /**
     * The item list starts empty; items are added afterwards.
     */
    public StockListAdapter(Context ctx, FavouriteListConverter<T> converter) {
        super(ctx, R.layout.snippet_list_view_lmadapter, new ArrayList<T>());
        this.ctx = ctx;
        this.converter = converter;
    }

    private class ViewHolder {
        public FrameLayout iconWrapper;
        public ImageView icon;
        public TextView name;
        public TextView number;
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        if (convertView == null) {
            // Create a new ViewHolder
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.snippet_list_view_lmadapter, parent, false);

            // Cache the views for the viewHolder
            viewHolder.name = (TextView) rowView
                    .findViewById(R.id.image_view_lmadapater_name);
            viewHolder.number = (TextView) rowView
                    .findViewById(R.id.image_view_lmadapater_number);
            viewHolder.imageView = (ImageView) rowView
                    .findViewById(R.id.icon);
            viewHolder.iconWrapper = (FrameLayout) rowView
                    .findViewById(R.id.icon_wrapper);
            // icon and imageView are looked up by the same id, so both refer to the same
            // ImageView.
            viewHolder.icon = (ImageView) rowView
                    .findViewById(R.id.icon);

            // link the cached views to the convertview
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final T entry = getItem(position);

        if (entry != null) {
            String name = converter.getName(entry);
            int subItemCount = converter.getSubItemCount(entry);
            // A null name blanks both texts; otherwise the count is shown in parentheses, e.g. 4
            // sub-items gives "(4 varer)".
            if (name != null) {
                viewHolder.name.setText(name);
                String number = "(" + String.valueOf(subItemCount) + " varer)";
                if (!converter.getAllowChanges(entry)) {
                    number = "" + number;
                }
                viewHolder.number.setText(number);
                viewHolder.number.setVisibility(View.VISIBLE);
            } else {
                viewHolder.name.setText("");
                viewHolder.number.setText("");
            }
        }

        String pictureUrl = converter.getImageUrl(entry);


        // With an image, the wrapper is hidden and the image is fitted to the view. Without one,
        // the request is cancelled so a pending load for the recycled row cannot replace the
        // placeholder, which is drawn centred at its own size.
        if (pictureUrl != null && !pictureUrl.equals("")) {
            viewHolder.iconWrapper.setVisibility(View.GONE);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(ctx).load(pictureUrl).into(viewHolder.imageView);

        } else {
            Picasso.with(ctx).cancelRequest(viewHolder.imageView);
            viewHolder.iconWrapper.setVisibility(View.VISIBLE);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.icon.setImageResource(R.drawable.ic_favorite_white);

        }

        return rowView;
    }
}
