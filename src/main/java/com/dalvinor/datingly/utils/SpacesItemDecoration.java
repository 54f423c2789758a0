/*
 * RecyclerView decoration that sets all four offsets to zero for every item except layout
 * positions 1, 4 and 7.
 */
package com.dalvinor.datingly.utils;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    public int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean isGroup = false;
        int position = parent.getChildLayoutPosition(view);
        // For example, position 4 keeps the outRect it was passed unchanged, while positions 0, 2
        // and 8 get top, bottom, left and right set to 0.
        if(position == 1 || position == 4 || position == 7) isGroup = true;

        if (!isGroup){
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
        }

    }

}
