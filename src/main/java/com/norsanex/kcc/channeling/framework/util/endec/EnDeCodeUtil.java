/*
 * Reads the whole file at a path and returns its bytes as Base64 text, closing the stream on every
 * exit path.
 */
package com.norsanex.kcc.channeling.framework.util.endec;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;

public class EnDeCodeUtil {

    public static String fileToBase64(String path){
        if (TextUtils.isEmpty(path))
            return null;

        String encodeData = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            // The buffer is sized from available() and filled by a single read() call, so the
            // whole file is held in memory before encoding.
            byte fileByte[] = new byte[fin.available()];
            fin.read(fileByte);
            // Base64.DEFAULT output has line breaks. The method returns null for an empty path or
            // an I/O error.
            encodeData = Base64.encodeToString(fileByte, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fin is still null when the constructor threw, for example when the file does not
            // exist, so there is nothing to close.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encodeData;
    }
}
