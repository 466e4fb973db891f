/*
 * Supplies the settings screen to BaseFragment by inflating its view binding without attaching it
 * to the parent. Its initView adds no behaviour, so the screen shows only its layout.
 */
package com.telvolia.demo.cashier;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telvolia.demo.cashier.base.BaseFragment;
import com.telvolia.demo.cashier.databinding.FragmentSettingBinding;

public class SettingFragment extends BaseFragment<FragmentSettingBinding> {

    @Override
    protected FragmentSettingBinding getViewBinding(LayoutInflater layoutInflater, ViewGroup parent) {
        return FragmentSettingBinding.inflate(layoutInflater, parent, false);
    }

    @Override
    protected void initView() {

    }
}
