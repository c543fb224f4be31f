package com.mm.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices of the local list, in memory, by id.
 */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    private final Map<Integer, Device> devices = new LinkedHashMap<Integer, Device>();

    public static DeviceManager instance() {
        return instance;
    }

    public synchronized Device getDeviceById(int id) {
        return devices.get(id);
    }

    /** Finds a device by its address, which is the serial for P2P devices. */
    public synchronized Device getDeviceBySn(String sn) {
        for (Device device : devices.values()) {
            if (device.getAddress().equals(sn)) {
                return device;
            }
        }
        return null;
    }

    /** Stores the device under its id, adding it when it is new. */
    public synchronized void updateDevice(Device device) {
        devices.put(device.getId(), device);
    }

    public synchronized void updateChannelType(int type, int id) {
        Device device = devices.get(id);
        if (device != null) {
            device.channelType = type;
        }
    }
}
