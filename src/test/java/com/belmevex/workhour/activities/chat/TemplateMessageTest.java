/*
 * Tests of template messages in an open conversation. The picker dialog from the template button
 * lists u1001's templates from the stub server, and tapping one sends it and closes the picker.
 * The settings dialog, reached from the picker, adds a template on Enter and deletes one through a
 * row's button; each change must reach the server and match ChatData. Dialogs are taken with
 * ShadowDialog.getLatestDialog, so each one is fetched right after the click that opens it.
 */
package com.belmevex.workhour.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ChatServer;

public class TemplateMessageTest extends ChatFlow {

    @Test
    public void pickedTemplateIsSent() {
        ConversationActivity chat = loginAndOpenConversation();
        chat.findViewById(R.id.btn_template).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.recycle_view);
        // Lets the RecyclerView lay out its rows, so a holder exists for position 0.
        pump();
        String template = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView7)).getText().toString();
        // The first row must show the server's first template.
        assertEquals(ChatServer.templates("u1001").get(0), template);

        int before = count(chat);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForLastText(chat, before, template);
        // Picking a template also dismisses the picker.
        assertFalse(picker.isShowing());
        assertEquals("u1001", lastStored(ROOM).sender);
    }

    @Test
    public void settingsAddAndDeleteTemplatesAndSaveThem() {
        ConversationActivity chat = loginAndOpenConversation();
        chat.findViewById(R.id.btn_template).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_open_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();

        EditText input = settings.findViewById(R.id.editTemplateMessage);
        input.setText("Waiting at the gate");
        // Only an Enter key-down is dispatched; that alone has to add the template.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> ChatServer.templates("u1001").contains("Waiting at the gate"));
        // After the add, ChatData's list must equal the server's, order included.
        assertEquals(ChatServer.templates("u1001"), ChatData.getInstance().getTemplateMessages());

        RecyclerView list = settings.findViewById(R.id.template_message_recycler_view);
        // The new template is expected last; it is scrolled into view so its holder exists.
        int position = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(position);
        pump();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals("Waiting at the gate", ((TextView) item.findViewById(R.id.chat_setting_template_message)).getText().toString());
        item.findViewById(R.id.chat_setting_template_delete).performClick();
        waitUntil(() -> !ChatServer.templates("u1001").contains("Waiting at the gate"));
        assertEquals(ChatServer.templates("u1001"), ChatData.getInstance().getTemplateMessages());

        settings.findViewById(R.id.chat_setting_close).performClick();
        // The close button dismisses the settings dialog.
        assertFalse(settings.isShowing());
    }
}
