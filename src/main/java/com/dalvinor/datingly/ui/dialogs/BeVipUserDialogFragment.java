/*
 * Shows a fixed notice, in the shared base dialog layout, that a feature is limited to VIP users,
 * with an image, a text line and two controls. onCreateView removes the title and makes the window
 * background transparent. It then sizes the window to 60% of the display height through SetHeight
 * before filling in the views. Both the button and the skip text only dismiss the dialog, so it
 * reports nothing back to its caller. onCreateDialog applies the shared no-title confirm style.
 */
package com.dalvinor.datingly.ui.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class BeVipUserDialogFragment extends DialogFragment {

    private View bgColor;
    private TextView mTitle;
    private ImageView iv;
    private TextView tv;
    private Button btn;
    private TextView tvSkip;

    /**
     * Package-private factory; the dialog takes no arguments, so a plain constructor call is all
     * it needs.
     */
    static BeVipUserDialogFragment newInstance() {
        return new BeVipUserDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With 0.6f on a 2000-pixel-tall display, the window height and the container's minimum
        // height both become 1200 pixels.
        SetHeight.setMinHeightToLayout(view.findViewById(R.id.mLayoutContainer), 0.6f, window, getActivity().getWindowManager());
        bgColor = view.findViewById(R.id.bgColor);
        mTitle = view.findViewById(R.id.mTitle);
        iv = view.findViewById(R.id.iv);
        iv.setImageResource(R.drawable.img_vip);
        tv = view.findViewById(R.id.tvAge);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.only_vip_users_can_send);
        btn = view.findViewById(R.id.btn);
        // Tints the existing background drawable rather than replacing it, so the drawable's shape
        // from the layout is kept.
        bgColor.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGreen_profile_n_dialog)));
        mTitle.setText("Only VIP users");
        btn.setText("Yes");
        btn.setOnClickListener(v -> dismiss());
        tvSkip = view.findViewById(R.id.tvSkip);
        tvSkip.setVisibility(View.VISIBLE);
        tvSkip.setOnClickListener(v -> dismiss());
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }
}
