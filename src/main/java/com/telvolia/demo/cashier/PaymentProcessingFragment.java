/*
 * Runs the payment-waiting screen: pressing confirm starts a 90-second countdown and then,
 * depending on the selected method, waits for scanner key input, turns on NFC reader mode, or
 * opens the cash drawer and polls until it closes. Outcomes go through handleSuccess, which
 * cancels the countdown and navigates to the result screen, or handleError, which clears the
 * waiting state, re-enables the confirm button and reports failure to the shared view model. The
 * key handler, the drawer polling thread and the countdown share the flags isWaitingForBarcode,
 * isCashChecking and isPaySuccess. onDestroyView stops the countdown, the polling, pending scanner
 * input and reader mode, and sets the status back to IDLE.
 */
package com.telvolia.demo.cashier;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.telvolia.demo.cashier.base.BaseFragment;
import com.telvolia.demo.cashier.databinding.FragmentPaymentProcessBinding;
import com.telvolia.demo.cashier.utils.BrokerHelper;
import com.telvolia.demo.cashier.utils.NfcHelper;
import com.telvolia.demo.cashier.utils.OnKeyListener;
import com.telvolia.demo.cashier.utils.PaymentMethod;
import com.telvolia.demo.cashier.utils.PaymentStatus;

import java.util.Locale;

/**
 * 付款处理界面逻辑。
 */
public class PaymentProcessingFragment extends BaseFragment<FragmentPaymentProcessBinding> implements NfcHelper.OnNfcScanListener, OnKeyListener {

    private static final String TAG = "PaymentProcessingFragment";

    /**
     * Set only by doPay for barcode payments; while false, onFragmentKeyEvent passes every key on.
     * Cleared once a non-empty barcode arrives or on any error.
     */
    private boolean isWaitingForBarcode = false;
    /**
     * Read by the countdown's onFinish to choose between navigating to the result and failing the
     * payment.
     */
    private boolean isPaySuccess = false;
    /**
     * Volatile because the polling thread reads it in its loop while the main thread can clear it
     * in onDestroyView to stop that loop.
     */
    private volatile boolean isCashChecking = false;

    /**
     * Quiet time after the last scanner keystroke before the buffered characters count as a
     * complete barcode; each new character restarts it.
     */
    private static final long DELAY_MILLIS = 500L;
    private PaymentMethod method;
    /**
     * initialDrawerState is read 5 s after opening the drawer; the poll loop counts the payment as
     * done only on a change from 0 to 1.
     */
    private int initialDrawerState, currentDrawerState;
    private String cardId;

    private NfcHelper mNfcHelper;

