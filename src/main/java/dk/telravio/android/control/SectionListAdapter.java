package dk.telravio.android.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import dk.telravio.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * List view adapter which allows to display a list of headers and items,
 * optionally two-line items with name/caption.<br>
 * <br>
 * Several special adapters can be combined into this
 * single list adapter. This is achieved by appending a normal adapter using
 * {@link #add(String, Adapter)}, a simple text section using
 * {@link #add(Context, Section)}, or a name/caption section
 * using {@link #add(Context, SectionWithCaption)}
 *
 */
public class SectionListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;

    public static final String ITEM_CAPTION = "caption";
    public static final String ITEM_TITLE = "title";

    /**
     * Insertion order of sections is the display order of the sections.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;

    public SectionListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.section_list_header);
    }

    /**
     * Add a new section to the list adapter, using a existing adapter for the
     * section body.
     *
     * @param sectionName Name of the section
     * @param adapter Arbitrary adapter for section body.
     */
    public void add(String sectionName, Adapter adapter) {
        // headers and sections must stay in the same order, because getView picks a header by
        // section index. Adding an existing name again adds a second header but replaces the map
        // entry, so section names must be unique.
        headers.add(sectionName);
        sections.put(sectionName, adapter);
    }

    /**
     * Add a section with two lines per row.
     *
     * @param context Activity and resources context.
     * @param section the section with its title/caption entries.
     */
    public void add(Context context, SectionWithCaption section) {
        add(section.name, new SimpleAdapter(context, section.items,
                R.layout.section_list_complex,
                // Map from fields
                new String[]{ITEM_TITLE, ITEM_CAPTION},
                // to view ids.
                new int[]{R.id.list_complex_title, R.id.list_complex_caption}));
    }

    /**
     * Add a section with one line per row.
     *
     * @param context Activity and resources context.
     * @param section the section with the items put on each row.
     */
    public void add(Context context, Section section) {
        // toArray copies the entries now, so entries added to the Section afterwards are not
        // shown.
        add(section.name, new ArrayAdapter<String>(context, R.layout.section_list_item, section.items.toArray(new String[section.items.size()])));
    }

    /**
     * Each section takes getCount()+1 rows, with the header first. Example: section A with 2 items
     * and B with 3 give 7 rows. Position 3 is header B, and position 5 is B's item at index 1.
     * Returns the section name for a header and null past the last row.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if (position == 0) {
                return section;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            // otherwise jump into next section 
            position -= size;
        }
        return null;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return areAllItemsSelectable();
    }

    public int getCount() {
        // total together all sections, plus one for each section header 
        int total = 0;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * Type 0 is the header. Each section's types follow in order, offset by the type counts of the
     * sections before it. Example: two one-type sections give 3 types, with header 0, A items 1
     * and B items 2.
     */
    public int getViewTypeCount() {
        int type = 1;
        for (Adapter adapter : sections.values()) {
            type += adapter.getViewTypeCount();
        }
        return type;
    }

    public int getItemViewType(int position) {
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            // otherwise jump into next section 
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Reached only for a position past the last row.
        return -1;
    }

    public boolean isEnabled(int position
    ) {
        // Headers are the only disabled rows.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent
    ) {
        int sectionNumber = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if (position == 0) {
                return headers.getView(sectionNumber, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section 
            position -= size;
            sectionNumber++;
        }
        return null;
    }

    @Override
    public long getItemId(int position
    ) {
        // Ids are just positions, so they change when sections are added.
        return position;
    }

    public static class Section {

        private String name;
        private List<String> items = new ArrayList<String>();

        public Section(String name) {
            this.name = name;
        }

        public void addEntry(String name) {
            items.add(name);
        }

    }

    public static class SectionWithCaption {

        private String name;
        private List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();

        public SectionWithCaption(String name) {
            this.name = name;
        }

        public void addEntry(String name, String caption) {
            Map<String, String> item = new HashMap<String, String>();
            item.put(ITEM_TITLE, name);
            item.put(ITEM_CAPTION, caption);

            items.add(item);
        }
    }
}
