// Stand-in for the band SDK's OadHttpClient, the client of the vendor's firmware server, whose address is
// not in the tree. There is no server: request() answers an empty body (so OadUpdateChecker reports 13,
// no version) and download() fails with an IOException.
package com.evmero.protocol.http;

import com.evmero.protocol.listener.oad.OnDownLoadListener;
import com.evmero.protocol.util.VPLogger;

import java.io.IOException;
import java.util.Map;

public class OadHttpClient {

    public OadHttpClient() {
    }

    public String request(String path, Map<String, String> params) {
        VPLogger.i("no firmware server for " + path + " " + params);
        return "";
    }

    public void download(String url, String file, OnDownLoadListener listener) throws IOException {
        throw new IOException("no firmware server: " + url);
    }
}
