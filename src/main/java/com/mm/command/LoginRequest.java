/*
 * The config type and channel that CommandSender.queryConfig passes to GetDevConfig.
 */
package com.mm.command;

public class LoginRequest {
    public int type;
    public int channel;
}
