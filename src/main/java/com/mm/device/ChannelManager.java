package com.mm.device;

import java.util.HashMap;
import java.util.Map;

/**
 * The channels of each device, in memory: names, types and the multi-play flag.
 */
public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();

    private final Map<Integer, String[]> names = new HashMap<Integer, String[]>();
    private final Map<Integer, int[]> types = new HashMap<Integer, int[]>();
    private final Map<Integer, Boolean> multiPlay = new HashMap<Integer, Boolean>();

    public static ChannelManager instance() {
        return instance;
    }

    /** Replaces the device's channels with these names and sets its channel count to match. */
    public synchronized void resetChannelNames(int id, String[] channelNames) {
        names.put(id, channelNames.clone());
        types.put(id, new int[channelNames.length]);
        Device device = DeviceManager.instance().getDeviceById(id);
        if (device != null) {
            device.channelCount = channelNames.length;
        }
    }

    public synchronized String[] getChannelNames(int id) {
        return names.get(id);
    }

    public synchronized void setChannelType(int type, int id, int channel) {
        int[] channelTypes = types.get(id);
        if (channelTypes != null && channel < channelTypes.length) {
            channelTypes[channel] = type;
        }
    }

    public synchronized int getChannelType(int id, int channel) {
        return types.get(id)[channel];
    }

    /** Records the device's multi-play flag for its channels. */
    public synchronized void updateMultiPlay(Device device, int channelCount) {
        multiPlay.put(device.getId(), device.isMultiPlay());
    }

    public synchronized boolean isMultiPlay(int id) {
        return Boolean.TRUE.equals(multiPlay.get(id));
    }
}
