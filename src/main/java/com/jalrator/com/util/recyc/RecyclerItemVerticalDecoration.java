/*
 * Puts a fixed pixel gap under each item except the last, by setting the bottom offset
 * RecyclerView asks for for each child.
 */
package com.jalrator.com.util.recyc;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A gap of the given dp below each row but the last. */
public class RecyclerItemVerticalDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public RecyclerItemVerticalDecoration(Context context, int dp) {
        // Converts dp to pixels, rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
        // 0.5, which is 28 px.
        space = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has position -1, which is below the last index, so it also gets the
        // gap.
        outRect.bottom = position < state.getItemCount() - 1 ? space : 0;
    }
}
