package com.company.NetSDK;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device SDK, which reaches real recorders and cameras. Here a table of stand-in
 * devices, filled with addStandIn, answers logins and queries as those devices would, and
 * setOffline takes one off the network.
 */
public class INetSDK {
    /** User name or password refused by the device. */
    public static final int ERR_PASSWORD = 1;
    /** No device online under that serial or address and port. */
    public static final int ERR_UNREACHABLE = 2;

    /** One stand-in device; the fields after the constructor's are what it reports. */
    public static class StandIn {
        public final String serial, address, user, password, owner;
        public final int port;
        public int channels = 4, disks = 1, alarmIn, alarmOut;
        public byte type;
        public String model = "", firmware = "";
        public boolean multiPlay;
        public int[] relayPolicy = {};
        volatile boolean online = true;

        StandIn(String serial, String address, int port, String user, String password,
                String owner) {
            this.serial = serial;
            this.address = address;
            this.port = port;
            this.user = user;
            this.password = password;
            this.owner = owner;
        }

        boolean is(String serialOrAddress) {
            return serial.equals(serialOrAddress) || address.equals(serialOrAddress);
        }
    }

    public interface DisconnectCallback {
        void onDisconnect(long handle);
    }

    public static final List<StandIn> devices = new CopyOnWriteArrayList<StandIn>();
    private static final Map<Long, StandIn> sessions = new ConcurrentHashMap<Long, StandIn>();
    private static long lastHandle;
    private static volatile DisconnectCallback disconnectCallback;

    /** Adds a device to the table, replacing one with the same serial. */
    public static StandIn addStandIn(String serial, String address, int port, String user,
                                     String password, String owner) {
        StandIn device = new StandIn(serial, address, port, user, password, owner);
        devices.removeIf(d -> d.serial.equals(serial));
        devices.add(device);
        return device;
    }

    /** Takes the device off the network: its sessions end and each is reported disconnected. */
    public static void setOffline(String serial) {
        for (StandIn device : devices) {
            if (device.serial.equals(serial)) {
                device.online = false;
            }
        }
        for (Map.Entry<Long, StandIn> session : sessions.entrySet()) {
            if (session.getValue().serial.equals(serial)
                    && sessions.remove(session.getKey()) != null && disconnectCallback != null) {
                disconnectCallback.onDisconnect(session.getKey());
            }
        }
    }

    /** The online device with this serial or address, or null. */
    public static StandIn find(String serialOrAddress) {
        for (StandIn device : devices) {
            if (device.online && device.is(serialOrAddress)) {
                return device;
            }
        }
        return null;
    }

    public static void Init(DisconnectCallback callback) {
        disconnectCallback = callback;
    }

    /**
     * Logs in to the device that answers at target (serial or address) and port. Returns the
     * session handle and fills info, or returns 0 with the reason in error[0].
     */
    public static synchronized long LoginEx(String target, int port, String user,
                                            String password, SDKDEV_LOGIN_INFO info,
                                            int[] error) {
        StandIn device = find(target);
        if (device == null || device.port != port) {
            error[0] = ERR_UNREACHABLE;
            return 0;
        }
        if (!device.user.equals(user) || !device.password.equals(password)) {
            error[0] = ERR_PASSWORD;
            return 0;
        }
        error[0] = 0;
        info.chanNum = device.channels;
        info.diskNum = device.disks;
        info.inPortNum = device.alarmIn;
        info.outPortNum = device.alarmOut;
        info.DVRType = device.type;
        sessions.put(++lastHandle, device);
        return lastHandle;
    }

    public static boolean Logout(long handle) {
        return sessions.remove(handle) != null;
    }

    /** Type 15: the device's model and firmware version. */
    public static boolean QueryDevState(long handle, int type, Object info, int waittime) {
        StandIn device = sessions.get(handle);
        if (device == null || type != 15) {
            return false;
        }
        SDKDEV_VERSION_INFO version = (SDKDEV_VERSION_INFO) info;
        version.szDevType = cString(device.model);
        version.szSoftWareVersion = cString(device.firmware);
        return true;
    }

    /** Type 257: whether the device plays several channels in one stream. */
    public static boolean QuerySystemInfo(long handle, int type, Object info, int waittime) {
        StandIn device = sessions.get(handle);
        if (device == null || type != 257) {
            return false;
        }
        ((SDK_MULTIPLAY_EN) info).nEnable = device.multiPlay ? 1 : 0;
        return true;
    }

    /** Type 1: the system attributes, for any channel. */
    public static boolean GetDevConfig(long handle, int type, int channel, Object config,
                                       int waittime) {
        StandIn device = sessions.get(handle);
        if (device == null || type != 1) {
            return false;
        }
        ((SDKDEV_SYSTEM_ATTR_CFG) config).byDevType = device.type;
        return true;
    }

    private static byte[] cString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(bytes, bytes.length + 1);
    }
}
