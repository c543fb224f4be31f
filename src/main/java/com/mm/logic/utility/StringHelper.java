package com.mm.logic.utility;

import java.nio.charset.StandardCharsets;

public class StringHelper {
    /** Reads a C string: the bytes up to the first 0, or all of them. */
    public static String bytesToString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
