/*
 * One Gson built once with default settings, shared by every caller.
 */
package com.mm.android.mobilecommon.utils.json;

import com.google.gson.Gson;

public class GsonHolder {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
