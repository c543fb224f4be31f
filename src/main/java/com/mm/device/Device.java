package com.mm.device;

/**
 * A device of the local list. Login modes 0 and 4 reach it through P2P by serial (or address),
 * the others by its address.
 */
public class Device {
    private final int id;
    private final String address;
    private String port;
    private final String userName;
    private String password;
    private final int loginMode;
    private final int deviceCategory;
    int channelCount;
    int channelType;
    private boolean multiPlay;

    public Device(int id, String address, String port, String userName, String password,
                  int loginMode, int deviceCategory) {
        this.id = id;
        this.address = address;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.loginMode = loginMode;
        this.deviceCategory = deviceCategory;
    }

    /** A bare serial: letters and digits only, so no IP address or host name. */
    public static boolean isCloudSerial(String address) {
        return address != null && address.matches("[A-Za-z0-9]+");
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getDeviceCategory() {
        return deviceCategory;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getChannelType() {
        return channelType;
    }

    public boolean isMultiPlay() {
        return multiPlay;
    }

    public void setMultiPlay(boolean multiPlay) {
        this.multiPlay = multiPlay;
    }
}
