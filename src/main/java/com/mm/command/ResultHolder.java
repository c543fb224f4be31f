/*
 * Query output; queryConfig passes results[0] to the device SDK as its target.
 */
package com.mm.command;

public class ResultHolder {
    public Object[] results;
}
