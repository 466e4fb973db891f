/*
 * Callback through which a LAN settings change reports its outcome code.
 */
package com.allavio.esc.listener;

/**
 * code: 0 sent, saved and reset; -1 the printer didn't answer; -2 printer or data missing.
 */
public interface SetConfigListener {
    void onResult(int code);
}
