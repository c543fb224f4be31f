package com.company.NetSDK;

/** Stand-in for the device SDK's system attributes. */
public class SDKDEV_SYSTEM_ATTR_CFG {
    public byte byDevType;
}
