/*
 * Array adapter that adds an addAll overload for lists, adding items one at a time.
 */
package dk.telravio.android.fwk;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class LMArrayAdapter<T> extends ArrayAdapter<T>
{
    public LMArrayAdapter(Context context, int id, List<T> data)
    {
        super(context, id, data);
    }

    public LMArrayAdapter(Context context, int id, T[] data)
    {
        super(context, id, data);
    }

    /**
     * Calls add per item, so with notify-on-change enabled the adapter notifies once for each item
     * rather than once for the whole list.
     */
    public void addAll(List<? extends T> collection)
    {
        for (T item : collection) add(item);
    }

    @Override
    public void addAll(T[] collection)
    {
        for (int i = 0; i < collection.length; i++) add(collection[i]);
    }
}
