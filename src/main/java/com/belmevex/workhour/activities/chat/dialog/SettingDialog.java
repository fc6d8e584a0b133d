/*
 * Dialog for editing the template messages held by the ChatData singleton. It shows the list with
 * a delete icon on each row, and pressing Enter in the input appends a new entry. After each add
 * or delete, the whole list is serialized as {"messagetemplate":[...]} and posted with the user's
 * id through NetworkClient. The response is only logged. Titles, hint and close button are
 * labelled from the user's language, with English by default.
 */
package com.belmevex.workhour.activities.chat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.chatnetwork.NetworkClient;
import com.belmevex.workhour.data.network.model.chat.User;

import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingDialog extends Dialog {
    private static final String TAG = "SettingDialog";
    private ChatData chatData;
    private List<String> templateMessages;
    private Context context;
    private ConversationActivity activity;
    private RecyclerView mRecylerView;
    private MessageTemplateAdapter mAdapter;
    private EditText templateMessageInput;
    private User user;
    TextView templateMessageTittle;
    EditText editTemplateMessage;
    Button chat_setting_close;


    public SettingDialog(Context context, ConversationActivity activity) {
        super(context);
        this.chatData = ChatData.getInstance();
        // The list ChatData returns is kept here and changed in place by adds and deletes.
        this.templateMessages = this.chatData.getTemplateMessages();
        // Gives saveSetting its user id. A null user or id means changes stay local only.
        this.user = this.chatData.getUser();
        this.setContentView(R.layout.chat_setting_layout);
        this.context = context;
        this.activity = activity;

        this.setupView();
    }

    private void setupView() {
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mRecylerView = (RecyclerView) this.findViewById(R.id.template_message_recycler_view);
        this.mRecylerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.mRecylerView.setItemAnimator(new DefaultItemAnimator());
        this.mAdapter = new MessageTemplateAdapter(this.templateMessages, this.activity);
        this.mRecylerView.setAdapter(this.mAdapter);
        this.templateMessageInput = this.findViewById(R.id.editTemplateMessage);

        // Only the ACTION_DOWN of Enter is handled, and returning true consumes it. Other keys
        // return false, so normal typing goes through.
        this.templateMessageInput.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                try {
                    String textInput = templateMessageInput.getText().toString();
                    // Empty input is ignored. Example: with two entries, typing "OK" and pressing
                    // Enter appends it at index 2, notifies that index, clears the field and saves
                    // all three.
                    if (!textInput.isEmpty()) {
                        templateMessages.add(textInput);
                        mAdapter.notifyItemInserted(templateMessages.size() - 1);
                        templateMessageInput.setText("");
                        saveSetting(templateMessages, user);
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and the Enter key is still consumed.
                    Log.d(TAG, "save setting: " + e.getMessage());
                }
                return true;
            }
            return false;
        });

        templateMessageTittle = this.findViewById(R.id.templateMessageTittle);
        // Looks up the same view id as templateMessageInput, so both fields refer to one EditText.
        editTemplateMessage = this.findViewById(R.id.editTemplateMessage);
        // The title and the hint use the same text in each language.
        if(templateMessageTittle!=null&&editTemplateMessage!=null){
            String title = "Template Message";
            String hint = "Template Message";
            try{
                String lang = UserData.getInstance().getLanguage().toLowerCase();
                if("cht".equals(lang)){
                    title = "常用訊息";
                    hint = "常用訊息";
                }else if("vi".equals(lang)){
                    title = "Tin nhắn mẫu";
                    hint = "Tin nhắn mẫu";
                }
            }catch (Exception e){

            }

            if(templateMessageTittle!=null){
                templateMessageTittle.setText(title);
            }
            if(editTemplateMessage!=null){
                editTemplateMessage.setHint(hint);
            }
        }

        // The close button label follows the same language rule as the title.
        chat_setting_close = this.findViewById(R.id.chat_setting_close);
        if(chat_setting_close!=null){
            String closeButtonTitle = "Close";

            try{
                String lang = UserData.getInstance().getLanguage().toLowerCase();
                if("cht".equals(lang)){
                    closeButtonTitle = "關閉";
                }else if("vi".equals(lang)){
                    closeButtonTitle = "Đóng";
                }
            }catch (Exception e){

            }

            chat_setting_close.setText(closeButtonTitle);
        }

    }

    /**
     * Example: ["Hi","OK"] is posted as {"messagetemplate":["Hi","OK"]} with the user's id. It
     * returns without a network call when the list, the user or the user id is null.
     */
    private void saveSetting(List<String> templateMessage, User user) {
        try {
            // Logs the last entry. On an empty list, get throws and is swallowed, so an empty list
            // is still saved.
            Log.e(TAG, "saveSetting: " + templateMessage.get(templateMessage.size() - 1));
        } catch (Exception e) {
        }
        if (templateMessage == null || user == null) {
            return;
        }
        String userID = user.getUserId();
        if (userID == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        for (String msg : templateMessage) {
            ja.put(msg);
        }
        try {
            jo.put("messagetemplate", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jo.toString();
        Log.e(TAG, "saveSetting: " + data);
        // The outcome is only logged. The local list is not rolled back and the UI is not updated
        // on failure.
        NetworkClient.getNetworkHelper().saveSetting(data, user.getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.d(TAG, "saveSetting onResponse: " + res);
                } catch (Exception e) {
                    Log.e(TAG, "saveSetting onResponse: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "saveSetting onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Rows show a template's text with a delete icon.
     */
    public class MessageTemplateAdapter extends RecyclerView.Adapter<MessageTemplateAdapter.MyViewHolder> {
        private List<String> templateMessage;
        private Activity activity;

        MessageTemplateAdapter(List<String> templateMessages, Activity activity) {
            this.templateMessage = templateMessages;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            Log.d(TAG, "getItemCount: " + templateMessage.size());
            return this.templateMessage.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d(TAG, "onCreateViewHolder: " + viewType);
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_setting_template_message, parent, false);
            final MyViewHolder viewHolder = new MyViewHolder(itemView);
            // The listener is set once per holder, and the position is read at click time. It
            // removes that entry, notifies the removal and saves the whole list.
            viewHolder.chat_setting_template_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = viewHolder.getAdapterPosition();
                        templateMessage.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        saveSetting(templateMessages, user);
                    } catch (Exception e) {
                        Log.d(TAG, "onClick: " + e.getMessage());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.chat_setting_template_message.setText(templateMessage.get(position));
            Log.d(TAG, "onBindViewHolder: " + templateMessage.get(position));
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView chat_setting_template_message;
            private ImageView chat_setting_template_delete;

            MyViewHolder(View itemView) {
                super(itemView);
                chat_setting_template_message = itemView.findViewById(R.id.chat_setting_template_message);
                chat_setting_template_delete = itemView.findViewById(R.id.chat_setting_template_delete);
            }
        }
    }
}
