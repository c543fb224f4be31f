/*
 * Tests how DeviceLoginManager builds login data and logs devices in against devices registered
 * with INetSDK.addStandIn under the account alice. Each test starts from the manager that
 * Fixtures.start returns for user alice, key key-1 and country FR; tests that need another country
 * or locale set it themselves. A device must be registered before the login call that should reach
 * it. The cases cover login type and servers per login mode, region and language rules for P2P
 * servers, how a login is keyed, the port and relay found on retry, push login of a stored cloud
 * row, a wrong password, and the device-support rules.
 */
package com.mm.buss.commonmodule.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.INetSDK;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.device.Device;
import com.mm.device.DeviceManager;
import com.mm.device.TcpRelayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {
    private DeviceLoginManager manager;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test gets its manager from a fresh Fixtures.start call.
        manager = Fixtures.start("alice", "key-1", "FR");
    }

    private static Device device(int id, String address, int loginMode) {
        // Port 37777, user admin, password pw and category 0 for every test device; only id,
        // address and login mode vary.
        return new Device(id, address, "37777", "admin", "pw", loginMode, 0);
    }

    @Test
    public void loginDataFollowsTheLoginMode() throws Exception {
        // Modes as asserted below: 0 gives type 3 with the serial as sequence, 4 gives type 0 with
        // the portal-d domain, 2 gives type 1, and 3 gives type 2 with the device's own address as
        // domain.
        DeviceLoginInfo serial = manager.buildDeviceLoginInfo(device(5, "4K01ABCD", 0));
        assertEquals(3, serial.LoginDeviceType);
        assertEquals("4K01ABCD", serial.deviceSequence);
        assertArrayEquals(new String[]{"cloud-a.example", "cloud-c.example"}, serial.p2pServer);
        assertEquals("portal-a.example:443", serial.domain);
        DeviceLoginInfo host = manager.buildDeviceLoginInfo(device(5, "nvr.example", 4));
        assertEquals(0, host.LoginDeviceType);
        assertEquals("portal-d.example:443", host.domain);
        assertEquals(1, manager.buildDeviceLoginInfo(device(5, "nvr.example", 2)).LoginDeviceType);
        DeviceLoginInfo ddns = manager.buildDeviceLoginInfo(device(5, "nvr.example", 3));
        assertEquals(2, ddns.LoginDeviceType);
        assertEquals("nvr.example", ddns.domain);

        // buildLoginParamFromDevice maps differently: mode 4 gives login type 3 and no domain, and
        // mode 1 gives type 1.
        LoginParam param = manager.buildLoginParamFromDevice(device(5, "4K01ABCD", 4));
        assertEquals(3, param.loginType);
        assertNull(param.domain);
        assertEquals(1, manager.buildLoginParamFromDevice(device(5, "nvr.example", 1)).loginType);

        // The password is encrypted with key-1 and must come back decrypted; the device id is the
        // row id plus 1000000, so 42 becomes 1000042, as in DeviceEntity.toDevice.
        LoginParam cloud = manager.buildLoginParam(new DeviceEntity(42, "4K01ABCD", "admin",
                Fixtures.encrypt("key-1", "secret"), "37777"), "key-1");
        assertEquals("1000042", cloud.deviceID);
        assertEquals("secret", cloud.passWord);
    }

    @Test
    public void regionTmAndLanguageViPickTheP2pServers() {
        // Under TM the serial device's first P2P server differs from the FR case, while the second
        // stays the same.
        Fixtures.country("TM");
        assertArrayEquals(new String[]{"cloud-b.example", "cloud-c.example"},
                manager.buildDeviceLoginInfo(device(5, "4K01ABCD", 0)).p2pServer);
        // Sets the JVM default locale, so the language vi applies from here on in this test.
        Locale.setDefault(new Locale("vi", "VN"));
        assertArrayEquals(new String[]{"cloud-b.example"},
                manager.buildLoginParamFromDevice(device(5, "nvr.example", 0)).p2pServer);
        // Back on FR with the vi locale still set, the mode-4 device gets a single server.
        Fixtures.country("FR");
        assertArrayEquals(new String[]{"cloud-a.example"},
                manager.buildDeviceLoginInfo(device(5, "nvr.example", 4)).p2pServer);
    }

    @Test
    public void loginKeysIpDevicesByIdAndOthersBySerial() {
        // The 8 channels and 2 disks set here are what the IP login reports back.
        INetSDK.StandIn nvr = INetSDK.addStandIn("4K01ABCD", "nvr.example", 37777, "admin", "pw",
                "alice");
        nvr.channels = 8;
        nvr.disks = 2;
        // Mode 1 counts as IP, so the handle's serial number is the device id as a string, "7".
        LoginHandle byIp = manager.loginDevice(device(7, "nvr.example", 1), false, "");
        assertNotEquals(0, byIp.handle);
        assertEquals(0, byIp.errorCode);
        assertEquals("7", byIp.serialNumber);
        assertEquals(8, byIp.channelNumber);
        assertEquals(2, byIp.diskNumber);

        // With true and this login-info JSON, the channel count comes from the JSON, 16, and not
        // from the 8 set on the registered device.
        LoginHandle bySerial = manager.loginDevice(device(8, "4K01ABCD", 0), true,
                "{\"chanNum\":16}");
        assertNotEquals(0, bySerial.handle);
        assertEquals("4K01ABCD", bySerial.serialNumber);
        assertEquals(16, bySerial.channelNumber);
    }

    @Test
    public void retryLooksUpThePortAndTheRelayOfALocalDevice() {
        // Registered on port 37800 while the device record says 37777, with relay policy 1, so the
        // assertions show the login found the real port and the relay.
        INetSDK.addStandIn("4K01ABCD", "nvr.example", 37800, "admin", "pw", "alice")
                .relayPolicy = new int[]{1};
        Fixtures.country("AE");
        Device local = device(9, "nvr.example", 1);
        // Stored first, so the retry can write the found port back to the record under id 9.
        DeviceManager.instance().updateDevice(local);

        LoginHandle handle = manager.loginDeviceWithRetry(local);
        assertNotEquals(0, handle.handle);
        assertEquals("37800", DeviceManager.instance().getDeviceById(9).getPort());
        // Relay state is keyed by the id as a string, so 9 becomes "9".
        assertTrue(TcpRelayManager.instance().isTcpRelay("9"));
    }

    @Test
    public void pushDeviceLogsInWithTheDecryptedPasswordAndSavesItsPort() throws Exception {
        // Registered with the plain password and port 37801, while the row carries the encrypted
        // password and port 37777.
        INetSDK.addStandIn("4K02WXYZ", "cam.example", 37801, "admin", "secret", "alice");
        DeviceDao dao = DeviceDao.getInstance(RuntimeEnvironment.getApplication(), "alice");
        DeviceEntity row = new DeviceEntity(0, "4K02WXYZ", "admin",
                Fixtures.encrypt("key-1", "secret"), "37777");
        // addDevice sets the row's id from SQLite, which the assertions below rely on.
        dao.addDevice(row);

        LoginHandle handle = manager.loginPushDevice(row, "key-1");
        assertNotEquals(0, handle.handle);
        assertEquals(String.valueOf(row.getId() + 1000000), handle.deviceId);
        // Read back from the database: the login saved the found port into the row.
        assertEquals("37801", dao.getDeviceById(row.getId()).getPort());
    }

    @Test
    public void wrongPasswordEndsWithNoHandleAndTheDevicesError() {
        // Registered with the password other, while the test device logs in with pw.
        INetSDK.addStandIn("4K01ABCD", "nvr.example", 37777, "admin", "other", "alice");
        LoginHandle handle = manager.loginDeviceWithRetry(device(10, "4K01ABCD", 0));
        assertEquals(0, handle.handle);
        assertEquals(INetSDK.ERR_PASSWORD, handle.errorCode);
        assertEquals(0, handle.channelNumber);
    }

    /**
     * Registers serial 4K03TYPE with the given type and firmware and model MODEL-<type>, then logs
     * it in by serial; each call registers the same serial again with new values.
     */
    private LoginHandle loginStandIn(int type, String firmware) {
        INetSDK.StandIn device = INetSDK.addStandIn("4K03TYPE", "type.example", 37777, "admin",
                "pw", "alice");
        // Cast to byte, so the type must lie within -128 to 127; the types used here, 3 to 46,
        // fit.
        device.type = (byte) type;
        device.model = "MODEL-" + type;
        device.firmware = firmware;
        return manager.loginDevice(device(11, "4K03TYPE", 0), false, "");
    }

    @Test
    public void supportCheckRefusesKlFirmware() {
        StringBuffer deviceType = new StringBuffer();
        // Type 5 with firmware V2.KL.1 is refused, and the model name is written into deviceType.
        assertTrue(DeviceLoginManager.checkUnsupportedDevice(loginStandIn(5, "V2.KL.1"),
                deviceType));
        assertEquals("MODEL-5", deviceType.toString());
        assertFalse(DeviceLoginManager.checkUnsupportedDevice(loginStandIn(5, "V4.0"),
                new StringBuffer()));
    }

    @Test
    public void supportRulesByDeviceType() {
        // Type 26 is refused even with V4.0 firmware, while type 3 passes even with V2.KL.1, so
        // the firmware rule does not apply to type 3.
        assertTrue(DeviceLoginManager.checkUnsupportedDevice(loginStandIn(26, "V4.0"),
                new StringBuffer()));
        assertFalse(DeviceLoginManager.checkUnsupportedDevice(loginStandIn(3, "V2.KL.1"),
                new StringBuffer()));
        LoginHandle type46 = loginStandIn(46, "V4.0");
        // dvrType is cleared first; after the check it reads 46 again, so checkUnsupportedDevice
        // writes the type back into the handle.
        type46.dvrType = 0;
        assertFalse(DeviceLoginManager.checkUnsupportedDevice(type46, new StringBuffer()));
        assertEquals(46, type46.dvrType);
        // A LoginHandle that never logged in is not refused and leaves deviceType empty.
        LoginHandle none = new LoginHandle();
        StringBuffer deviceType = new StringBuffer();
        assertFalse(DeviceLoginManager.checkUnsupportedDevice(none, deviceType));
        assertEquals("", deviceType.toString());
    }
}
