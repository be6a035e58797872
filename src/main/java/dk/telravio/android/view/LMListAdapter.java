/*
 * Shows each item's name and picture as supplied by a Converter, loading pictures from URLs with
 * Picasso. It falls back to a placeholder when there is no URL or the download fails. Row views
 * are reused through a ViewHolder in the view's tag, and getData copies out the current items.
 */
package dk.telravio.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class LMListAdapter<T> extends LMArrayAdapter<T> {

    private Converter<T> converter;

    public LMListAdapter(Context context, Converter<T> converter) {
        super(context, R.layout.snippet_list_view_lmadapter, new ArrayList<T>());
        this.converter = converter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.snippet_list_view_lmadapter, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.image_view_lmadapater_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T item = getItem(position);
        // Cleared because a recycled view may still show the previous row's name.
        holder.name.setText("");
        if (item != null) {
            String name = converter.getName(item);
            // A null name leaves the row's name empty.
            if (name != null) {
                holder.name.setText(name);
            }
        }

        // A null or empty URL cancels any pending load for this recycled view before setting the
        // placeholder.
        String image = converter.getImageUrl(item);
        if (image == null || image.equals("")) {
            Picasso.with(getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_no_picture);
        } else {
            // Picasso shows this drawable if the download fails, so a broken URL looks the same as
            // no URL.
            final Drawable notFoundDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_no_picture, null);
            Picasso.with(getContext())
                    .load(image)
                    .error(notFoundDrawable)
                    .into(holder.imageView);
        }
        return convertView;
    }
    
    /**
     * Builds a new collection of the current items in order, independent of later adapter changes.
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
        public ImageView imageView;
    }
}
