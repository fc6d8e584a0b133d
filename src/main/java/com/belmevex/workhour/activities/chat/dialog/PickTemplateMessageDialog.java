/*
 * Dialog listing the template messages held by the ChatData singleton. Tapping a row passes its
 * text to the activity's pickThisTemplateMessage. The adapter keeps a reference to the same list
 * object the dialog reads. The settings button label is picked from the user's language ("cht" or
 * "vi"), with English otherwise.
 */
package com.belmevex.workhour.activities.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.belmevex.workhour.data.global.UserData;

import java.util.List;
import java.util.Objects;

public class PickTemplateMessageDialog extends Dialog {
    private static final String TAG = "PickTemplateMessageDialog";
    private ChatData chatData;
    private List<String> templateMessages;
    private Context context;
    private ConversationActivity activity;
    private RecyclerView mRecylerView;
    private PickMessageTemplateAdapter mAdapter;
    private Button chat_open_setting;


    public PickTemplateMessageDialog(Context context, ConversationActivity activity) {
        super(context);
        chatData = ChatData.getInstance();
        // The same list object goes to the adapter, so rows reflect it directly. Changes made
        // elsewhere need a notify call to show up here.
        templateMessages = chatData.getTemplateMessages();
        // The layout must be set before setupView looks up its views.
        this.setContentView(R.layout.chat_pick_template_message_layout);
        this.context = context;
        this.activity = activity;
        setupView();
    }

    private void setupView() {
        // A transparent window background, so only the layout's own background shows.
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRecylerView = (RecyclerView) this.findViewById(R.id.recycle_view);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this.context));
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new PickMessageTemplateAdapter(templateMessages,this.activity);
        mRecylerView.setAdapter(mAdapter);

        chat_open_setting = this.findViewById(R.id.chat_open_setting);
        if(chat_open_setting!=null){
            // English is the default. It stays if the language is anything else or if the lookup
            // throws, for example on a null language.
            String editTitleTemplateButton = "Edit Template Message";

            try{
                // Lower-cased, so "CHT" and "cht" select the same label.
                String lang = UserData.getInstance().getLanguage().toLowerCase();
                if("cht".equals(lang)){
                    editTitleTemplateButton = "編輯常用訊息";
                }else if("vi".equals(lang)){
                    editTitleTemplateButton = "Sửa tin nhắn mẫu";
                }
            }catch (Exception e){

            }

            chat_open_setting.setText(editTitleTemplateButton);
        }
    }

    /**
     * Adapter over the template list. It reads the list live and does not change it.
     */
    public class PickMessageTemplateAdapter extends RecyclerView.Adapter<PickMessageTemplateAdapter.MyViewHolder> {
        private List<String> templateMessage;
        private ConversationActivity activity;
        PickMessageTemplateAdapter(List<String> templateMessages,ConversationActivity activity) {
            this.templateMessage = templateMessages;
            this.activity= activity;
        }

        @Override
        public int getItemCount() {
            Log.d(TAG, "getItemCount: " + templateMessage.size());
            return this.templateMessage.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_pick_template_message_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.textView.setText(templateMessage.get(position));
        }

        /**
         * The listener is on the whole row, not just the text view.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView textView;
            MyViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                textView = itemView.findViewById(R.id.textView7);
            }
            @Override
            public void onClick(View v){
                // Position is read at click time, so it follows any inserts or removals made since
                // binding.
                int pos = this.getAdapterPosition();
                activity.pickThisTemplateMessage(templateMessage.get(pos));
            }
        }
    }
}
