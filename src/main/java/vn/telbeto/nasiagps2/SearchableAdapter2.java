/*
 * Feeds a ListView with DeviceData rows and lets the rows be narrowed by plate text. Each row
 * shows biensoxe, v_gps, thoigiancapnhat and tenlaixe, gets an icon chosen from the freshness of
 * the update, gpsstatus, speed, quatocdo and khoaxe, and gets a background from two alternating
 * tints. The only state is originalData, the full list, and filteredData, the list currently
 * shown. getCount, getItem and getView all read filteredData. ItemFilter always searches
 * originalData and then swaps its result into filteredData, which redraws the list.
 */
package vn.telbeto.nasiagps2;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchableAdapter2 extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    /**
     * originalData is never reassigned after construction, so every filter pass starts from the
     * complete list.
     */
    private List<DeviceData> originalData = null;
    private List<DeviceData> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Two tints alternated by row position.
     */
    private int[] colors = new int[] { Color.parseColor("#EDE7F6"), Color.parseColor("#FFFDE7")};
    /**
     * Both fields point at the caller's own list rather than a copy, so changes the caller makes
     * to that list appear whenever no filter is active.
     */
    public SearchableAdapter2(Context context, List<DeviceData> carlist) {
        this.filteredData = carlist;
        this.originalData = carlist;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        return filteredData == null ? 0 : filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in the filtered list, so the same vehicle gets a different
        // id as the filter text changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused. Because no parent
        // is passed, layout parameters on the row's root element are not applied.
        convertView = mInflater.inflate(R.layout.car_single_item2, null);
        TextView biensoxe = convertView.findViewById(R.id.lblBiensoxe);
        TextView vantoc =  convertView.findViewById(R.id.lblVantoc);
        TextView timeupdate =  convertView.findViewById(R.id.lblTimeUpdate);
        TextView laixe =  convertView.findViewById(R.id.lblLaixe);
        ImageView img = convertView.findViewById(R.id.imgCar);

        biensoxe.setText(filteredData.get(position).biensoxe);
        vantoc.setText("Vận tốc: "+filteredData.get(position).v_gps+" km/h");
        timeupdate.setText("Cập nhật: "+filteredData.get(position).thoigiancapnhat);
        laixe.setText("Tên lái xe: "+filteredData.get(position).tenlaixe);
        // If v_gps fails to parse, the speed stays 0 and the row falls through to the stopped
        // branches of the icon choice below.
        double vantocgps = 0;
        try{
            String vt = filteredData.get(position).v_gps;
            DecimalFormat dF = new DecimalFormat("0.00");
            // DecimalFormat.parse reads the leading numeric part, so "12.50" becomes 12.5. Any
            // failure, including null text, is swallowed by the empty catch.
            final Number num = dF.parse(vt);
            vantocgps = num.doubleValue();
        }
        catch (Exception ex){

        }

        Calendar c = Calendar.getInstance();
        // dayStamp is the age of the last update in milliseconds. It stays 0 if parsing fails, so
        // an unparseable time makes the row count as fresh.
        long dayStamp = 0;
        try {
            // The pattern needs a 'T' between date and time. Because parse(String) reads only a
            // leading match, trailing seconds are ignored. The value is read in the device's
            // default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date1 = c.getTime();
            Date date2 = df.parse(filteredData.get(position).thoigiancapnhat);

            // For example, an update 30 hours old gives 108,000,000 ms, which is greater than
            // DAY_IN_MILLIS (86,400,000) and selects webcar03 below.
            dayStamp = date1.getTime() - date2.getTime();
        } catch (ParseException e) {
            Log.e("TEST", "Exception", e);
        }

        String gpsstatus = filteredData.get(position).gpsstatus;
        String quatocdo = filteredData.get(position).quatocdo;
        String khoaxe = filteredData.get(position).khoaxe;

        // Rows not updated within a day get webcar03 before any other check.
        if(dayStamp>DateUtils.DAY_IN_MILLIS){
            img.setImageResource(R.drawable.webcar03);
        }
        else{
            // The checks run in a fixed priority: no GPS gives webcar01; otherwise a speed above 5
            // gives webcar02; otherwise quatocdo "true" gives webcar04; otherwise khoaxe "false",
            // "true" or anything else gives webcar09, webcar07 or webcar05. For example, speed
            // "3.00", gpsstatus "true", quatocdo "false" and khoaxe "true" yield webcar07.
            // matches() uses these words as whole-string regexes, so the comparison is exact and
            // case-sensitive.
            if(gpsstatus.matches("false")){
                img.setImageResource(R.drawable.webcar01);
            }
            else{
                if(vantocgps>5){
                    img.setImageResource(R.drawable.webcar02);
                }else{
                    //dung, qua toc do
                    if(quatocdo.matches("true")){
                        img.setImageResource(R.drawable.webcar04);
                    }else{
                        //dung, khoa mo
                        //dung, Khoa dong
                        if(khoaxe.matches("false")){
                            img.setImageResource(R.drawable.webcar09);
                        }else if (khoaxe.matches("true")){
                            img.setImageResource(R.drawable.webcar07);
                        }else {
                            img.setImageResource(R.drawable.webcar05);
                        }
                    }
                }
            }
        }
        // Even positions get the first tint and odd positions the second. Because the position is
        // taken in the filtered list, a vehicle's tint can change when the filter changes.
        int colorPos = position % colors.length;
        convertView.setBackgroundColor(colors[colorPos]);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both the typed text and each plate are lowercased with the default locale, which
            // makes the match case-insensitive.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<DeviceData> list = originalData;

            int count = list.size();
            final ArrayList<DeviceData> nlist = new ArrayList<DeviceData>(count);

            String filterableString;
            // Empty text hands back originalData itself, not a copy, which restores the full
            // unfiltered view.
            if(filterString.isEmpty()){
                results.values = list;
                results.count = list.size();
            }else {
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).biensoxe;
                    // This is a substring test, so typing "29a" keeps a plate such as "29A-12345".
                    if (filterableString.toLowerCase().contains(filterString)) {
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
            // Filter calls this on the UI thread after performFiltering finishes. Replacing
            // filteredData and then calling notifyDataSetChanged makes the ListView query getCount
            // and getView again.
            filteredData = (ArrayList<DeviceData>) results.values;
            notifyDataSetChanged();
        }

    }
}
