/*
 * Binds a list of history records to rows that show time, heart rate and "high/low" pressure. Each
 * row asks the owning activity's range checks whether a value is normal and paints it red when it
 * is not, black otherwise. A missing value skips the check and stays black.
 */
package com.belmevex.workhour.activities.bloodpressure;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;

import java.util.List;

public class BloodHistoryAdapter extends RecyclerView.Adapter<BloodHistoryAdapter.ViewHolder> {

    private List<BloodHistoryInfo> mData;
    /**
     * Supplies the normal-range checks used to colour each row.
     */
    BloodPressureActivity bp;
    public BloodHistoryAdapter(BloodPressureActivity bp,List<BloodHistoryInfo> datas) {
        // The list is kept by reference, so the row count follows its current size.
        mData = datas;
        this.bp = bp;
    }


    @Override
    public BloodHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_boolhistory_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(BloodHistoryAdapter.ViewHolder holder, int position) {
        holder.tv_time.setText(mData.get(position).DateTime);
        holder.tv_heartrate.setText(mData.get(position).HeartRate+"");
        holder.tv_pressure.setText(mData.get(position).HighPressure+"/"+mData.get(position).LowPressure);
        // The null test comes first, so the range check only sees a present heart rate.
        if(null != mData.get(position).HeartRate && !bp.checkNormalRegion_HEART(mData.get(position).HeartRate)){
            holder.tv_heartrate.setTextColor(Color.RED);
        } else {
            holder.tv_heartrate.setTextColor(Color.BLACK);
        }
        // Both pressures must be present before the range check is asked about them.
        if(null != mData.get(position).LowPressure && null != mData.get(position).HighPressure && !bp.checkNormalRegion_BP(mData.get(position).LowPressure,mData.get(position).HighPressure)){
            holder.tv_pressure.setTextColor(Color.RED);
        } else {
            holder.tv_pressure.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the row's text views once per inflated row so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_breathrate;
        public TextView tv_bloodoxygen;
        public TextView tv_pressure;
        public TextView tv_heartrate;
        public ViewHolder(View v) {
            super(v);
            tv_time = v.findViewById(R.id.tv_time);
            tv_breathrate = v.findViewById(R.id.tv_breathrate);
            tv_bloodoxygen = v.findViewById(R.id.tv_bloodoxygen);
            tv_pressure = v.findViewById(R.id.tv_pressure);
            tv_heartrate = v.findViewById(R.id.tv_heartrate);
        }
    }
}
