package com.by.loan.net;

import android.support.annotation.WorkerThread;

/**
 * Override common failure callback of 'ApiObserver'.
 */
public abstract class SimpleApiObserver<T> extends ApiObserver<T> {

    /**
     * Failures show nothing, including network errors, since onNetworkError routes here.
     */
    @Override
    @WorkerThread
    public void onFailure(int code, String message) {
    }
}
