/*
 * Runs the cashier's main screen and mirrors its checkout state onto a second display. initView
 * creates the view model, connects the broker and wires navigation to the toolbar and drawer. On a
 * later main-thread message it opens a Presentation on a non-default display and then starts
 * observing the view model. Four LiveData observers push receipt items, the formatted total and
 * the NFC area's visibility to that presentation; visibility depends on both payment method and
 * payment status, so each of those observers also reads the other value. Key events go first to
 * the current fragment when it implements OnKeyListener.
 */
package com.telvolia.demo.cashier;

import android.hardware.display.DisplayManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.telvolia.demo.cashier.adapter.ReceiptItemAdapter;
import com.telvolia.demo.cashier.base.BaseActivity;
import com.telvolia.demo.cashier.databinding.ActivityMainBinding;
import com.telvolia.demo.cashier.utils.BrokerHelper;
import com.telvolia.demo.cashier.utils.OnKeyListener;
import com.telvolia.demo.cashier.utils.PaymentMethod;
import com.telvolia.demo.cashier.utils.PaymentStatus;
import com.telvolia.demo.cashier.utils.SharedViewModel;

import java.util.ArrayList;

public class MainActivity extends BaseActivity<ActivityMainBinding> {

    private static final String TAG = "MainActivity";
    /**
     * Stays null when no second display was found or showing it failed, so every use checks for
     * null first.
     */
    private SecondPresentation secondPresentation;
    private SharedViewModel viewModel;
    private NavController navController;
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Created only together with the presentation; the receipt observer feeds it through setData.
     */
    private ReceiptItemAdapter secondaryAdapter;
    private String appTitle;

