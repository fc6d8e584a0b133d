/*
 * Saves a response body as a file off the main thread. doInBackground picks a Downloads folder,
 * copies the stream into it and returns the File, or null on failure. onPostExecute then runs on
 * the main thread and shows a toast based on that value. Each instance can be executed only once.
 */
package com.belmevex.workhour.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Writes a downloaded body to fileName in the public Downloads folder (before Android 10) or the
 * app's own Downloads folder on external storage, then shows a toast with the outcome.
 */
public class SaveToDiskAsyncTask extends AsyncTask<Void, Void, File> {
    private static final String TAG = "SaveToDiskAsyncTask";

    /**
     * Used to find the app's own Downloads folder and to show the toasts.
     */
    private final Context context;
    /**
     * Read once as a stream, which try-with-resources closes after the copy.
     */
    private final ResponseBody body;
    private final String fileName;

    public SaveToDiskAsyncTask(Context context, ResponseBody body, String fileName) {
        this.context = context;
        this.body = body;
        this.fileName = fileName;
    }

    @Override
    protected File doInBackground(Void... voids) {
        File dir;
        // Below Android 10 (API 29) the public Downloads folder is used; from 10 on, the
        // app-specific folder, which needs no storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        // getExternalFilesDir returns null when external storage is not available.
        if (dir == null) {
            Log.e(TAG, "no storage for " + fileName);
            return null;
        }
        // The result is ignored. If the folder cannot be made, opening the output stream throws,
        // and the catch below handles it.
        dir.mkdirs();
        // fileName is used as given, and FileOutputStream truncates any existing file with that
        // name.
        File file = new File(dir, fileName);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            // Copies in 4096-byte chunks, so the whole body is never held in memory.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            Log.d(TAG, "saved " + file.getAbsolutePath());
            return file;
        } catch (Exception e) {
            // Any read or write error returns null, which onPostExecute shows as a failure.
            Log.e(TAG, "save failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // null comes either from missing storage or from a failed write.
        if (file != null) {
            Toast.makeText(context, "Downloaded: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
        }
    }
}
