package com.company.NetSDK;

/** Stand-in for the device SDK's version report; both fields are C strings. */
public class SDKDEV_VERSION_INFO {
    public byte[] szDevType;
    public byte[] szSoftWareVersion;
}
