/*
 * Tests of attachments in an open conversation: a gallery image, a camera photo, a picked file,
 * and a gallery pick that is refused. Each test opens ROOM through loginAndOpenConversation and
 * grants permissions through the application shadow. It then clicks a button and answers the
 * started-for-result intent with receiveResult, and waits until the stub server stores the message
 * and the last row shows it. Stored file names are cut out of the stored message text. Downloads
 * are checked by reading the file that appears under the activity's external Downloads directory.
 */
package com.belmevex.workhour.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.ChatServer;

public class ConversationAttachmentTest extends ChatFlow {

    @Test
    public void galleryImageIsSentOpensFullScreenAndDownloads() throws Exception {
        ConversationActivity chat = loginAndOpenConversation();
        // Granted before the gallery button is clicked, since that click is what starts the pick.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Plain text bytes are enough: they are only compared byte for byte with the uploaded file
        // and the downloaded file.
        byte[] photo = "photo of the delivery at stop 3".getBytes(StandardCharsets.UTF_8);
        File picked = new File(chat.getCacheDir(), "IMG_0003.JPG");
        Files.write(picked.toPath(), photo);

        int before = count(chat);
        chat.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the pick result as onActivityResult would, with a file URI pointing at the
        // cached file.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String name = waitForOwnImage(chat, before);
        // The stored name only has to end with the picked file's name, so the server side may put
        // something before it.
        assertTrue(name.endsWith("IMG_0003.JPG"));
        assertArrayEquals(photo, ChatServer.file(name));

        // Tapping the image opens a dialog, which ShadowDialog.getLatestDialog returns.
        row(chat, lastPosition(chat)).findViewById(R.id.messageImage).performClick();
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen.isShowing());
        assertNotNull(fullScreen.findViewById(R.id.image_message));
        fullScreen.findViewById(R.id.image_message_download).performClick();
        assertArrayEquals(photo, waitForDownload(chat, name, photo.length));
    }

    @Test
    public void cameraPhotoIsSentAsImage() {
        ConversationActivity chat = loginAndOpenConversation();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        int before = count(chat);
        chat.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture result carries a 64x48 bitmap in the "data" extra; the test checks only that
        // a non-empty file ending in "camera.jpg" was stored.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, data);

        String name = waitForOwnImage(chat, before);
        assertTrue(name.endsWith("camera.jpg"));
        assertTrue(ChatServer.file(name).length > 0);
    }

    @Test
    public void fileIsSentAndTappingItDownloadsIt() throws Exception {
        ConversationActivity chat = loginAndOpenConversation();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] content = "route sheet for today".getBytes(StandardCharsets.UTF_8);
        File picked = new File(chat.getCacheDir(), "route.pdf");
        Files.write(picked.toPath(), content);

        int before = count(chat);
        chat.findViewById(R.id.btn_attachment).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
        // The attachment button starts a chooser, so the result is answered against the chooser
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, choose.intent.getAction());
        shadowOf(chat).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // A file message shows the file's name as its text, which is what waitForLastText waits
        // for.
        View row = waitForLastText(chat, before, "route.pdf");
        ChatServer.StoredMessage stored = lastStored(ROOM);
        assertEquals("u1001", stored.sender);
        // The regex keeps what follows "/files/" up to the next double quote; a message holding
        // ".../files/x_route.pdf" followed by a quote gives "x_route.pdf". If nothing matches,
        // replaceAll returns the whole message unchanged.
        String name = stored.message.replaceAll(".*/files/([^\"]+)\".*", "$1");
        assertArrayEquals(content, ChatServer.file(name));

        row.findViewById(R.id.message_body).performClick();
        // The download is saved under the shown name "route.pdf", not the stored name.
        assertArrayEquals(content, waitForDownload(chat, "route.pdf", content.length));
    }

    @Test
    public void galleryFileThatIsNotAnImageIsRefused() throws Exception {
        ConversationActivity chat = loginAndOpenConversation();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(chat.getCacheDir(), "stop3.txt");
        Files.write(picked.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        // Counted before the pick, so an equal count afterwards shows no file was uploaded.
        int files = ChatServer.fileNames().size();

        chat.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Asserted without waiting, so the refusal is expected within the result handling itself.
        assertEquals("IMAGE NOT IN REQUIRED FORMAT", ShadowToast.getTextOfLatestToast());
        // A fixed wait gives any upload time to arrive before the file count is compared.
        for (int i = 0; i < 10; i++) {
            pump();
            Thread.sleep(25);
        }
        assertEquals(files, ChatServer.fileNames().size());
    }

    /** Waits until the driver's own image message is the last row; returns the stored file's name. */
    private static String waitForOwnImage(ConversationActivity chat, int before) {
        // Three things must all hold: rows were added after the first before, the last row is
        // shown and has an image view, and the last stored message in ROOM is from u1001 and
        // starts with "<img".
        waitUntil(() -> {
            if (count(chat) <= before) return false;
            View last = lastRowIfShown(chat);
            ChatServer.StoredMessage stored = lastStored(ROOM);
            return last != null && last.findViewById(R.id.messageImage) != null
                    && stored.sender.equals("u1001") && stored.message.startsWith("<img");
        });
        // Same extraction as for files: the text after "/files/" up to the next double quote.
        return lastStored(ROOM).message.replaceAll(".*/files/([^\"]+)\".*", "$1");
    }

    private static byte[] waitForDownload(ConversationActivity chat, String name, int length) throws Exception {
        // Polling until the size equals the expected length keeps the test from reading a file
        // that exists but is only partly written.
        File saved = new File(chat.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        waitUntil(() -> saved.length() == length);
        return Files.readAllBytes(saved.toPath());
    }
}
