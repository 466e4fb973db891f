/*
 * Offers the cash, contactless and barcode payment choices and shows the shared formatted total.
 * Each choice stores its PaymentMethod in sharedViewModel before navigating to the processing
 * destination, so the method is already set when that screen starts. The back button navigates up,
 * and back presses go through the callback registered in initView.
 */
package com.telvolia.demo.cashier;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.telvolia.demo.cashier.base.BaseFragment;
import com.telvolia.demo.cashier.databinding.FragmentPaymentMethodBinding;
import com.telvolia.demo.cashier.utils.PaymentMethod;

/**
 * PaymentMethodFragment - 處理不同的支付方式按鈕並透過 SharedViewModel 共用支付金額。
 */
public class PaymentMethodFragment extends BaseFragment<FragmentPaymentMethodBinding> {
    @Override
    protected FragmentPaymentMethodBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentPaymentMethodBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        registerOnBackPressedCallback();
        // Tied to the view lifecycle, so updates stop when the view is destroyed, even if the
        // fragment instance lives on the back stack.
        sharedViewModel.getFormattedTotalAmount().observe(getViewLifecycleOwner(),
                totalPrice -> binding.totalPrice.setText(totalPrice));
    }

    @Override
    protected void initListener() {
        binding.paymentMethodCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method is set before navigate so it is already stored when the processing
                // destination starts.
                sharedViewModel.setPaymentMethod(PaymentMethod.CASH);
                Navigation.findNavController(v).navigate(R.id.action_method_to_processing);
            }
        });

        binding.paymentMethodContactless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedViewModel.setPaymentMethod(PaymentMethod.CONTACTLESS);
                // All three payment buttons share this one action; only the stored method tells
                // them apart.
                Navigation.findNavController(v).navigate(R.id.action_method_to_processing);
            }
        });

        binding.paymentMethodBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedViewModel.setPaymentMethod(PaymentMethod.BARCODE);
                Navigation.findNavController(v).navigate(R.id.action_method_to_processing);
            }
        });

        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // navigateUp returns to the previous destination without setting a payment method.
                Navigation.findNavController(v).navigateUp();
            }
        });
    }
}
