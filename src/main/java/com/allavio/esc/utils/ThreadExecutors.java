/*
 * Main-thread Executor built on a Handler's post: tasks run later, in submission order, on the UI
 * thread.
 */
package com.allavio.esc.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ThreadExecutors {
    /**
     * Runs each task on the main thread.
     */
    public static final Executor mainThread = new Handler(Looper.getMainLooper())::post;
}
