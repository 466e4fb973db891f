/*
 * Draws a RecyclerView divider under every row except the one at the last adapter position.
 * getItemOffsets reserves divider space for all other rows and none for the last. onDraw paints
 * the divider drawable into the bottom of each remaining row's decorated bounds, spanning the list
 * width minus padding.
 */
package com.telvolia.demo.cashier.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class NoLastDividerItemDecoration extends DividerItemDecoration {
    private final Rect mBounds = new Rect();

    public NoLastDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() == null || getDrawable() == null) {
            return;
        }
        final int childCount = parent.getChildCount();
        // Every attached row but the last adapter item gets a divider line, as getItemOffsets
        // reserves its space.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // With five items, positions 0 to 3 get a divider and position 4 is skipped.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY keeps the line attached to a row while it is animating.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - getDrawable().getIntrinsicHeight();
            getDrawable().setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            getDrawable().draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // This mirrors the skip in onDraw so the last row gets no blank gap. When the adapter is
        // empty, itemCount - 1 is -1, which also matches a view that has no adapter position.
        if (position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
