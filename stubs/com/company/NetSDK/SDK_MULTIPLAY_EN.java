package com.company.NetSDK;

/** Stand-in for the device SDK's multi-play report; nEnable above 0 means supported. */
public class SDK_MULTIPLAY_EN {
    public int nEnable;
}
