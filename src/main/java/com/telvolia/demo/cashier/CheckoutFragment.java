/*
 * Checkout screen that shows the cart as a three-column grid and a running receipt list, both fed
 * from the shared view model's LiveData. Cart totals are computed on a worker thread. Key events
 * passed to onFragmentKeyEvent are gathered into a buffer until Enter or a 500 ms pause. The
 * buffered code is then looked up as a product EPC, and the product is either added to the cart or
 * has its quantity raised. When the view is set up, it registers a receiver for USB permission and
 * detach broadcasts and connects each attached printer-class USB device. Each connected printer is
 * handed to PrinterUtils. The checkout button moves on only when the last computed total is
 * nonzero.
 */
package com.telvolia.demo.cashier;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telvolia.demo.cashier.adapter.CartItemAdapter;
import com.telvolia.demo.cashier.adapter.ReceiptItemAdapter;
import com.telvolia.demo.cashier.base.BaseFragment;
import com.telvolia.demo.cashier.databinding.FragmentCheckoutBinding;
import com.telvolia.demo.cashier.model.CartItem;
import com.telvolia.demo.cashier.model.Product;
import com.telvolia.demo.cashier.model.ReceiptItem;
import com.telvolia.demo.cashier.utils.GridSpacingItemDecoration;
import com.telvolia.demo.cashier.utils.NoLastDividerItemDecoration;
import com.telvolia.demo.cashier.utils.OnKeyListener;
import com.telvolia.demo.cashier.utils.PrinterUtils;
import com.allavio.esc.PrinterHelper;
import com.allavio.esc.printer.Printer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckoutFragment extends BaseFragment<FragmentCheckoutBinding> implements OnKeyListener {

  private static final String TAG = "CheckoutFragment";

  /**
   * Quiet time after the last character before the buffer is processed, so a code typed without a
   * trailing Enter is still handled.
   */
  private static final long DELAY_MILLIS = 500;

  /**
   * Used both for the permission PendingIntent and for the receiver's filter, so the two must stay
   * identical.
   */
  private static final String ACTION_USB_PERMISSION = "com.telvolia.demo.cashier.USB_PERMISSION";

  /**
   * Holds characters across key events. Key dispatch and the delayed runnable both run on the main
   * looper, so it is only touched on one thread.
   */
  private final StringBuilder inputBuffer = new StringBuilder();
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Kept as one instance so that removeCallbacks cancels exactly the pending flush each time a new
   * key arrives.
   */
  private final Runnable processInputRunnable = this::handleInputBuffer;
  
  private PendingIntent mPermissionIntent;
  private UsbManager mUsbManager;
  /**
   * Last USB device seen by connectUSB or by the receiver.
   */
  private UsbDevice device;

  private CartItemAdapter cartItemAdapter;
  private ReceiptItemAdapter receiptItemAdapter;

  /**
   * Written only on the UI thread, by the newest total computation. The checkout click reads it.
   */
  private double total;
  /** Numbers each total computation, so that only the newest one is shown. */
  private int totalRequest;


  @Override
  protected FragmentCheckoutBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
    return FragmentCheckoutBinding.inflate(inflater, container, false);
  }

  @Override
  protected void initView() {
    cartItemAdapter = new CartItemAdapter();
    int spacing = getResources().getDimensionPixelSize(R.dimen.item_cart_spacing);
    binding.cartRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    // Adds the spacing decoration only when none is present, so calling initView again on the same
    // list does not stack spacing.
    if (binding.cartRecycleView.getItemDecorationCount() == 0) {
      binding.cartRecycleView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
    }
    binding.cartRecycleView.setAdapter(cartItemAdapter);

    sharedViewModel.initCart(App.getInstance().getProductList());

    // Each cart change refreshes the grid and starts a new total computation, which in turn pushes
    // the receipt lines.
    sharedViewModel.getCartItems().observe(getViewLifecycleOwner(), cartItems -> {
      cartItemAdapter.setData(cartItems);
      calculateAndUpdateTotal(cartItems);
    });

    receiptItemAdapter = new ReceiptItemAdapter();
    binding.receiptRecycleview.setLayoutManager(new LinearLayoutManager(getContext()));
    NoLastDividerItemDecoration dividerItemDecoration = new NoLastDividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL);
    Drawable customDivider = ContextCompat.getDrawable(requireContext(), R.drawable.custom_divider);
    if (customDivider != null) {
      dividerItemDecoration.setDrawable(customDivider);
    }
    binding.receiptRecycleview.addItemDecoration(dividerItemDecoration);
    binding.receiptRecycleview.setAdapter(receiptItemAdapter);
    sharedViewModel.getReceiptItems().observe(getViewLifecycleOwner(), receiptItems -> {
      receiptItemAdapter.setData(receiptItems);
      binding.receiptRecycleview.scrollToPosition(receiptItems.size() - 1);
    });


    // The receiver and permission intent must exist before connectUSB, because it only asks for
    // permission when mPermissionIntent is non-null.
    registerReceiver();
    connectUSB();
  }

  private void registerReceiver() {
    Intent intent = new Intent();
    intent.setAction(ACTION_USB_PERMISSION);
    intent.setPackage(App.getInstance().getPackageName());
    // The intent is mutable so the system can attach the device and permission-granted extras that
    // the receiver reads.
    int flags = PendingIntent.FLAG_MUTABLE;
    // Created against the application context, so it outlives this view. The receiver is
    // unregistered in onDestroyView.
    mPermissionIntent = PendingIntent.getBroadcast(App.getInstance(), 0, intent, flags);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ACTION_USB_PERMISSION);
    intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      App.getInstance().registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      App.getInstance().registerReceiver(usbReceiver, intentFilter);
    }
  }

  private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);
        // Answer to the permission dialog: granted connects the printer, while denied shows a
        // toast and leaves the screen through a back press.
        if (ACTION_USB_PERMISSION.equals(action)) {
          synchronized (this) {
            device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
              connectPrinter(device);
            } else {
              showToast(getString(R.string.toast_permission_denied));
              requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
          }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
          showToast(getString(R.string.toast_usb_device_detached));
          device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
          // Every printer whose tag equals the detached device's name is closed and dropped.
          // Removing through the iterator is what allows entries to be dropped during the walk.
          if (device != null) {
            for (int j = 0; j < device.getInterfaceCount(); j++) {
              // Only devices with a USB printer-class interface are considered.
              if (device.getInterface(j).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                Iterator<Printer> iterator = PrinterUtils.getPrinters().iterator();
                while (iterator.hasNext()) {
                  Printer printer = iterator.next();
                  if (printer.getPrinterTAG().equals(device.getDeviceName())) {
                    printer.closeOperator();
                    iterator.remove();
                  }
                }
              }
            }
          }
        }
      } catch (Exception e) {
        // Any exception is logged and dropped, such as getString or requireActivity being called
        // while the fragment is detached.
        Log.e(TAG, " --> mUsbReceiver " + e.getMessage());
      }
    }
  };

  private void connectUSB() {
    mUsbManager = (UsbManager) App.getInstance().getSystemService(Context.USB_SERVICE);
    // Checks every attached device, and acts once per printer-class interface. A device with two
    // such interfaces therefore gets two connect or permission calls.
    for (UsbDevice device : mUsbManager.getDeviceList().values()) {
      this.device = device;
      for (int j = 0; j < device.getInterfaceCount(); j++) {
        if (device.getInterface(j).getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
          continue;
        }
        if (mPermissionIntent != null) {
          Log.d(TAG, "vendorID--" + device.getVendorId() + "ProductId--" + device.getProductId());
          // Devices that already have permission connect at once. Others get a system dialog whose
          // answer arrives as ACTION_USB_PERMISSION in usbReceiver.
          if (mUsbManager.hasPermission(this.device)) {
            connectPrinter(this.device);
          } else {
            mUsbManager.requestPermission(this.device, mPermissionIntent);
          }
        }
      }
    }
  }

  private void connectPrinter(UsbDevice usbDevice) {
    Printer printer = PrinterHelper.connectUSB(usbDevice);
    // A null result from the helper is treated as a failed connection, and nothing is recorded.
    if (printer == null) {
      showToast(getString(R.string.toast_connect_error));
    } else {
      PrinterUtils.addPrinter(printer);
      showToast(getString(R.string.toast_connect_success));
    }
  }

  @Override
  protected void initListener() {
    binding.clearCart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sharedViewModel.clearOrder();
      }
    });

    cartItemAdapter.setOnQuantityChangeListener(new CartItemAdapter.OnQuantityChangeListener() {
      @Override
      public void onQuantityChanged() {
        // Adapter quantity edits recompute from the adapter's current data, without going through
        // the LiveData observer.
        calculateAndUpdateTotal(cartItemAdapter.getData());
      }
    });

    binding.checkout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // An exact zero comes from an empty cart, from all quantities being zero, or from no
        // computation having finished yet.
        if (total == 0) {
          showToast(getString(R.string.toast_please_select_at_least_one_item));
        } else {
          Navigation.findNavController(view).navigate(R.id.action_checkout_to_method);
        }
      }
    });

  }


  private void calculateAndUpdateTotal(List<CartItem> cart) {
    // The quantities are copied here, on the main thread that changes them, and summed off it; the
    // newest sum updates the field, the label (while the view exists) and the receipt lines back
    // on the UI thread. For example, 2 × 3.50 plus 1 × 1.25 gives 8.25.
    List<CartItem> items = new ArrayList<>();
    if (cart != null) {
      for (CartItem item : cart) {
        items.add(new CartItem(item.getProduct(), item.getQuantity()));
      }
    }
    // For example, two quick changes get requests 1 and 2. If the first result is posted after the
    // second, it is dropped because totalRequest is already 2.
    int request = ++totalRequest;
    new Thread(() -> {
      double total = 0;
      List<ReceiptItem> receiptItems = new ArrayList<>();
      for (CartItem item : items) {
        // Lines with zero quantity are left out of both the sum and the receipt.
        if (item.getQuantity() != 0) {
          double itemTotal = item.getProduct().getPrice() * item.getQuantity();
          total += itemTotal;
          receiptItems.add(new ReceiptItem(item.getProduct().getName(), item.getQuantity(), item.getProduct().getPrice(), item.getSubTotalPrice()));
        }
      }
      double finalTotal = total;
      new Handler(Looper.getMainLooper()).post(() -> {
        if (request != totalRequest) {
          return;
        }
        this.total = finalTotal;
        if (binding != null) {
          binding.totalPrice.setText(String.format("%.2f", finalTotal));
        }
        sharedViewModel.setReceiptItems(receiptItems);
      });
    }).start();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in initView. Removing the callbacks also cancels a pending
    // buffer flush, so it cannot run after the view is gone.
    App.getInstance().unregisterReceiver(this.usbReceiver);
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public boolean onFragmentKeyEvent(KeyEvent event) {
    // 只处理按键按下
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // 处理Enter 键 (Keycode 66)
      if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        // Enter leaves any pending flush scheduled. When that flush fires, the buffer is already
        // empty and it returns early.
        handleInputBuffer();
        return true;
      }
      // 处理数字和字符按键
      char pressedKey = (char) event.getUnicodeChar();
      if (Character.isLetterOrDigit(pressedKey)) {
        inputBuffer.append(pressedKey);
        // 重置定时器
        handler.removeCallbacks(processInputRunnable);
        // 延迟 DELAY_MILLIS 毫秒后处理缓冲区
        handler.postDelayed(processInputRunnable, DELAY_MILLIS);
        return true;
      }
    }
    // 未处理的按键事件
    return false;
  }

  private void handleInputBuffer() {
    // 获取缓冲区内容并清空
    String barcode = inputBuffer.toString().trim();
    inputBuffer.setLength(0); // 清空 StringBuilder
    // A buffer holding only whitespace trims to empty and is ignored.
    if (TextUtils.isEmpty(barcode)) {
      return;
    }
    Log.d(TAG, "处理 barcode: " + barcode);
    // The lookup runs off the main thread, and both outcomes are posted back to the UI thread; the
    // toast only while the fragment is still attached.
    new Thread(() -> {
      // Reads the shared catalogue list from this worker thread.
      Product product = App.getInstance().findProductByEpc(barcode);
      if (product == null) {
        Log.w(TAG, "Product not found for EPC: " + barcode);
        new Handler(Looper.getMainLooper()).post(() -> {
          if (isAdded()) {
            showToast(getString(R.string.toast_canot_find_product) + barcode);
          }
        });
        return;
      }
      new Handler(Looper.getMainLooper()).post(() -> addProductToCart(product));
    }).start();
  }

  /**
   * Finds a cart line by matching EPC. An existing line is increased in place; otherwise a new
   * line with quantity 1 is appended. For example, scanning the same code twice first adds the
   * product and then raises it to 2. The list is then handed back to the view model.
   */
  private void addProductToCart(Product product) {
    // 获取当前购物车列表
    List<CartItem> cartItems = sharedViewModel.getCartItems().getValue();
    if (cartItems == null) {
      // With no cart value yet, a fresh list is started, so the first scan still produces a
      // one-item cart.
      cartItems = new ArrayList<>();
    }
    boolean found = false;
    for (CartItem item : cartItems) {
      if (item.getProduct().getEpc().equals(product.getEpc())) {
        item.increase();
        found = true;
        break;
      }
    }
    if (!found) {
      cartItems.add(new CartItem(product, 1));
    }
    sharedViewModel.setCartItems(cartItems);
  }
}
