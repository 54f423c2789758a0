package com.dalvinor.datingly.ui.dialogs;

import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class SetHeight {

    public static void setMinHeightToLayout(ConstraintLayout layout, float percenOfHeight, Window window, WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current attributes first, so that only the height changes when they are set
        // back.
        params.copyFrom(window.getAttributes());
        // The product is truncated to an int; 0.5f of 1920 gives 960, and the same value becomes
        // the layout's minimum height.
        params.height = (int) (height * percenOfHeight);
        window.setAttributes(params);
        layout.setMinHeight(params.height);
    }
}
