/*
 * Shows a receipt on a secondary display. It has a toolbar with a title and subtitle, a list of
 * receipt items, a total price, and an NFC sensing view with a mask over it. The view binding
 * exists only after onCreate inflates the layout. Until then, every public update method returns
 * without doing anything. The caller supplies the list's adapter, and once the presentation is
 * showing, the caller drives all of its content through these methods.
 */
package com.telvolia.demo.cashier;

import android.app.Presentation;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telvolia.demo.cashier.adapter.ReceiptItemAdapter;
import com.telvolia.demo.cashier.databinding.PresentationReceiptBinding;
import com.telvolia.demo.cashier.model.ReceiptItem;
import com.telvolia.demo.cashier.utils.NoLastDividerItemDecoration;

import java.util.List;
import java.util.Optional;

public class SecondPresentation extends Presentation {
    private PresentationReceiptBinding binding;
    /**
     * The adapter comes from the caller and the same instance is kept, so items the caller changes
     * through it appear on this display.
     */
    private final ReceiptItemAdapter receiptItemAdapter;

    public SecondPresentation(Context context, Display display, ReceiptItemAdapter receiptItemAdapter) {
        // Applies the app's Theme_CashierDemo style to the presentation window.
        super(context, display, R.style.Theme_CashierDemo);
        this.receiptItemAdapter = receiptItemAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PresentationReceiptBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());

        initView();
    }

    private void initView() {
        binding.recycleview.setLayoutManager(new LinearLayoutManager(getContext()));

        NoLastDividerItemDecoration itemDecoration = new NoLastDividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.custom_divider);
        // If the drawable resolves to null, setDrawable is skipped and the decoration is left as
        // it was constructed.
        Optional.ofNullable(divider).ifPresent(itemDecoration::setDrawable);

        binding.recycleview.addItemDecoration(itemDecoration);
        binding.recycleview.setAdapter(receiptItemAdapter);

        // Both overlay views start hidden, and setNFCSensingViewVisible always shows or hides them
        // together.
        binding.nfcSensingView.setVisibility(View.GONE);
        binding.maskView.setVisibility(View.GONE);
    }

    public void updateTotalPrice(String totalPrice) {
        if (binding == null) {
            return;
        }

        binding.totalPrice.setText(totalPrice);
    }

    public void setNFCSensingViewVisible(boolean isVisible) {
        if (binding == null) {
            return;
        }

        if (isVisible) {
            binding.maskView.setVisibility(View.VISIBLE);
            binding.nfcSensingView.setVisibility(View.VISIBLE);
        } else {
            binding.maskView.setVisibility(View.GONE);
            binding.nfcSensingView.setVisibility(View.GONE);
        }
    }

    public void updateTitle(String title, String subtitle) {
        if (binding == null) {
            return;
        }

        // A null title or subtitle leaves the current text in place, so either one can be changed
        // on its own.
        Optional.ofNullable(title).ifPresent(binding.presentationToolbar::setTitle);
        Optional.ofNullable(subtitle).ifPresent(binding.presentationToolbar::setSubtitle);
    }

    public void scrollToPositionRecycleView(List<ReceiptItem> receiptItems) {
        if (binding == null) {
            return;
        }

        // The target index comes from the passed list, not from the adapter. For example, a list
        // of 5 items scrolls to position 4.
        binding.recycleview.scrollToPosition(receiptItems.size() - 1);
    }
}
