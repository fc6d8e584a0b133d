/*
 * Fills recycled RecyclerView rows from a list of HistoryResponse records, with one row for each
 * record. The constructor keeps the caller's list and an inflater taken from the context.
 * onCreateViewHolder inflates a row, and its holder looks up the four views once. onBindViewHolder
 * then fills those views from the record at that position, choosing both the status text and the
 * background from the record's standard flag.
 */
package com.belmevex.workhour.activities.alcohol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ItemViewHolder> {
    /**
     * The caller's list, held by reference; getData hands back this same list.
     */
    private List<HistoryResponse> data;
    private LayoutInflater layoutInflater;
    private OnItemClickedListener onItemClickedListener;

    public HistoryAdapter(Context context,List<HistoryResponse> data){
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = layoutInflater.inflate(R.layout.row_history_item,viewGroup,false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        HistoryResponse historyResponse = data.get(i);
        itemViewHolder.timeTextView.setText(historyResponse.getTime());
        // Appends the unit to the raw value, so a value printing as 0.12 shows "0.12mg/L".
        itemViewHolder.alcoholTextView.setText(historyResponse.getAlcohol()+ "mg/L");
        String standardText = "";
        // Only a flag of exactly 1 counts as standard; any other value, such as 0 or 2, gets the
        // fail text and background.
        if(historyResponse.getIsStandard() == 1) {
            standardText = layoutInflater.getContext().getString(R.string.text_standard);
            itemViewHolder.bgImageview.setBackgroundResource(R.drawable.pass_background);
        }else {
            standardText = layoutInflater.getContext().getString(R.string.text_dont_standard);
            itemViewHolder.bgImageview.setBackgroundResource(R.drawable.fail_background);
        }
        // The pass/fail text goes into the view with id driver_name_textview.
        itemViewHolder.nameTextView.setText(standardText);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows, so onBindViewHolder never reads a
        // null list.
        return (data != null && data.size()>0)?data.size():0;
    }

    /**
     * Finds the row's views once per holder, so each rebind reuses them instead of searching the
     * layout again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView timeTextView,alcoholTextView,nameTextView;
        ImageView bgImageview;
        public ItemViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.history_time_textview);
            alcoholTextView = itemView.findViewById(R.id.history_alcohol_textview);
            nameTextView = itemView.findViewById(R.id.driver_name_textview);
            bgImageview = itemView.findViewById(R.id.bg_imageview);
        }
    }

    public interface OnItemClickedListener{
        void onItemClick(String id);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener){
        this.onItemClickedListener = onItemClickedListener;
    }

    public List<HistoryResponse> getData() {
        return data;
    }
}
