package com.mm.android.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.mm.buss.commonmodule.login.DeviceLoginManager;

import java.util.Locale;

/**
 * The app's Application and its start. It is also the user, account and region provider: each
 * reads its value from the "app" settings.
 */
public class AppContext extends Application {
    public static final String SETTINGS = "app";

    private static AppContext app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        DeviceLoginManager.instance().setContext(this);
    }

    public static AppContext getUserProvider() {
        return app;
    }

    public static AppContext getAccountProvider() {
        return app;
    }

    public static AppContext getRegionHelper() {
        return app;
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public String getUsername(int type) {
        return settings(this).getString("username", "");
    }

    public String getDeviceKey() {
        return settings(this).getString("deviceKey", "");
    }

    /** The region chosen in the settings, else the locale's country. */
    public String getCountryCode(Context context) {
        return settings(context).getString("country", Locale.getDefault().getCountry());
    }

    public Context getContext() {
        return this;
    }
}
