/*
 * Fills a list widget with one text row per Bluetooth search result, showing the result's name and
 * address. A new row stores a holder for its text view in the row's tag, and a recycled row reads
 * that holder back to rebind its text.
 */
package com.belmevex.workhour.activities.bloodpressure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmevex.workhour.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.List;

public class ShowBLEAdapter extends BaseAdapter {
    private List<SearchResult> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    public ShowBLEAdapter(Context context, List<SearchResult> data) {
        mData = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the result.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResult data = mData.get(position);
        if(convertView == null){
            // A row is inflated only when no recycled view is offered; its text view is kept in a
            // holder attached as the tag.
            convertView = mInflater.inflate(R.layout.item_ble_list,null);
            TextView nameView = (TextView)convertView.findViewById(R.id.item_name);
            ViewHolder holder = new ViewHolder();
            holder.mBLENameView = nameView;
            // The text is two leading spaces, then the name, " - " and the address.
            nameView.setText("  " + data.getName() + " - " + data.getAddress());
            convertView.setTag(holder);
        }else{
            // A recycled row reuses its stored holder and only replaces the text.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mBLENameView.setText("  " + data.getName() + " - " + data.getAddress());
        }
        return convertView;
    }

    static class ViewHolder{
        TextView mBLENameView;
    }
}
