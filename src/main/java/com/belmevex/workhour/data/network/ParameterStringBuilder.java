/*
 * Turns a map of parameters into a form-encoded query string in one stateless call.
 */
package com.belmevex.workhour.data.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParameterStringBuilder {

    /**
     * Builds "key=value&key=value" with each value URL-encoded as UTF-8.
     */
    public static String getParamsString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The ampersand goes only between pairs, so an empty map yields an empty string, and
            // pairs follow the map's own iteration order.
            if (result.length() > 0) {
                result.append("&");
            }
            // Keys are appended unencoded, while a value such as "a b" is written as "a+b".
            result.append(entry.getKey());
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
