/*
 * Contract the conversation screen calls into. It covers history paging, permission-gated picker
 * buttons, the pickers themselves, file and base64 uploads, downloads, and socket messaging and
 * room creation.
 */
package com.belmevex.workhour.activities.chat.conversation;

import com.belmevex.workhour.activities.base.IBasePresenter;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.model.chat.User;

import java.util.List;

public interface IConversationPresenter extends IBasePresenter {
    void getChatHistory(Room room,boolean isScroll);
    void pickCamera();
    void pickImage();
    void pickFile();
    void createRoom(User user, Room room);
    void btnCameraClicked();
    void btnGalleryClicked();
    void btnAttachmentClicked();
    void uploadFileToServer(String filePath);
    void sendMessage(User user, Room room,String message);
    void uploadImageBase64ToServer(String base64);
    /**
     * Resumes a download that performDownload stored while waiting for a permission.
     */
    void pickDownload();
    void performDownload(String fileUrl, String fileName);
    void putTemplateMessage(List<String>templateMessages);
}