    private final CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 45,700 ms left is shown as 45.
            long seconds = millisUntilFinished / 1000;
            if (binding != null) {
                binding.countdown.setText(String.format(Locale.getDefault(), getString(R.string.countdown_90_seconds), seconds));
            }
        }

        @Override
        public void onFinish() {
            if (binding != null) {
                // The timeout fails the payment unless isPaySuccess was already set.
                if (isPaySuccess) {
                    if (getView() != null) {
                        getView().post(() -> {
                            showToast(getString(R.string.toast_payment_successful));
                            Navigation.findNavController(getView()).navigate(R.id.action_processing_to_result);
                        });
                    }
                } else {
                    handleError("Payment failed");
                }
            }
        }
    };

    // 用于实现条码输入缓冲
    private final StringBuilder inputBuffer = new StringBuilder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Fires DELAY_MILLIS after the last buffered character, so a scan still completes when the
     * scanner sends no Enter key.
     */
    private final Runnable processInputRunnable = new Runnable() {
        @Override
        public void run() {
          handleInputBuffer();
        }
    };

    @Override
    protected FragmentPaymentProcessBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentPaymentProcessBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        registerOnBackPressedCallback();
        mNfcHelper = new NfcHelper(requireActivity(), this);

        sharedViewModel.getFormattedTotalAmount().observe(getViewLifecycleOwner(), amount -> binding.totalPrice.setText(amount));
        // A null method falls back to CASH, so doPay has a method whenever this observer has
        // fired.
        sharedViewModel.getPaymentMethod().observe(getViewLifecycleOwner(), paymentMethod -> {
            if (paymentMethod != null) {
                this.method = paymentMethod;
                binding.paymentTips.setText(paymentMethod.getMessage());
                binding.paymentAnimation.setImageResource(paymentMethod.getImage());
            } else {
                this.method = PaymentMethod.CASH;
                binding.paymentTips.setText(PaymentMethod.CASH.getMessage());
                binding.paymentAnimation.setImageResource(PaymentMethod.CASH.getImage());
            }
        });
    }

    @Override
    protected void initListener() {
        binding.back.setOnClickListener(view -> Navigation.findNavController(view).navigateUp());
        binding.confirmButton.setOnClickListener(view -> doPay());
    }

    /**
     * The confirm button stays disabled until handleError re-enables it; on success the screen
     * navigates away instead. PROCESSING is what onResume checks before turning reader mode back
     * on. A method matching none of the three branches only runs the countdown.
     */
    private void doPay(){
        // 禁用按鈕防止多次點擊
        binding.confirmButton.setEnabled(false);

        if (method == null) {
            handleError("No payment method selected");
            return;
        }

        sharedViewModel.setPaymentStatus(PaymentStatus.PROCESSING);
        countDownTimer.start();

        // 為每種支付方法添加對應的處理邏輯
        if (PaymentMethod.BARCODE.getValue().equals(method.getValue())) {
            // No reader is started here; the scanner's key events reach onFragmentKeyEvent, which
            // acts only while this flag is set.
            isWaitingForBarcode = true;
        } else if (PaymentMethod.CONTACTLESS.getValue().equals(method.getValue())) {
            enableNfc();
        }else if (PaymentMethod.CASH.getValue().equals(method.getValue())) {
            doCashDrawer();
        }

    }

    /**
     * Opens the drawer, then after 5 s on the main thread reads its state and starts polling only
     * if the drawer reports open (0). The outer catch covers only the open call, because the
     * delayed block catches its own failures.
     */
    private void doCashDrawer() {
        try {
            BrokerHelper.getInstance().openCashDrawer(1, 200);
            // 延迟 5 秒后执行后续操作
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The delayed callback can run after the view is gone, so it fails the payment
                // instead of touching the UI.
                if (getView() == null || !isAdded()) {
                    handleError("fragment is destroy");
                    return;
                }

                try {
                    // 获取当前钱箱状态（0=打开, 1=关闭）
                    initialDrawerState = BrokerHelper.getInstance().getCashDrawerState();
                    Log.d(TAG, "Initial state after 5s: " + initialDrawerState);

                    // 只有当初始状态为 0 (打开) 时，才继续检测关闭事件
                    if (initialDrawerState != 0) {
                        handleError("Open cash drawer failed");
                        return;
                    }

                    showToast(getString(R.string.toast_open_cash_drawer_success));
                    // 开启子线程轮询检测关闭
                    startListeningForDrawerClose();

                } catch (RemoteException e) {
                    Log.e(TAG, "Failed to get initial cash drawer state: " + e.getMessage());
                    handleError("Failed to get initial cash drawer state");
                }
            }, 5000);
        } catch (Exception e) {
            Log.e(TAG, "doCashDrawer exception: " + e.getMessage());
            handleError("Open cash drawer failed");
        }
    }

    private void startListeningForDrawerClose() {
        // Only one polling loop may run at a time.
        if (isCashChecking) {
            handleError("Cash drawer close listener already running");
            return;
        }
        this.isCashChecking = true;

        // Every 300 ms the loop reads the drawer state. It ends when the drawer closes (success),
        // after 30 s, when the fragment detaches, on interrupt or remote error, or when
        // onDestroyView clears isCashChecking.
        execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                while (isCashChecking) {
                    // 检查 Fragment 状态
                    if (!isAdded()) {
                        Log.w(TAG, "Fragment detached, stopping listener");
                        isCashChecking = false;
                        return;
                    }

                    // 检查超时
                    if (System.currentTimeMillis() - startTime > 30_000) {
                        Log.w(TAG, "Cash drawer close listener timeout");
                        handleError("Cash drawer close listener timeout");
                        break;
                    }

                    try {
                        // 0 打开 1 关闭
                        Thread.sleep(300); // 避免 CPU 占用过高
                        currentDrawerState = BrokerHelper.getInstance().getCashDrawerState();
                        Log.d(TAG, "Looping current cash drawer state: " + currentDrawerState);

                        // initialDrawerState is 0 whenever this loop runs, because doCashDrawer
                        // returns before polling otherwise.
                        if (initialDrawerState == 0 && currentDrawerState == 1) {
                            isCashChecking = false; // 停止循环
                            // 切换回主线程进行 UI 操作
                            if(isAdded()){
                                handleSuccess();
                            }
                            break;
                        }

                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt(); // 保持中断状态
                        if(isAdded()) {
                            handleError("Cash drawer close listener interrupted");
                        }
                        break;
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to get state in listener thread: " + e.getMessage());
                        if(isAdded()){
                            handleError("Failed to get state in listener thread");
                        }
                        // The payment has failed, so polling ends here.
                        break;
                    }

                }
                // Cleared on every exit path, including timeout and errors, so a later attempt can
                // pass the guard above.
                isCashChecking = false;
            }
        });
    }

    /**
     * Called from the NFC callback, the barcode handler and the polling thread; setting the flag
     * and cancelling the countdown happen at once, and the toast and navigation are posted to the
     * view.
     */
    private void handleSuccess() {
        if (!isAdded() || getView() == null) {
            Log.w(TAG, "handleSuccess called when fragment is not attached");
            return;
        }
        isPaySuccess = true;
        // 取消倒数计时器
        countDownTimer.cancel();
        if (getView() != null) {
            getView().post(() -> {
                showToast(getString(R.string.toast_payment_successful));
                sharedViewModel.onPaymentSuccess();
                Navigation.findNavController(getView()).navigate(R.id.action_processing_to_result);
            });
        }
    }


    /**
     * This cancels the countdown and stops waiting for a barcode or card, and on the view's thread
     * re-enables the confirm button. The view model is told of the failure even when the view is
     * gone.
     */
    private void handleError(String errorMessage) {
        isPaySuccess = false;
        isWaitingForBarcode = false;
        countDownTimer.cancel();
        // With no view, only the view model is told; button, reader mode and toast are left alone.
        if (getView() != null && isAdded()) {
            getView().post(() -> {
                if(binding != null){
                    binding.confirmButton.setEnabled(true); // 重新启用按钮
                }
                disableNfc();
                showToast(errorMessage);
                sharedViewModel.onPaymentFailed();
            });
        } else {
            Log.e(TAG, "handleError called when fragment is not attached: " + errorMessage);
            sharedViewModel.onPaymentFailed();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reader mode is turned off in onPause, so for a contactless payment in progress it is
        // switched back on here.
        if (method != null) {
            if (PaymentMethod.CONTACTLESS.getValue().equals(method.getValue())
                    && sharedViewModel.getPaymentStatus().getValue() == PaymentStatus.PROCESSING) {
                enableNfc();
            } else if (PaymentMethod.BARCODE.getValue().equals(method.getValue())) {
                disableNfc();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        disableNfc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.cancel();
        isCashChecking = false;
        // Drops a pending processInputRunnable, so buffered scanner input is not handled after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
        disableNfc();
        // Resets the status so a later onResume does not turn reader mode back on for a payment
        // that no longer exists.
        sharedViewModel.setPaymentStatus(PaymentStatus.IDLE);
    }

    private void enableNfc() {
        if (mNfcHelper != null) {
            mNfcHelper.enableReaderMode();
        }
    }

    private void disableNfc() {
        if (mNfcHelper != null) {
            mNfcHelper.disableReaderMode();
        }
    }

    @Override
    public void onNfcDiscovered(String hexId) {
        // The card id is only stored and logged; any detected card counts as a successful payment.
        this.cardId = hexId;
        Log.d(TAG, "NFC Card SN Discovered in Fragment: " + cardId);
        handleSuccess();
    }

    @Override
    public void onNfcNotSupported() {
        if (isAdded()) {
            handleError("Device does not support NFC");
        }
    }

    @Override
    public void onNfcDisabled() {
        if (isAdded()) {
            handleError("NFC is disabled in settings");
        }
    }

    /**
     * Reached either from the Enter key or from the DELAY_MILLIS timeout. The buffer is cleared
     * first so the next scan starts empty; empty or whitespace-only input is ignored and waiting
     * continues.
     */
    private void handleInputBuffer() {
        String barcode = inputBuffer.toString().trim();
        inputBuffer.setLength(0);

        if(TextUtils.isEmpty(barcode))
            return;

        Log.d(TAG, "处理 barcode: " + barcode);
        isWaitingForBarcode = false;
        handleSuccess();
    }

    @Override
    public boolean onFragmentKeyEvent(KeyEvent event) {
        // Returning false lets the activity handle the key normally when no barcode is expected.
        if (!isWaitingForBarcode) return false;
        // For other methods, keys are consumed without being acted on.
        if(method != null && !PaymentMethod.BARCODE.getValue().equals(method.getValue())){
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                handleInputBuffer();
                return true;
            }
            // Only letters and digits are buffered; keys with no character give 0, which fails
            // this test and falls through to return false.
            char character = (char) event.getUnicodeChar();
            if (Character.isLetterOrDigit(character)) {
                inputBuffer.append(character);
                // 重置/启动延迟任务，处理输入完成
                handler.removeCallbacks(processInputRunnable);
                // Example: a scanner sends A, B, C a few milliseconds apart; each key reschedules
                // the runnable, which runs 500 ms after C and handles "ABC".
                handler.postDelayed(processInputRunnable, DELAY_MILLIS);
                return true;
            }
        }

        return false;
    }
}
