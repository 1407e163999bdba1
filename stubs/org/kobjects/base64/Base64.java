// Stand-in for kobjects' Base64 (shipped with ksoap2): standard alphabet, "\r\n" after every 60 output chars.
package org.kobjects.base64;

import java.util.Arrays;

public class Base64 {
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 45) {
            sb.append(java.util.Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, i, Math.min(i + 45, data.length))));
            if (i + 45 <= data.length) sb.append("\r\n");
        }
        return sb.toString();
    }
}
