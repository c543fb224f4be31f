/*
 * Checked failure a LoginTask may throw; LoginTaskRunner logs its message.
 */
package com.mm.android.mobilecommon.exception;

public class BusinessException extends Exception {
    public BusinessException(String message) {
        super(message);
    }
}
