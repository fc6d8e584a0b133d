/*
 * Drives a chat conversation screen. It pages older messages from the server, opens the camera,
 * gallery and file pickers after runtime permission checks, uploads files or base64 images,
 * downloads attachments, and sends messages or creates rooms through SocketSendData. Network
 * results go back through IConversationView. When storage permission is missing, a download's URL
 * and name wait in static fields until pickDownload replays them, and both download callbacks
 * clear them. A flag keeps a second history request from starting while one is in flight.
 */
package com.belmevex.workhour.activities.chat.conversation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belmevex.workhour.activities.base.BasePresenterImpl;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.model.chat.User;
import com.belmevex.workhour.data.network.model.response.ChatHistoryResqponse;
import com.belmevex.workhour.data.network.model.response.ChatUploadResqponse;
import com.belmevex.workhour.data.network.socket.SocketSendData;
import com.belmevex.workhour.utils.SaveToDiskAsyncTask;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationPresenterImpl extends BasePresenterImpl<IConversationView> implements IConversationPresenter {

    private static final String TAG = "Chat Conversation";
    /**
     * Pending download stored by performDownload while the storage permission is requested. These
     * are static, so every instance shares them. Both download callbacks reset them to null.
     */
    private static String downloadFile_FileUrl, downloadFile_FileName;

    private ConversationActivity activity;
    /**
     * Set before a history request is enqueued and reset in both callbacks. Any getChatHistory
     * call made in between returns at once.
     */
    private boolean requestingChatHistory = false;
    /**
     * Page size sent to the server with each history request.
     */
    private final int DEFAULT_MESAGE_PER_PAGE = 20;

    ConversationPresenterImpl(IConversationView iView, ConversationActivity conversationActivity) {
        super(iView);
        this.activity = conversationActivity;
    }


    /**
     * Uses the time of the room's first stored message as the paging cursor, or the current time
     * when the room has no history. Example: with an empty history the server is asked for up to
     * 20 messages older than now. With a first message at time T, it is asked for 20 more older
     * than T.
     */
    @Override
    public void getChatHistory(final Room room, final boolean isScroll) {
        if (requestingChatHistory) {
            // a request is already in progress
            return;
        }
        requestingChatHistory = true;
        long oldestMsgTime = System.currentTimeMillis();
        List<Message> messages = room.getHistory();
        if(messages != null && messages.size()>0){
            oldestMsgTime = messages.get(0).getTime();
        }
        DataManager.getInstance().getNetworkInterface().getChatHistory(room.getRoomName(),DEFAULT_MESAGE_PER_PAGE,oldestMsgTime).enqueue(new Callback<ChatHistoryResqponse>(){
            @Override
            public void onResponse(Call<ChatHistoryResqponse> call, Response<ChatHistoryResqponse> response) {
                ChatHistoryResqponse historyResponse = response.body();
                // Only status 1 counts as success, and an empty list is not passed on.
                // loadedChatHistory is still called on every response, with or without messages.
                if (historyResponse != null && historyResponse.getStatus() == 1) {
                    if (historyResponse.getMessages() != null) {
                        List<Message> messages = historyResponse.getMessages();
                        if(messages!=null&&messages.size()>0){
                            iView.addHistoryMessage(messages, isScroll);
                        }
                    }
                }
                iView.loadedChatHistory();
                // Cleared only after the view has been told, so the next page can be requested.
                requestingChatHistory = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e(TAG, "get chat history error");
                requestingChatHistory = false;
                iView.loadedChatHistory();
            }
        });
    }

    /**
     * Replays the download stored by performDownload. If nothing is stored, download returns at
     * its null check.
     */
    @Override
    public void pickDownload() {
        download(downloadFile_FileUrl, downloadFile_FileName);
    }

    @Override
    public void performDownload(String fileUrl, String fileName) {
        // Below API 23 the permission is granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            download(fileUrl, fileName);

        } else {

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                download(fileUrl, fileName);

            } else {
                // Stored before asking because the permission result comes back later, under the
                // DOWNLOAD_FILE request code.
                downloadFile_FileUrl = fileUrl;
                downloadFile_FileName = fileName;
                activity.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConversationActivity.DOWNLOAD_FILE);
            }
        }
    }

    /**
     * Shows a toast, fetches the URL asynchronously and hands the body to SaveToDiskAsyncTask to
     * write under fileName. A null URL or name does nothing.
     */
    private void download(String fileUrl, String fileName) {

        if (fileUrl == null || fileName == null) return;

        Toast.makeText(
                activity, "Downloading ...", Toast.LENGTH_SHORT).show();
        Call<ResponseBody> call = DataManager.getInstance().getNetworkInterface().downloadFileWithDynamicUrlSync(fileUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx response or a missing body is reported as a failed download.
                    // Exceptions are only printed.
                    if (response.isSuccessful() && response.body() != null) {

                        new SaveToDiskAsyncTask(iView.getContext(),response.body(),fileName).execute();

                    } else {
                        iView.showMessage("Download Failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared on success and failure alike, so a later pickDownload does nothing until
                // performDownload stores a new pair.
                downloadFile_FileUrl = null;
                downloadFile_FileName = null;

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                iView.showMessage("Download Failed");
                Log.e(TAG, "error");

                downloadFile_FileUrl = null;
                downloadFile_FileName = null;

            }
        });
    }


    /**
     * Shared by both upload paths. Status 1 is success, and the response's message field carries
     * the uploaded file's URL, which goes to the view. Any other outcome shows "Upload error".
     */
    private Callback<ChatUploadResqponse> uploadResponseCallback = new Callback<ChatUploadResqponse>() {
        @Override
        public void onResponse(Call<ChatUploadResqponse> call, Response<ChatUploadResqponse> response) {
            ChatUploadResqponse uploadResponse = response.body();
            if (uploadResponse != null && uploadResponse.getStatus() == 1) {
                // Api is success
                String url = uploadResponse.getMessage();
                iView.onRecieveDataUpload(url);
            } else {
                // Handle Error
                iView.showMessage("Upload error");
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Handle error
            iView.showMessage("Upload error");
        }
    };

    /**
     * Wraps the file at the path in a multipart part named "eupchat_file" with a wildcard media
     * type. dataManager is inherited from BasePresenterImpl. The file's existence is not checked
     * here.
     */
    @Override
    public void uploadFileToServer(String filePath) {
        if(filePath==null){
            iView.showMessage("File path is null");
            return;
        }
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("*/*"),
                file
        );
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "eupchat_file", file.getName(), requestFile
        );
        dataManager.getNetworkInterface().uploadFile(body).enqueue(uploadResponseCallback);
    }

    /**
     * A null string shows a message instead of sending. An empty but non-null string is still
     * uploaded.
     */
    @Override
    public void uploadImageBase64ToServer(String data) {
        if(data!=null){
            dataManager.getNetworkInterface().uploadImageBase64(data).enqueue(uploadResponseCallback);
        }else{
            iView.showMessage("Data is empty");
        }
    }

    /**
     * The sender id comes from user, and the recipient id and room name come from room.
     */
    @Override
    public void sendMessage(User user, Room room, String message) {
        SocketSendData.sendMessage(
                user.getUserId(),
                room.getUserID(),
                room.getRoomName(),
                message);
    }

    /**
     * Each of these three button handlers checks its permission and then either opens its picker
     * or asks for the permission. The request code matches the picker's result code.
     */
    @Override
    public void btnCameraClicked() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            pickCamera();

        } else {

            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

                pickCamera();

            } else {
                activity.requestPermissions(new String[]{
                        Manifest.permission.CAMERA}, ConversationActivity.CAMERA_REQUEST);
            }
        }
    }

    @Override
    public void btnGalleryClicked() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickImage();
        } else {

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                pickImage();

            } else {
                activity.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, ConversationActivity.GALLERY_PICTURE);
            }
        }
    }

    /**
     * The file attachment picker is gated on the storage write permission.
     */
    @Override
    public void btnAttachmentClicked() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            pickFile();

        } else {

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
            ) {

                pickFile();

            } else {
                activity.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConversationActivity.CHOOSE_FILE);
            }
        }
    }

    /**
     * Any openable content type, wrapped in a chooser. The result returns under CHOOSE_FILE.
     */
    @Override
    public void pickFile() {

        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        Intent intentPick = Intent.createChooser(fileIntent, "Choose a file");
        activity.startActivityForResult(intentPick, ConversationActivity.CHOOSE_FILE);

    }

    @Override
    public void pickCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(takePictureIntent, ConversationActivity.CAMERA_REQUEST);
    }

    /**
     * Picks from external image storage. The result returns under GALLERY_PICTURE.
     */
    @Override
    public void pickImage() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        activity.startActivityForResult(intent, ConversationActivity.GALLERY_PICTURE);
    }

    /**
     * Any exception from the socket call is printed and swallowed.
     */
    @Override
    public void createRoom(User user, Room room){
        try {
            SocketSendData.createRoom(user.getUserId(), room.getUserID(), room.getRoomName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op.
     */
    @Override
    public void putTemplateMessage(List<String> templateMessages) {
    }
}
