package com.mm.buss.commonmodule.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.NameSolution;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.LoginTask;
import com.mm.android.mobilecommon.task.LoginTaskRunner;
import com.mm.device.Device;
import com.mm.device.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class P2pServerTest {
    /**
     * NameSolution is a singleton, so its registered servers and hosts are the ones the managers
     * in these tests write to.
     */
    private final NameSolution names = NameSolution.instance();
    private DeviceLoginManager manager;

    @Before
    public void setUp() throws Exception {
        manager = Fixtures.start("alice", "key-1", "FR");
    }

    @After
    public void tearDown() {
        // Sets the module's listener back to the shared manager, in case a test built a second
        // manager through startUp.
        LoginSAASModule.instance().setListener(manager);
    }

    /** Runs the start-up once more, as the app's first DeviceLoginManager.instance() does. */
    private DeviceLoginManager startUp() throws Exception {
        // Cleared first so the key list holds only what this start-up registers. p2pInfos is a
        // LinkedHashMap, so key order is registration order.
        names.p2pInfos.clear();
        // Reflection calls the private no-arg constructor to get a fresh manager, bypassing the
        // shared instance. awaitStartUp then waits for its queued start-up task.
        Constructor<DeviceLoginManager> constructor =
                DeviceLoginManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return Fixtures.awaitStartUp(constructor.newInstance());
    }

    @Test
    public void startUpRegistersTheServersThenSetsUpTheModule() throws Exception {
        DeviceLoginManager started = startUp();
        assertEquals("cloud-a.example", names.easy4ipCloud);
        assertEquals(Arrays.asList("cloud-a.example", "cloud-c.example", "appservice.example"),
                new ArrayList<String>(names.p2pInfos.keySet()));
        assertEquals("appservice.example:12378", names.appService);
        assertTrue(names.useSSL);

        INetSDK.addStandIn("4K20STAR", "start.example", 37777, "admin", "pw", "alice");
        Device device = new Device(30, "4K20STAR", "37777", "admin", "pw", 0, 0);
        DeviceManager.instance().updateDevice(device);
        List<String> reports = new ArrayList<String>();
        started.addListener((sn, port, deviceId) -> reports.add(deviceId));
        assertNotEquals(0, started.loginDevice(device, true, "").handle);
        INetSDK.setOffline("4K20STAR");
        assertEquals(Arrays.asList("30"), reports);
    }

    @Test
    public void startUpInTmAndVietnameseRegistersCloudBAndNoCloudC() throws Exception {
        Fixtures.country("TM");
        // TM with a vi-VN default locale registers cloud-b instead of cloud-a and leaves out
        // cloud-c.
        Locale.setDefault(new Locale("vi", "VN"));
        startUp();
        assertEquals("cloud-b.example", names.easy4ipCloud);
        assertEquals(Arrays.asList("cloud-b.example", "appservice.example"),
                new ArrayList<String>(names.p2pInfos.keySet()));
    }

    @Test
    public void aFailingTaskIsLoggedAndTheRunnerGoesOn() throws Exception {
        // A runner of its own, so the failing task can't disturb the manager's queue.
        LoginTaskRunner runner = new LoginTaskRunner();
        runner.submit(new LoginTask(null) {
            @Override
            public void run() throws BusinessException {
                throw new BusinessException("no server");
            }
        });
        boolean[] ran = {false};
        // Waiting on the second task also means the first has run, since the runner takes tasks in
        // order. ran[0] being true shows the runner went on after the exception.
        runner.submit(new LoginTask(null) {
            @Override
            public void run() {
                ran[0] = true;
            }
        }).get();
        assertTrue(ran[0]);
        // The first log line under the runner's tag carries the exception's message.
        assertTrue(ShadowLog.getLogsForTag("LoginTaskRunner").get(0).msg.contains("no server"));
    }

    @Test
    public void refreshReRegistersOnlyWhenTheRegionMovesToOrFromTm() {
        // The cloud host is set to "unchanged" so the test can tell whether refresh registered
        // again. Trace: FR to FR keeps it; FR to TM sets cloud-b; TM to TM keeps it; TM to FR sets
        // cloud-a.
        names.setEasy4ipCloud("unchanged");
        manager.refreshP2pServer();
        assertEquals("unchanged", names.easy4ipCloud);
        Fixtures.country("TM");
        manager.refreshP2pServer();
        assertEquals("cloud-b.example", names.easy4ipCloud);
        names.setEasy4ipCloud("unchanged");
        manager.refreshP2pServer();
        assertEquals("unchanged", names.easy4ipCloud);
        Fixtures.country("FR");
        manager.refreshP2pServer();
        assertEquals("cloud-a.example", names.easy4ipCloud);
    }

    @Test
    public void devicePortComesFromTheTableElseTheDefault() {
        INetSDK.addStandIn("4K21PORT", "port.example", 37900, "admin", "pw", "alice");
        assertEquals(37900, manager.queryDevicePort(
                new Device(31, "4K21PORT", "37777", "admin", "pw", 0, 0)));
        assertEquals(37900, manager.queryDevicePort(
                new Device(31, "port.example", "37777", "admin", "pw", 1, 0)));
        assertEquals(37777, manager.queryDevicePort(
                new Device(32, "4K99GONE", "37000", "admin", "pw", 0, 0)));
    }

    @Test
    public void relayIsLookedUpOnlyInAeAndTheLastPolicyDecides() {
        INetSDK.addStandIn("4K22RELA", "rel-a.example", 37777, "admin", "pw", "alice")
                .relayPolicy = new int[]{0, 1};
        INetSDK.addStandIn("4K23RELB", "rel-b.example", 37777, "admin", "pw", "alice")
                .relayPolicy = new int[]{1, 0};
        Fixtures.country("AE");
        // Relay info for 4K22RELA is {"policy":[0,1]}; the last entry is 1, so relay is required.
        // For 4K23RELB it is [1,0], so it is not. In FR the answer is false even for [0,1].
        assertTrue(manager.isTcpRelayRequired("4K22RELA"));
        assertFalse(manager.isTcpRelayRequired("4K23RELB"));
        Fixtures.country("FR");
        assertFalse(manager.isTcpRelayRequired("4K22RELA"));
    }

    @Test
    public void deviceListHoldsTheUsersDevicesWithTheSourcesLoginMode() {
        INetSDK.addStandIn("4K24LSTA", "list-a.example", 37777, "admin", "pw", "bob");
        INetSDK.addStandIn("4K25LSTB", "list-b.example", 37778, "admin", "pw", "bob");
        List<Device> list = new ArrayList<Device>();
        assertEquals(2, manager.queryDeviceList("bob", "code", 4, list));
        assertEquals("4K24LSTA", list.get(0).getAddress());
        assertEquals("37778", list.get(1).getPort());
        assertEquals(4, list.get(0).getLoginMode());
        list.clear();
        // Source 1 gives login mode 0 instead.
        assertEquals(2, manager.queryDeviceList("bob", "code", 1, list));
        assertEquals(0, list.get(0).getLoginMode());
    }

    @Test
    public void deviceListThatDoesNotParseAddsNone() {
        List<Device> list = new ArrayList<Device>();
        // Truncated XML makes the parser return a negative value, and the list stays empty.
        assertTrue(DeviceListParser.instance().parseDeviceList("<DeviceList><Device SN=", list,
                0) < 0);
        assertTrue(list.isEmpty());
    }
}
