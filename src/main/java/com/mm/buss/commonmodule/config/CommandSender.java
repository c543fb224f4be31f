package com.mm.buss.commonmodule.config;

import com.company.NetSDK.INetSDK;
import com.mm.command.LoginRequest;
import com.mm.command.ResultHolder;

/**
 * Sends configuration commands to logged-in devices.
 */
public class CommandSender {
    private static final CommandSender instance = new CommandSender();

    public static CommandSender instance() {
        return instance;
    }

    /** Reads config request.type of request.channel into results[0]; type 1: system attributes. */
    public boolean queryConfig(long handle, LoginRequest request, ResultHolder holder) {
        return INetSDK.GetDevConfig(handle, request.type, request.channel, holder.results[0],
                5000);
    }
}
