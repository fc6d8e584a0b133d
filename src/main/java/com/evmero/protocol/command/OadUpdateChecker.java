/*
 * Checks a server for newer device firmware and, when one is found, puts the package on external
 * storage and hands it to OadInstaller. checkUpdate builds the request parameters and runs
 * checkVersion on a new thread. checkVersion parses the server JSON into an OadFileBean and
 * compares versions. It then either reuses a matching local file or calls downloadFile, whose
 * finish callback runs verifyLocalFile. verifyLocalFile is the only place that reports success and
 * starts the installer, so the cached path and the downloaded path both end there. Results reach
 * the caller only through OnUpdateCheckListener, with a numeric code passed to onCheckFail on each
 * failing branch.
 */
package com.evmero.protocol.command;

import android.content.Context;
import android.os.Environment;

import com.evmero.protocol.http.OadHttpClient;
import com.evmero.protocol.listener.oad.OnDownLoadListener;
import com.evmero.protocol.listener.oad.OnUpdateCheckListener;
import com.evmero.protocol.model.OadFileBean;
import com.evmero.protocol.model.settings.OadSetting;
import com.evmero.protocol.util.Md5Util;
import com.evmero.protocol.util.VPLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OadUpdateChecker {
    private Context mContext;
    OadSetting oadSetting;
    OnUpdateCheckListener updateListener;
    /**
     * Evaluated once when the class loads and ends with a separator, so callers append only a file
     * name; localFileExists creates it with mkdir, which makes only this last directory level.
     */
    public final static String storageDir = Environment.getExternalStorageDirectory() + File.separator + "vpsdk" + File.separator;

    public OadUpdateChecker(Context context, OadSetting oadSetting, OnUpdateCheckListener updateCheckListener) {
        this.mContext = context;
        this.oadSetting = oadSetting;
        this.updateListener = updateCheckListener;
    }

    /**
     * Reports code 15 only when download throws IOException; any later problem is reported by
     * verifyLocalFile once onFinish runs, using the server MD5 passed through here.
     */
    private void downloadFile(final String downloadUrl, final String downloadFilePath, final String md5) {
        VPLogger.i("下载服务器文件");
        OadHttpClient httpHelper = new OadHttpClient();
        try {
            httpHelper.download(downloadUrl, downloadFilePath, new OnDownLoadListener() {
                @Override
                public void onFinish() {
                    VPLogger.i("下载完成");
                    verifyLocalFile(downloadFilePath, md5);
                }

                @Override
                public void onProgress(float progress) {
                    updateListener.onDownLoadOadFile(progress);
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            updateListener.onCheckFail(15);
        }
    }

    /**
     * Requires all five checked fields to be non-null and non-empty (Des is not checked); since
     * parseVersionJson returns an empty bean on bad JSON, an unparsable reply ends here as code
     * 13.
     */
    private boolean isBeanValid(OadFileBean bean) {
        if (isNotEmpty(bean.getDeviceNumber()) && isNotEmpty(bean.getDownUrl()) && isNotEmpty(bean.getDeviceVersion()) && isNotEmpty(bean.getSize()) && isNotEmpty(bean.getMd5()))
            return true;
        return false;
    }

    /**
     * Compares the numeric forms from versionToInt; equal versions count as not newer, so only a
     * strictly higher server version leads to an update.
     */
    private boolean isNewerVersion(String local, String net) {
        boolean isVersionNew = false;
        long localVersion = versionToInt(local);
        long netVersion = versionToInt(net);

        if (netVersion > localVersion) {
            VPLogger.i("网络版本大于本地版本，需要更新");
            isVersionNew = true;
        } else {
            VPLogger.i("网络版本大于本地版本，不需要更新");
            isVersionNew = false;
        }
        VPLogger.i("localVersion=" + localVersion + ",netVersion=" + netVersion + ",isVersionNew=" + isVersionNew);
        return isVersionNew;
    }

    //network
    private void checkVersion(String localVersion, Map<String, String> params) {
        OadHttpClient httpHelper = new OadHttpClient();
        // Blocking request, which is why checkUpdate runs this method on its own thread.
        String jsonStr = httpHelper.request("Version/GetVersionForSport", params);
        VPLogger.i("jsonStr:" + jsonStr);
        OadFileBean bean = parseVersionJson(jsonStr);
        if (isBeanValid(bean)) {
            // Sent before the version comparison, so the caller gets the server info even when no
            // update follows; the device number is truncated to an int by parseVersionNumber.
            updateListener.onNetVersionInfo(parseVersionNumber(bean.getDeviceNumber()), bean.getDeviceVersion(), bean.getDes());
            boolean newVersion = isNewerVersion(localVersion, bean.getDeviceVersion());
            if (newVersion) {
                // The name is device number, underscore, version and .zip, e.g. 12_1.3.0.zip;
                // wrapping it in File and taking getName keeps only the part after the last
                // separator.
                String downloadFileName = new File(bean.getDeviceNumber() + "_" + bean.getDeviceVersion() + ".zip").getName();
                String downloadFilePath = storageDir + downloadFileName;
                String md5 = bean.getMd5();
                // A file already on disk with the right MD5 is installed; otherwise it is downloaded.
                if (localFileExists(downloadFilePath) && verifyMd5(downloadFilePath, md5) && verifyLocalFile(downloadFilePath, md5))
                    return;
                String downloadUrl = bean.getDownUrl();
                downloadFile(downloadUrl, downloadFilePath, md5);
            } else {
                updateListener.onCheckFail(14);
            }
        } else {
            VPLogger.i("服务器无最新版本");
            updateListener.onCheckFail(13);
        }
    }

    private boolean verifyMd5(String downloadFilePath, String netMd5) {
        String localMd5 = Md5Util.computeMd5(downloadFilePath);
        // Case is ignored, so an upper-case hex digest from the server still matches the local
        // one.
        if (localMd5.toLowerCase().equals(netMd5.toLowerCase())) {
            VPLogger.i("本地文件MD5一致");
            return true;
        }
        VPLogger.i("本地文件MD5不一致");
        return false;
    }

    /**
     * Returns true only when the file exists and its MD5 matches, and in that case it has already
     * reported onCheckSuccess and started OadInstaller; a missing file gives code 15, a mismatch
     * code 16.
     */
    private boolean verifyLocalFile(String downloadFilePath, String md5) {
        VPLogger.i("校验文件");
        boolean isExist = localFileExists(downloadFilePath);
        boolean isLocalMd5Correct = false;
        if (isExist) {
            isLocalMd5Correct = verifyMd5(downloadFilePath, md5);
            if (isLocalMd5Correct) {
                VPLogger.i("校验文件无误");
                updateListener.onCheckSuccess(downloadFilePath);
                OadInstaller installer = new OadInstaller(mContext, oadSetting, updateListener);
                installer.start();
            } else {
                updateListener.onCheckFail(16);
            }
        } else {
            updateListener.onCheckFail(15);
        }
        if (isExist && isLocalMd5Correct) {
            return true;
        }
        return false;
    }

    /**
     * getString throws on any missing key, and all six reads come before the setters, so one
     * missing field leaves the whole bean empty.
     */
    private OadFileBean parseVersionJson(String json) {
        OadFileBean bean = new OadFileBean();
        try {
            JSONObject dataObj = new JSONObject(json);
            JSONObject obj = dataObj.getJSONObject("Version3");
            String type = obj.getString("DeviceType");
            String version = obj.getString("NewVersion");
            String md5 = obj.getString("NewMD5");
            String url = obj.getString("NewUrl");
            String size = obj.getString("NewSize");
            String des = obj.getString("Des");

            bean.setDeviceNumber(type);
            bean.setDeviceVersion(version);
            bean.setMd5(md5);
            bean.setDownUrl(url);
            bean.setSize(size);
            bean.setDes(des);
            VPLogger.i(bean.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Creates storageDir on first use, so the parent directory of the download path exists
     * afterwards when mkdir succeeds.
     */
    private boolean localFileExists(String downloadFilePath) {
        File fileDir = new File(storageDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File file = new File(downloadFilePath);
        if (file.exists()) {
            VPLogger.i("本地文件存在文件");
            return true;
        } else {
            VPLogger.i("本地文件不存在文件");
            return false;
        }
    }

    private long versionToInt(String version) {
        String[] versions = version.split("\\.");
        // Each part counts as a number of its own, so 1.2.10 is 1002010 and below 1.3.0 (1003000).
        long value = 0;
        for (int i = 0; i < versions.length; i++) {
            value = value * 1000 + parseVersionNumber(versions[i]);
        }
        return value;
    }

    /**
     * Parses through Float and truncates, so 3.9 gives 3; null, empty or unparsable text gives 0
     * instead of throwing.
     */
    private int parseVersionNumber(String versionValue) {
        int value = 0;
        if (isNotEmpty(versionValue)) {
            try {
                value = (int) (Float.valueOf(versionValue).floatValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    private boolean isNotEmpty(String str) {
        if (str != null && !str.equals(""))
            return true;
        return false;
    }

    /**
     * Request parameters are read from oadSetting on the caller's thread, while the local version
     * is read later inside the worker thread.
     */
    public void checkUpdate() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", "android");
        params.put("devicetype", String.valueOf(oadSetting.getDeviceNumber()));
        params.put("testVersion", oadSetting.getDeviceTestVersion());
        //network,cannot in main thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                checkVersion(oadSetting.getDeviceVersion(), params);
            }
        }).start();
    }
}
