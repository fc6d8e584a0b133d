/*
 * Lets a WebView page pick files through the owning Activity. The wrapped WebChromeClient stores
 * the WebView's callback and starts a picker with startActivityForResult. The Activity must pass
 * its onActivityResult here, so that the stored callback gets the chosen Uri or Uris and is then
 * cleared. The array callback serves onShowFileChooser, and the single-Uri callback serves the
 * openFileChooser variants.
 */
package com.belmevex.workhour.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class EupWebChromeClient {

    /**
     * It differs from REQUEST_SELECT_FILE (100), so onActivityResult can tell the two picker paths
     * apart.
     */
    private static final int FILECHOOSER_RESULTCODE = 101;

    /**
     * The pending single-Uri callback; it is null while no legacy request is open.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private Activity activity;

    public EupWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    WebChromeClient mWebChromeClient = new WebChromeClient() {
        // Legacy file chooser callbacks for older WebView versions
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if(uploadMessage != null) {
                // A stale pending callback gets null so that its earlier request is ended before
                // the new one replaces it.
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // Returning false tells the WebView that no chooser opened. Clearing the field
                // stops a later result from reaching a dead callback.
                uploadMessage = null;
                Toast.makeText(activity.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On API 21 and above only REQUEST_SELECT_FILE is handled and other codes are ignored
        // without a message. Below 21, any code other than FILECHOOSER_RESULTCODE shows the
        // failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult gives null when the user cancels, so the page receives no file.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        }
        else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null)
                return;
            Uri result = null;
            // A cancel or an empty result sends null to the page.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            Toast.makeText(activity.getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
    }

    public WebChromeClient getWebChromeClient(){
        return mWebChromeClient;
    }

}
