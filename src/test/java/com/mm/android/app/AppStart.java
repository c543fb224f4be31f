/*
 * Runs the app end to end to show its output, not to check it. The help activity also serves as
 * the Context for the cloud database, so it must be set up first. The key given to Fixtures.start
 * must be the same key that encrypts the row's password and that is passed to loginPushDevice.
 */
package com.mm.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.devicemanager.view.SynchronzieLocalHelp;
import com.mm.android.direct.nmsslite.R;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.commonmodule.login.Fixtures;
import com.mm.device.Device;
import com.mm.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=AppStart. Robolectric
 * creates AppContext from the manifest; this opens the help screen and taps its close icon, then
 * logs in two stand-in devices and prints what comes back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // before the lookup below.
        SynchronzieLocalHelp help = Robolectric.setupActivity(SynchronzieLocalHelp.class);
        ImageView close = help.findViewById(R.id.title_left_image);
        // Prints the resource entry name of the drawable that the close icon's background was
        // created from.
        System.out.println("help screen open; title image shows drawable "
                + help.getResources().getResourceEntryName(
                shadowOf(close.getBackground()).getCreatedFromResId())
                + ", shown: " + close.isShown());
        close.performClick();
        System.out.println("close icon tapped; help screen finishing: " + help.isFinishing());

        DeviceLoginManager manager = Fixtures.start("demo", "demo-key", "FR");
        // Registers a device with INetSDK under serial, host, port, user, password and account;
        // model, firmware, type and channels are set on the returned object before any login.
        INetSDK.StandIn recorder = INetSDK.addStandIn("4K01ABCD", "nvr.example", 37777, "admin",
                "admin123", "demo");
        recorder.model = "NVR4108";
        recorder.firmware = "V4.001";
        recorder.type = 5;
        recorder.channels = 8;
        INetSDK.StandIn camera = INetSDK.addStandIn("7J02EFGH", "camera.example", 37778,
                "admin", "cam456", "demo");
        camera.model = "IPC-B2";
        camera.type = 26;
        camera.channels = 1;

        // Login mode 1 is neither 0 nor 4, so LoginSAASModule.isIPType counts this as an IP
        // device.
        Device local = new Device(1, "nvr.example", "37777", "admin", "admin123", 1, 0);
        // Stored in DeviceManager under id 1 before the login.
        DeviceManager.instance().updateDevice(local);
        print("local recorder (IP)", manager.loginDeviceWithRetry(local));

        // Id 0 is replaced by addDevice with the row id that SQLite assigns.
        DeviceEntity row = new DeviceEntity(0, "7J02EFGH", "admin",
                Fixtures.encrypt("demo-key", "cam456"), "37778");
        // Opens devices_demo.db, the file for user demo.
        DeviceDao dao = DeviceDao.getInstance(help, "demo");
        dao.addDevice(row);
        // Reloads the row by its id, so the login gets what was stored, with the password still
        // encrypted until loginPushDevice decrypts it with the key.
        print("push camera (cloud row " + row.getId() + ")",
                manager.loginPushDevice(dao.getDeviceById(row.getId()), "demo-key"));
    }

    private static void print(String name, LoginHandle handle) {
        StringBuffer deviceType = new StringBuffer();
        // Fills deviceType and returns whether the device is refused; both go into the printed
        // line.
        boolean refused = DeviceLoginManager.checkUnsupportedDevice(handle, deviceType);
        System.out.println(name + ": handle " + handle.handle + ", error code "
                + handle.errorCode + ", channels " + handle.channelNumber + ", type \""
                + deviceType + "\": " + (refused ? "unsupported" : "supported"));
    }
}
