/*
 * Computes the MD5 digest of a file and returns its 16 bytes as 32 lower-case hex digits. The file
 * is streamed in 8 KB chunks, so memory use does not grow with file size. A read failure or a
 * missing algorithm is printed and returns an empty string, which callers must treat as failure.
 * The stream is closed whether the digest succeeds or not.
 */
package com.evmero.protocol.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * MD5 of the file at path as lower-case hex, or "" when the file cannot be read.
     */
    public static String computeMd5(String path) {
        // Declared before the try so the finally block can close it; it stays null if getInstance
        // or the open throws.
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of file, and only the first len bytes of the buffer are new,
            // so update is given that length.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so the format
                // prints ff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
