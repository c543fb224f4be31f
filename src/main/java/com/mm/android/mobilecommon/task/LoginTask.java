package com.mm.android.mobilecommon.task;

import android.os.Handler;

import com.mm.android.mobilecommon.exception.BusinessException;

/**
 * A unit of work for LoginTaskRunner. The handler, which may be null, is where a task posts its
 * results.
 */
public abstract class LoginTask {
    protected final Handler handler;

    public LoginTask(Handler handler) {
        this.handler = handler;
    }

    public abstract void run() throws BusinessException;
}
