/*
 * Base activity that creates the subclass's view binding in onCreate, sets its root as the content
 * view, then calls initView; initView can therefore use binding, which is still null before
 * onCreate.
 */
package com.telvolia.demo.cashier.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

/**
 * Inflates the activity's view binding as its content view, then lets the subclass set up its
 * views.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    protected VB binding;

    protected abstract VB getViewBinding();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewBinding();
        setContentView(binding.getRoot());
        initView();
    }
}