    @Override
    protected ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Scoped to this activity; every observer in observeData reads from this one instance.
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);
        setSupportActionBar(binding.toolbar);
        initBroker();
        initNavigation();
        // Deferred to a later main-thread message. The observers are added once the second screen
        // exists, so their first values reach it too.
        binding.getRoot().postDelayed(() -> {
            initSecondPresentation();
            observeData();
        }, 0);
    }

    /**
     * initBroker
     * 使用 BrokerHelper 連線，並以裝置序號設定標題
     */
    private void initBroker() {
        // appTitle stays null until onConnected reads the serial. Titles set before that pass a
        // null main title; onConnected then gives the second screen the serial.
        BrokerHelper.getInstance().connect(this, new BrokerHelper.Callback() {
            @Override
            public void onConnected() {
                Log.d(TAG, "Broker connected successfully");
                try {
                    appTitle = BrokerHelper.getInstance().getDeviceSerial();
                    binding.toolbar.setTitle(appTitle);
                    setSecondPresentationTitle(null);
                    Log.d(TAG, "Device Serial: " + appTitle);
                } catch (RemoteException e) {
                    // appTitle stays null on this path.
                    binding.toolbar.setTitle(R.string.title_device_serial_error);
                    Log.e(TAG, "Failed to get device serial from SDK", e);
                }
            }

            @Override
            public void onDisconnected() {
                Log.e(TAG, "Broker disconnected");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Broker connection error: " + error);
            }
        });
    }

    /**
     * initNavigation
     * 使用 fragmentContainer 中的 NavHostFragment 初始化 Navigation
     */
    private void initNavigation() {
        // If the container holds no NavHostFragment, navController stays null.
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragmentContainer);
        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
        }

        // Setup AppBarConfiguration with top level destination
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.checkoutFragment
        ).setOpenableLayout(binding.drawerLayout).build();

        NavigationUI.setupActionBarWithNavController(
                this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(
                binding.navigationView, navController);

        // 設置 destination change listener 以更新 toolbar 標題
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // NavigationUI's listener was added first and sets the toolbar title to the label, so
            // this one runs after it and puts the serial back as the title and the label into the
            // subtitle.
            binding.toolbar.setTitle(appTitle);
            // A "title" navigation argument takes precedence over the label. For example, an
            // argument title of "Refund" becomes both the toolbar subtitle and the second screen's
            // subtitle.
            if (arguments != null && arguments.containsKey("title")) {
                binding.toolbar.setSubtitle(arguments.getString("title"));
                setSecondPresentationTitle(arguments.getString("title"));
            } else {
                binding.toolbar.setSubtitle(destination.getLabel());
                setSecondPresentationTitle(String.valueOf(destination.getLabel()));
            }
            // Reapplied on every change because NavigationUI swaps the navigation icon between the
            // drawer icon and the up arrow.
            binding.toolbar.setNavigationIconTint(getResources().getColor(R.color.white, getTheme()));
        });
    }

    /**
     * initSecondPresentation
     * 在第二螢幕上顯示 購物清單 與 總金額
     */
    private void initSecondPresentation() {
        try {
            Display display = getPresentationDisplay();
            Log.d(TAG, "Selected display: " + (display != null ? display.getDisplayId() : "null"));
            if (display != null) {
                // 建立第二螢幕使用的 adapter
                secondaryAdapter = new ReceiptItemAdapter();
                // The adapter is passed in here, so later setData calls from the receipt observer
                // appear on the second screen.
                secondPresentation = new SecondPresentation(this, display, secondaryAdapter);
                secondPresentation.show();
                setSecondPresentationTitle(getString(R.string.subtitle_checkout));
                Log.d(TAG, "SecondPresentation shown successfully on display: " + display.getDisplayId());
            } else {
                Log.w(TAG, "No valid secondary display found");
            }
        } catch (WindowManager.InvalidDisplayException e) {
            Log.e(TAG, "Invalid Display when showing presentation: " + e.getMessage());
            secondPresentation = null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to show presentation: " + e.getMessage());
            secondPresentation = null;
        }
    }

    /**
     * Without a presentation this does nothing. Otherwise it always pairs the current appTitle
     * with the given subtitle.
     */
    private void setSecondPresentationTitle(String title) {
        if (secondPresentation != null) {
            secondPresentation.updateTitle(appTitle, title);
        }
    }

    /**
     * Available display from the list
     *
     * @return target display
     */
    private Display getPresentationDisplay() {
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);

        // 使用 DISPLAY_CATEGORY_PRESENTATION 過濾 Presentation Display
        Display[] presentationDisplays = displayManager.getDisplays(
                DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        for (Display display : presentationDisplays) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY && display.isValid()) {
                Log.d(TAG, "Found presentation display: " + display.getDisplayId());
                return display;
            }
        }

        // 如果沒有 Presentation category，嘗試取得所有顯示器
        Display[] allDisplays = displayManager.getDisplays();
        for (Display display : allDisplays) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY && display.isValid()) {
                Log.d(TAG, "Found secondary display: " + display.getDisplayId());
                return display;
            }
        }

        Log.w(TAG, "No secondary display available");
        return null;
    }

    /**
     * Observe ViewModel data
     * 觀察購物清單與總金額變化，更新第二螢幕顯示
     */
    private void observeData() {
        // 觀察購物清單變化，更新第二螢幕 RecyclerView
        viewModel.getReceiptItems().observe(this, items -> {
            // A null list is treated as empty, so the isEmpty checks below work.
            if (items == null) {
                items = new ArrayList<>();
            }
            if (secondaryAdapter != null) {
                secondaryAdapter.setData(items);
                // With no items there is nothing to scroll to.
                if (secondPresentation != null && !items.isEmpty()) {
                    secondPresentation.scrollToPositionRecycleView(items);
                }
            }

            PaymentStatus paymentStatus = viewModel.getPaymentStatus().getValue();
            // If the cart is emptied during PROCESSING, the NFC area is hidden. After SUCCESS,
            // visibility is left to the status observer.
            if (secondPresentation != null &&
                    items.isEmpty() &&
                    paymentStatus != PaymentStatus.SUCCESS) {
                secondPresentation.setNFCSensingViewVisible(false);
            }
        });

        // 觀察總金額變化，更新第二螢幕總金額顯示
        viewModel.getFormattedTotalAmount().observe(this, formattedTotal -> {
            if (secondPresentation != null) {
                secondPresentation.updateTotalPrice(formattedTotal);
            }
        });

        // 觀察付款方式變化
        // 只有 CONTACTLESS 才需要 NFC UI
        viewModel.getPaymentMethod().observe(this, paymentMethod -> {
            if (secondPresentation == null) {
                return;
            }

            // Methods are compared by getValue strings, and a null method counts as not
            // contactless.
            boolean isContactless = paymentMethod != null &&
                    PaymentMethod.CONTACTLESS.getValue().equals(paymentMethod.getValue());

            // 依目前付款狀態決定是否顯示 NFC 區塊
            PaymentStatus status = viewModel.getPaymentStatus().getValue();
            // For example, CONTACTLESS with PROCESSING shows the area; CONTACTLESS with IDLE, or
            // CASH with PROCESSING, hides it.
            boolean shouldShowNfc = isContactless && status == PaymentStatus.PROCESSING;
            secondPresentation.setNFCSensingViewVisible(shouldShowNfc);
        });

        // 觀察付款狀態變化，控制 NFC 感應區顯示
        viewModel.getPaymentStatus().observe(this, status -> {
            if (status == null || secondPresentation == null) {
                return;
            }

            // An empty string stands for "no method chosen", so isContactless is false.
            String methodValue = viewModel.getPaymentMethod().getValue() != null
                    ? viewModel.getPaymentMethod().getValue().getValue()
                    : "";
            boolean isContactless = PaymentMethod.CONTACTLESS.getValue().equals(methodValue);

            // PROCESSING with a non-contactless method leaves the current visibility as it is.
            switch (status) {
                case PROCESSING:
                    // 僅 CONTACTLESS 顯示感應區
                    if (isContactless) {
                        secondPresentation.setNFCSensingViewVisible(true);
                        Log.d(TAG, "Payment PROCESSING, NFC area visible");
                    }
                    break;
                case SUCCESS:
                    secondPresentation.setNFCSensingViewVisible(false);
                    Log.d(TAG, "Payment SUCCESS, NFC area hidden");
                    break;
                case FAILED:
                    secondPresentation.setNFCSensingViewVisible(false);
                    Log.d(TAG, "Payment FAILED, NFC area hidden");
                    break;
                case IDLE:
                    secondPresentation.setNFCSensingViewVisible(false);
                    Log.d(TAG, "Payment CANCEL, NFC area hidden");
                    break;
                default:
                    // Reached only by statuses other than the four above. The area shows only when
                    // the method is contactless and the cart is non-empty.
                    boolean hasItems = viewModel.getReceiptItems().getValue() != null &&
                            !viewModel.getReceiptItems().getValue().isEmpty();
                    // 有商品且為 CONTACTLESS 才顯示感應區
                    if (isContactless && hasItems) {
                        secondPresentation.setNFCSensingViewVisible(true);
                        Log.d(TAG, "Payment IDLE with items, NFC area visible");
                    } else {
                        secondPresentation.setNFCSensingViewVisible(false);
                        Log.d(TAG, "Payment IDLE, NFC area hidden");
                    }
                    break;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // At the top-level destination navigateUp opens the drawer. When NavigationUI handles
        // nothing, the default up behaviour runs.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration) ||
                super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the broker connection that initBroker opened. Dismissing the presentation
        // removes its window from the second display.
        BrokerHelper.getInstance().disconnect(this);
        if (secondPresentation != null) {
            secondPresentation.dismiss();
            secondPresentation = null;
        }
    }

    /**
     * dispatchKeyEvent - 擷取硬體按鈕 / keyboard 事件
     * 並轉交給當前 Fragment 處理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A fragment implementing OnKeyListener receives every key event, both down and up. A key
        // it handled ends here; any other goes on to ENTER swallowing and default dispatch.
        Fragment navHostFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        
        if (navHostFragment != null) {
            // The NavHostFragment's primary navigation fragment is the fragment of the current
            // destination.
            Fragment currentFragment = navHostFragment.getChildFragmentManager()
                    .getPrimaryNavigationFragment();
            
            if (currentFragment instanceof OnKeyListener
                    && ((OnKeyListener) currentFragment).onFragmentKeyEvent(event)) {
                // 當前 Fragment 已處理按鍵
                return true;
            }
        }

        // 攔截 ENTER 鍵按下事件
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only ENTER presses are swallowed; an ENTER release still reaches
            // super.dispatchKeyEvent.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true; // 消耗 ENTER 事件
            }
        }

        // 其餘事件由 Activity 依系統預設分發
        return super.dispatchKeyEvent(event);
    }
}
