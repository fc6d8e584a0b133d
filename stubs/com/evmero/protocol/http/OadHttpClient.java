// Stand-in for the band SDK's OadHttpClient, the client of the vendor's firmware server, whose address is
// not in the tree. The server is played in memory and offers only what publish() put on it: request()
// answers the version query for a device type with its record ({"Version3":{...}}), or an empty body when
// there is none (so OadUpdateChecker reports 13); download() writes the file at the URL to the given path,
// or fails with an IOException when the server has no file there.
package com.evmero.protocol.http;

import com.evmero.protocol.listener.oad.OnDownLoadListener;
import com.evmero.protocol.util.VPLogger;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OadHttpClient {

    private static final Map<String, String> versions = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();

    public OadHttpClient() {
    }

    /** Puts a firmware version for the device type on the server; file is its zip, null when the file is missing there. */
    public static void publish(int deviceType, String version, byte[] file) throws JSONException, NoSuchAlgorithmException {
        String url = "/oad/" + deviceType + "_" + version + ".zip";
        byte[] bytes = file == null ? new byte[0] : file;
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        JSONObject record = new JSONObject().put("DeviceType", String.valueOf(deviceType)).put("NewVersion", version)
                .put("NewMD5", md5).put("NewUrl", url).put("NewSize", String.valueOf(bytes.length)).put("Des", "");
        versions.put(String.valueOf(deviceType), new JSONObject().put("Version3", record).toString());
        files.remove(url);
        if (file != null) {
            files.put(url, file);
        }
    }

    public String request(String path, Map<String, String> params) {
        VPLogger.i("firmware server " + path + " " + params);
        return versions.getOrDefault(params.get("devicetype"), "");
    }

    public void download(String url, String file, OnDownLoadListener listener) throws IOException {
        byte[] bytes = files.get(url);
        if (bytes == null) {
            throw new IOException("firmware server: no file at " + url);
        }
        Files.createDirectories(Paths.get(file).getParent());
        Files.write(Paths.get(file), bytes);
        listener.onProgress(1f);
        listener.onFinish();
    }
}
