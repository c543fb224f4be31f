package com.mm.android.mobilecommon.task;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs submitted tasks one at a time, in order, on its own thread. A task that fails is logged
 * and the next one still runs.
 */
public class LoginTaskRunner {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Future<?> submit(final LoginTask task) {
        return executor.submit(() -> {
            try {
                task.run();
            } catch (BusinessException e) {
                LogHelper.i("LoginTaskRunner", "task failed: " + e.getMessage(), e);
            }
        });
    }
}
