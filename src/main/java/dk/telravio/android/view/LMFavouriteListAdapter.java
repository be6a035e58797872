/*
 * Adapts favourite lists to rows that show the name, the sub-item count and a read-only marker,
 * with an icon that can swap for a delete button. The delete button appears only when the
 * constructor allowed deletion and setEnableDeleteForAll has switched it on. Tapping it asks the
 * Services singleton to remove the list on the server, and the row is dropped once that call
 * succeeds. Row views are reused through a ViewHolder stored in each view's tag.
 */
package dk.telravio.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.FavouritesResponse;

import java.util.ArrayList;
import java.util.Collection;

public class LMFavouriteListAdapter<T> extends LMArrayAdapter<T> {

    private FavouriteListConverter<T> converter;
    /**
     * Fixed at construction and gates whether delete can ever appear or be wired up.
     */
    private boolean allowDelete = false;
    /**
     * Runtime switch that starts false, so delete stays hidden until it is turned on.
     */
    private boolean enableDeleteGlobal;

    public LMFavouriteListAdapter(Context context, FavouriteListConverter<T> converter, boolean allowDelete) {
        // Starts with an empty list; getView inflates the same row layout.
        super(context, R.layout.snippet_list_view_lmadapter, new ArrayList<T>());
        this.converter = converter;
        this.allowDelete = allowDelete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The default heart icon is set only when a row view is first created; rebinding sets the
        // icon again in the image branch below.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.snippet_list_view_lmadapter, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.image_view_lmadapater_name);
            holder.number = (TextView) convertView.findViewById(R.id.image_view_lmadapater_number);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            holder.iconWrapper = (FrameLayout) convertView.findViewById(R.id.icon_wrapper);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete);
            holder.imageView.setImageResource(R.drawable.ic_favorite_white);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final T item = getItem(position);
        // Cleared first because a recycled view still carries the previous row's text; a null name
        // leaves it empty.
        holder.name.setText("");
        if (item != null) {
            String name = converter.getName(item);
            int number = converter.getSubItemCount(item);
            if (name != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(name);
                // A list named "Weekend" with 12 sub-items shows "Weekend (12 varer)", with "
                // (Skrivebeskyttet)" appended when getAllowChanges is false.
                sb.append(" (" + String.valueOf(number) + " varer)");
                if (!converter.getAllowChanges(item))
                    sb.append(" (Skrivebeskyttet)");
                holder.name.setText(sb.toString());
                holder.name.setVisibility(View.VISIBLE);
            }

            showDelete(allowDelete && enableDeleteGlobal, holder.imageView, holder.deleteImage);
            // The listener is replaced on every bind so a recycled view deletes the row at its
            // current position, not the one it was first built for.
            if (allowDelete) {
	            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    removeEntry(position);
	                }
	            });
            }
        }

        // With an image URL the icon shows the remote picture and the wrapper is hidden. In delete
        // mode the icon stays INVISIBLE, matching showDelete, so the row keeps its layout.
        String image = converter.getImageUrl(item);
        if (image != null && !image.isEmpty()) {
            holder.imageView.setVisibility(allowDelete && enableDeleteGlobal ? View.INVISIBLE : View.VISIBLE);
            holder.iconWrapper.setVisibility(View.GONE);
            Picasso.with(getContext()).load(image).into(holder.imageView);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } else {
            // Cancels any pending load so an image requested for an earlier row cannot land on
            // this recycled view.
            Picasso.with(getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_favorite_white);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.iconWrapper.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * The icon becomes INVISIBLE rather than GONE, so it keeps its space and the row does not
     * shift when the delete button shows.
     */
    private void showDelete(boolean show, ImageView icon, ImageView deleteImage) {
        if (show) {
            icon.setVisibility(View.INVISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.GONE);
        }
    }

    private void removeEntry(final int position) {

        // Reads the row as a FavouriteList to get the id, the name and the allowChanges flag used
        // in the request and the toasts.
        final FavouritesResponse.FavouriteList list = (FavouritesResponse.FavouriteList) getItem(position);
        // Read-only lists never reach the server; the user gets an error alert instead.
        if (list.isAllowChanges()) {
            Services.getInstance().RemoveFavoritelist(
                    list.getId(),
                    new CallBack<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LMViewUtils.showToast(getContext(), getContext().getString(R.string.removed_favorite_success, list.getName()));
                            // Removes the list captured at click time when the server
                            // answers.
                            remove((T) list);
                            notifyDataSetChanged();
                        }

                        @Override
                        public boolean onError(Exception error) {
                            LMViewUtils.showToast(getContext(), getContext().getString(R.string.removed_favorite_error, list.getName()));
                            return false;
                        }
                    },
                    getContext());
        } else {
            new LMAlert(getContext(), getContext().getString(R.string.dialog_title_error), getContext().getString(R.string.favouritelist_is_readonly)).show();
        }
    }

    /**
     * Redraws only when the value actually changes, so repeated calls with the same flag cost
     * nothing.
     */
    public void setEnableDeleteForAll(boolean enableDeleteForAll) {
        if (enableDeleteForAll != this.enableDeleteGlobal) {
            this.enableDeleteGlobal = enableDeleteForAll;
            notifyDataSetChanged();
        }
    }

    public boolean isEnableDelete() {
        return enableDeleteGlobal;
    }
    
    /**
     * Returns a new collection with the current items in adapter order; later changes to the
     * adapter do not affect it.
     */
    public Collection<T> getData(){
    	Collection<T> collection = new ArrayList<T>();
    	for(int i = 0 ; i < getCount() ;i++){
    		collection.add(getItem(i));
    	}
    	return collection;
    }

    private class ViewHolder {
        public TextView name;
        public TextView number;
        public FrameLayout iconWrapper;
        public ImageView deleteImage;
        public ImageView imageView;
    }
}
