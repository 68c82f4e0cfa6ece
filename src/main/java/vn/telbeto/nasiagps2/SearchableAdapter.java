/*
 * Holds a list of strings for a list view and narrows it through its Filter. The filter always
 * searches the full original list and publishes the matching subset, which getCount, getItem and
 * getView then read in place of the original. Typing in a search box and then clearing it
 * therefore widens the list again, rather than narrowing a previous result.
 */
package vn.telbeto.nasiagps2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for device names, with a filter that matches the typed text against the name.
 */
public class SearchableAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    private List<String> originalData = null;
    private List<String> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    public SearchableAdapter(Context context, List<String> data) {
        // Both fields start as the same list object, and an empty filter string publishes that
        // same list again.
        this.filteredData = data;
        this.originalData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredData == null ? 0 : filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
        TextView name = convertView.findViewById(android.R.id.text1);
        name.setText(filteredData.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Case is ignored by lowering both sides; for example, "30f" matches "30F-104.04".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<String> list = originalData;

            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<String>(count);

            if(filterString.isEmpty()){
                // An empty string keeps every item, in the original order.
                results.values = list;
                results.count = list.size();
            }else {
                for (int i = 0; i < count; i++) {
                    if (list.get(i).toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering in the background and publishResults on the UI thread,
            // so filteredData only changes here, just before notifyDataSetChanged redraws the
            // list.
            filteredData = (List<String>) results.values;
            notifyDataSetChanged();
        }

    }
}
