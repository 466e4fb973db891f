/*
 * Shows the about screen by inflating its view binding through the base fragment. It adds no
 * views, data or listeners of its own.
 */
package com.telvolia.demo.cashier;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telvolia.demo.cashier.base.BaseFragment;
import com.telvolia.demo.cashier.databinding.FragmentAboutBinding;

public class AboutFragment extends BaseFragment<FragmentAboutBinding> {

  @Override
  protected FragmentAboutBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
    return FragmentAboutBinding.inflate(inflater, container, false);
  }

  @Override
  protected void initView() {

  }
}
