/*
 * RecyclerView decoration that adds a bottom gap under each item, with a separate gap under the
 * last item. It applies only to a vertical LinearLayoutManager.
 */
package com.brivatia.dynamictoken.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义 底部间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Bottom gap in pixels for every item except the last.
     */
    private final int offsetBottom;
    private final int lastOffsetBottom;


    public SpaceItemDecoration(int bottom, int lastOffsetBottom) {
        offsetBottom = bottom;
        this.lastOffsetBottom = lastOffsetBottom;

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A layout manager that is not vertical, or is null, leaves outRect exactly as super set
        // it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager != null
                && layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            // Example: with 5 items, position 4 gets lastOffsetBottom and positions 0 to 3 get
            // offsetBottom; an item with no adapter position (-1) counts as not last.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = lastOffsetBottom;
            } else {
                outRect.bottom = offsetBottom;
            }

        }

    }

}
