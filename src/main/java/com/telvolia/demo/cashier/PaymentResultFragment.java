/*
 * Shows the result screen after a payment: it starts a 10-second countdown and prints the receipt
 * in the background from the shared view model's items and total. When the countdown ends or the
 * return button is pressed, the order is cleared and the app navigates back to checkout. Print
 * outcomes arrive through listener callbacks and are posted to the view as toasts.
 */
package com.telvolia.demo.cashier;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.telvolia.demo.cashier.base.BaseFragment;
import com.telvolia.demo.cashier.databinding.FragmentPaymentResultBinding;
import com.telvolia.demo.cashier.model.ReceiptItem;
import com.telvolia.demo.cashier.utils.PrintBillHelper;

import java.util.List;
import java.util.Locale;

/**
 * 付款結果界面邏輯。
 */
public class PaymentResultFragment extends BaseFragment<FragmentPaymentResultBinding> implements PrintBillHelper.OnPrintStateListener{

    private final CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Floors the remaining time, so 7,900 ms left is shown as 7.
            long seconds = millisUntilFinished / 1000;
            if (binding != null) {
                binding.resultCountdown.setText(String.format(Locale.getDefault(), getString(R.string.countdown_10_seconds), seconds));
            }
        }

        @Override
        public void onFinish() {
            // Returns home automatically only while the binding is still set.
            if (binding != null) {
                redirectToHome(binding.returnToHome);
            }
        }
    };

    private PrintBillHelper mPrintBillHelper;

    @Override
    protected FragmentPaymentResultBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentPaymentResultBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        registerOnBackPressedCallback();
        countDownTimer.start();
        mPrintBillHelper = new PrintBillHelper(requireContext(), this);
        startPrintBill();
    }

    @Override
    protected void initListener() {
        binding.returnToHome.setOnClickListener(view -> {
            // Cancelled first so onFinish cannot start a second navigation after the button's.
            countDownTimer.cancel();
            redirectToHome(view);
        });
    }

    private void redirectToHome(View view){
        // The order is cleared before navigating, so checkout starts empty.
        sharedViewModel.clearOrder();
        Navigation.findNavController(view).navigate(R.id.action_result_to_checkout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.cancel();
    }

    private void startPrintBill() {
        // Both values are read on the calling thread before the work is handed to execute; a null
        // total prints as 0.0.
        List<ReceiptItem> receiptItems = sharedViewModel.getReceiptItems().getValue();
        Double totalAmountValue = sharedViewModel.getTotalAmount().getValue();
        final double totalAmount = (totalAmountValue != null) ? totalAmountValue : 0.0;

        execute(new Runnable() {
            @Override
            public void run() {
                // 在这里调用打印方法
                mPrintBillHelper.printBill(receiptItems, totalAmount);
            }
        });

    }

    @Override
    public void onPrintError(String message) {
        // The result may arrive on the printing thread, so the toast is posted to the view; it is
        // dropped when there is no view.
        if(getView() != null){
            getView().post(() -> showToast(message));
        }
    }

    @Override
    public void onPrintSuccess() {
        if(getView() != null){
            getView().post(() -> showToast(getString(R.string.toast_print_success)));
        }
    }
}
