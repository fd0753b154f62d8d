/*
 * Adds space above each row but the first, so gaps fall only between rows.
 */
package com.torveza.base;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space pixels between the rows of a vertical list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and NO_POSITION, which is -1, both fail this test and get no offset.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
