package com.mm.buss.commonmodule.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.mm.device.ChannelManager;
import com.mm.device.Device;
import com.mm.device.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginEventsTest {
    private DeviceLoginManager manager;
    /**
     * Each disconnect report is stored as "target port id", for example "dis-a.example 37777 27"
     * for a device added by address.
     */
    private final List<String> disconnects = new ArrayList<String>();
    private final DeviceStatusListener listener =
            (sn, port, deviceId) -> disconnects.add(sn + " " + port + " " + deviceId);

    @Before
    public void setUp() throws Exception {
        manager = Fixtures.start("alice", "key-1", "FR");
        // The manager is shared across tests, so devices added by an earlier test are dropped here
        // and each test starts from an empty set.
        manager.removeAllDevices();
        manager.addListener(listener);
    }

    @After
    public void tearDown() {
        // Removing the listener stops a later test on the same manager from writing into this
        // instance's list.
        manager.removeListener(listener);
    }

    /**
     * Registers the device with DeviceManager first, so it is known there before the manager
     * handles the message.
     */
    private Device add(Device device) {
        DeviceManager.instance().updateDevice(device);
        manager.messageHandler.obtainMessage(1, device).sendToTarget();
        // Idling the main looper runs the queued message, so its effects are in place before the
        // test's assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    private static Device local(int id, String address, int loginMode, int category) {
        return new Device(id, address, "37777", "admin", "pw", loginMode, category);
    }

    /**
     * Reads the "mapport" settings, where -1 means no port was stored for that serial or address.
     */
    private static int mappedPort(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mapport",
                Context.MODE_PRIVATE).getInt(key, -1);
    }

    @Test
    public void addingALocalDeviceSetsUpItsChannels() {
        INetSDK.addStandIn("4K01ABCD", "nvr.example", 37777, "admin", "pw", "alice")
                .multiPlay = true;
        Device byIp = add(local(20, "nvr.example", 1, 0));
        assertEquals(37777, mappedPort("nvr.example"));
        assertEquals(4, byIp.getChannelCount());
        assertArrayEquals(new String[]{"Channel 01", "Channel 02", "Channel 03", "Channel 04"},
                ChannelManager.instance().getChannelNames(20));
        assertTrue(ChannelManager.instance().isMultiPlay(20));

        INetSDK.addStandIn("4K02WXYZ", "cam.example", 37777, "admin", "pw", "alice").channels = 2;
        Device bySerial = add(local(21, "4K02WXYZ", 0, 0));
        assertEquals(37777, mappedPort("4K02WXYZ"));
        assertEquals(2, bySerial.getChannelCount());
    }

    @Test
    public void addingACloudDeviceReadsItsRow() throws Exception {
        INetSDK.addStandIn("4K03CLOU", "cloud.example", 37801, "admin", "secret", "alice");
        // The password is encrypted under "key-1", the same device key setUp stored, so the row
        // carries the credentials for this account.
        DeviceEntity row = new DeviceEntity(0, "4K03CLOU", "admin",
                Fixtures.encrypt("key-1", "secret"), "37801");
        DeviceDao.getInstance(RuntimeEnvironment.getApplication(), "alice").addDevice(row);
        add(row.toDevice());
        assertEquals(0, LoginSAASModule.instance().getErrCode("4K03CLOU"));
        assertEquals(37801, mappedPort("4K03CLOU"));

        INetSDK.addStandIn("4K04NORO", "norow.example", 37777, "admin", "pw", "alice");
        // Id 1000999 has no matching row in the DAO, so the module gets no login info and no port
        // is stored (-1).
        add(new Device(1000000 + 999, "4K04NORO", "37777", "admin", "pw", 0, 0));
        assertNull(LoginSAASModule.instance().getLoginInfo("4K04NORO"));
        assertEquals(-1, mappedPort("4K04NORO"));
    }

    @Test
    public void loginResultSetsChannelsOnlyForSupportedDevices() {
        INetSDK.addStandIn("4K05OLDT", "old.example", 37777, "admin", "pw", "alice").type = 26;
        assertEquals(0, add(local(22, "4K05OLDT", 0, 0)).getChannelCount());

        INetSDK.StandIn vto = INetSDK.addStandIn("4K06VTOS", "vto.example", 37777, "admin", "pw",
                "alice");
        vto.channels = 1;
        vto.model = "VTO2000";
        // The model "VTO2000" with one channel gives channel type 1, both on the device and on
        // channel 0 in ChannelManager.
        Device single = add(local(23, "4K06VTOS", 0, 0));
        assertEquals(1, single.getChannelCount());
        assertEquals(1, single.getChannelType());
        assertEquals(1, ChannelManager.instance().getChannelType(23, 0));

        INetSDK.addStandIn("4K11CATO", "cat.example", 37777, "admin", "pw", "alice");
        Device categoryOne = local(24, "4K11CATO", 0, 1);
        DeviceManager.instance().updateDevice(categoryOne);
        // A category 1 device whose channel type is set to 1 beforehand ends with count 0 and type
        // 0 after add.
        DeviceManager.instance().updateChannelType(1, 24);
        add(categoryOne);
        assertEquals(0, categoryOne.getChannelCount());
        assertEquals(0, categoryOne.getChannelType());
    }

    @Test
    public void removedDevicesReportNoDisconnect() {
        INetSDK.addStandIn("4K07REMA", "rem-a.example", 37777, "admin", "pw", "alice");
        INetSDK.addStandIn("4K08REMB", "rem-b.example", 37777, "admin", "pw", "alice");
        add(local(25, "rem-a.example", 1, 0));
        add(local(26, "4K08REMB", 0, 0));

        // Both ways of removing a device are covered: one device is taken off the network after
        // removeLocalDevice, the other after removeAllDevices.
        manager.removeLocalDevice(25);
        INetSDK.setOffline("4K07REMA");
        manager.removeAllDevices();
        INetSDK.setOffline("4K08REMB");
        assertTrue(disconnects.isEmpty());
    }

    @Test
    public void offlineDeviceIsReportedToTheListenersStillAdded() {
        INetSDK.addStandIn("4K09DISA", "dis-a.example", 37777, "admin", "pw", "alice");
        INetSDK.addStandIn("4K10DISB", "dis-b.example", 37778, "admin", "pw", "alice");
        add(local(27, "dis-a.example", 1, 0));
        add(new Device(28, "4K10DISB", "37778", "admin", "pw", 0, 0));
        // A listener that is added and then removed must never be called, so "removed" must not
        // appear in the reports.
        DeviceStatusListener removed = (sn, port, deviceId) -> disconnects.add("removed");
        manager.addListener(removed);
        manager.removeListener(removed);

        INetSDK.setOffline("4K09DISA");
        INetSDK.setOffline("4K10DISB");
        // Each report gives the target the device was added by, its port and its id. Device 28
        // shows port 37778 from its own port field.
        assertEquals(Arrays.asList("dis-a.example 37777 27", "4K10DISB 37778 28"), disconnects);
    }
}
