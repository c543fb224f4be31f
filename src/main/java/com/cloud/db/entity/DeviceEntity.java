package com.cloud.db.entity;

import com.mm.device.Device;

/**
 * A device of the signed-in cloud account. The password is stored encrypted with the account's
 * device key.
 */
public class DeviceEntity {
    private int id;
    private final String sn;
    private final String userName;
    private final String passWord;
    private String port;

    public DeviceEntity(int id, String sn, String userName, String passWord, String port) {
        this.id = id;
        this.sn = sn;
        this.userName = userName;
        this.passWord = passWord;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSN() {
        return sn;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * The device as the local list holds it: id plus 1000000, the serial as address, P2P login,
     * and the password still encrypted.
     */
    public Device toDevice() {
        return new Device(id + 1000000, sn, port, userName, passWord, 0, 0);
    }
}
