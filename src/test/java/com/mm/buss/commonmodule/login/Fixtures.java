package com.mm.buss.commonmodule.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.app.AppContext;
import com.mm.android.mobilecommon.task.LoginTask;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** What the tests and the start class share: the app settings, its start, the cloud encryption. */
public class Fixtures {
    /** Sets the signed-in user, the device key and the region, then waits for the start-up task. */
    public static DeviceLoginManager start(String user, String deviceKey, String country)
            throws Exception {
        settings().putString("username", user).putString("deviceKey", deviceKey).commit();
        country(country);
        return awaitStartUp(DeviceLoginManager.instance());
    }

    /** Waits until the manager's start-up task has run: its runner runs tasks in order. */
    static DeviceLoginManager awaitStartUp(DeviceLoginManager manager) throws Exception {
        manager.taskRunner.submit(new LoginTask(null) {
            @Override
            public void run() {
            }
        }).get();
        return manager;
    }

    public static void country(String country) {
        settings().putString("country", country).commit();
    }

    private static SharedPreferences.Editor settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppContext.SETTINGS,
                Context.MODE_PRIVATE).edit();
    }

    /** Encrypts a device password as the cloud stores it under the account's device key. */
    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + data.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(data, 0, all, 16, data.length);
        return Base64.getEncoder().encodeToString(all);
    }
}
