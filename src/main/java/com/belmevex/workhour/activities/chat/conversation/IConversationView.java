/*
 * Callbacks the conversation presenter invokes on its screen for history pages, upload results and
 * incoming messages, plus the button handlers bound from views.
 */
package com.belmevex.workhour.activities.chat.conversation;

import android.view.View;

import com.belmevex.workhour.activities.base.IBaseView;
import com.belmevex.workhour.data.network.model.chat.Message;

import java.util.List;

interface IConversationView extends IBaseView {
    void addHistoryMessage(String jsonDataObject,boolean isScroll);
    void onRecieveDataUpload(String data);
    void addHistoryMessage(List<Message> historyMessages,boolean isScroll);
    void loadedChatHistory();
    void btnCameraClicked(View view);
    void btnGalleryClicked(View view);
    void btnAttachmentClicked(View view);
    void addNewMessage(String data);

}
