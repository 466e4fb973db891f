/*
 * Holds one checkout's state for the screens that share this ViewModel: cart lines, receipt lines,
 * their total, the chosen payment method and the payment status. The cart and receipt lists are
 * separate, and only setReceiptItems recomputes the total, so the total changes only when the
 * receipt list is set. clearOrder resets everything for the next sale. All writes use setValue,
 * which LiveData requires on the main thread.
 */
package com.telvolia.demo.cashier.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.telvolia.demo.cashier.model.CartItem;
import com.telvolia.demo.cashier.model.Product;
import com.telvolia.demo.cashier.model.ReceiptItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class SharedViewModel extends ViewModel {
    // 購物車商品清單
    private final MutableLiveData<List<CartItem>> cartItems = new MutableLiveData<>(new ArrayList<>());
    // 結帳品項清單
    private final MutableLiveData<List<ReceiptItem>> receiptItems = new MutableLiveData<>(new ArrayList<>());

    // 總金額，結帳品項小計加總
    private final MutableLiveData<Double> totalAmount = new MutableLiveData<>(0.0);

    // 付款方式
    private final MutableLiveData<PaymentMethod> paymentMethod = new MutableLiveData<>(null);

    // 付款狀態（Idle / Processing / Success / Failed）
    private final MutableLiveData<PaymentStatus> paymentStatus = new MutableLiveData<>(PaymentStatus.IDLE);


    // 以商品清單初始化購物車，數量預設為 0；購物車已有品項時不處理
    public void initCart(List<Product> products) {
        // A null or empty cart is filled with each product at quantity 0. A cart that already has
        // items, even all at 0, is left alone, so calling this again on re-entry keeps earlier
        // quantities.
        if (cartItems.getValue() != null && !cartItems.getValue().isEmpty()) return;
        List<CartItem> list = new ArrayList<>();
        for (Product p : products) list.add(new CartItem(p, 0));
        cartItems.setValue(list);
    }

    public LiveData<List<CartItem>> getCartItems() {
        return cartItems;
    }

    /**
     * 以指定品項清單設定購物車，傳入 null 時改為空清單
     */
    public void setCartItems(List<CartItem> items) {
        // The list is stored as given, not copied, so later edits by the caller change the cart
        // without notifying observers until refreshCart.
        List<CartItem> newList = (items != null) ? items : new ArrayList<>();
        cartItems.setValue(newList);
    }

    /**
     * 強制通知觀察者，使單一 CartItem 的數量異動反映在 UI
     * 不重建 List，僅重新觸發 LiveData
     */
    public void refreshCart() {
        cartItems.setValue(cartItems.getValue());
    }

    public LiveData<List<ReceiptItem>> getReceiptItems() {
        return receiptItems;
    }

    /**
     * 設定結帳品項清單並重新計算總金額
     */
    public void setReceiptItems(List<ReceiptItem> items) {
        if (items == null) items = new ArrayList<>();

        // Receipts are published before the total, so an observer of receiptItems that reads
        // totalAmount during its callback still sees the old total.
        receiptItems.setValue(items);

        // 依 receiptItems 重新計算並更新 totalAmount
        double total = 0.0;
        for (ReceiptItem item : items) {
            // Example: subtotals 3.5 and 2.25 give 5.75; an empty or null list gives 0.0.
            total += item.getSubtotal();
        }
        totalAmount.setValue(total);
    }

    public LiveData<PaymentMethod> getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * 設定當前的付款方式
     */
    public void setPaymentMethod(PaymentMethod method) {
        paymentMethod.setValue(method);
    }

    public LiveData<Double> getTotalAmount() {
        return totalAmount;
    }

    public LiveData<String> getFormattedTotalAmount() {
        // Each call returns a new mapped LiveData that updates only while it has an observer; 5.0
        // maps to "5.00".
        return Transformations.map(totalAmount, (Function1<Double, String>) amount -> {
            if (amount == null) return "0.00";
            return String.format("%.2f", amount); // 將金額格式化為兩位小數
        });
    }


    // --- 付款流程：狀態與結果 ---

    /**
     * 取得當前付款狀態
     */
    public LiveData<PaymentStatus> getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * 設定目前付款狀態
     */
    public void setPaymentStatus(PaymentStatus status) {
        paymentStatus.setValue(status);
    }

    /**
     * 付款成功：進入 SUCCESS
     */
    public void onPaymentSuccess() {
        paymentStatus.setValue(PaymentStatus.SUCCESS);
    }

    /**
     * 付款失敗：進入 FAILED
     */
    public void onPaymentFailed() {
        paymentStatus.setValue(PaymentStatus.FAILED);
    }

    /**
     * 將狀態重置為 IDLE
     */
    public void resetPaymentStatus() {
        paymentStatus.setValue(PaymentStatus.IDLE);
    }

    /**
     * 清空所有訂單相關資料，準備開始新交易：
     * - cartItems：逐一 reset() 後重新通知觀察者
     * - totalAmount：歸零
     * - paymentMethod：清空
     * - paymentStatus：重置為 IDLE
     * - receiptItems：清空
     */
    public void clearOrder() {
        List<CartItem> items = cartItems.getValue();

        if (items != null) {
            for (CartItem item : items) {
                // Items are reset in place and the same list is published again, so the cart keeps
                // its products while receiptItems is emptied last.
                item.reset();
            }
            cartItems.setValue(items);
        }

        totalAmount.setValue(0.0);
        paymentMethod.setValue(null);
        paymentStatus.setValue(PaymentStatus.IDLE);
        receiptItems.setValue(new ArrayList<>());
    }
}
