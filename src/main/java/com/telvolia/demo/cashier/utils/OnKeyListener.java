/*
 * Lets a fragment receive a KeyEvent and answer with a boolean.
 */
package com.telvolia.demo.cashier.utils;

import android.view.KeyEvent;

public interface OnKeyListener {
    boolean onFragmentKeyEvent(KeyEvent event);
}
