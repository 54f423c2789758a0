/*
 * Tells the user they are a VIP member, filling dialog_fragment_base with a green tint, a VIP
 * image, a congratulation title, an expiration label and a renewal button. The shared layout's
 * name and age views are reused as the expiration-date pair. The host creates it with newInstance,
 * sets an OnClickVipMemDialog and then shows it, and the renewal button reports to that listener.
 * Because onCreate dismisses any instance that has no listener, the listener must be set before
 * the fragment is added.
 */
package com.dalvinor.datingly.ui.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class VipMemberDialogFragment extends DialogFragment{
    private View bgColor;
    private TextView mTitle,tvExpirationDate, mExpirationDate;
    private ImageView iv;
    private Button btn;
    private OnClickVipMemDialog onClickVipMemDialog;

    /**
     * Package-private factory with no arguments; the listener is attached afterwards through
     * setOnClickVipMemDialog.
     */
    static VipMemberDialogFragment newInstance() {
        VipMemberDialogFragment instance = new VipMemberDialogFragment();
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy restored by the system has no listener; the host shows a new one.
        if (onClickVipMemDialog == null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ConstraintLayout bgLayout = view.findViewById(R.id.mLayoutContainer);
        // Passes 0.6 to SetHeight, where the other dialogs based on this layout pass 0.7.
        SetHeight.setMinHeightToLayout(bgLayout,0.6f, window, getActivity().getWindowManager());
        bgColor = view.findViewById(R.id.bgColor);
        mTitle = view.findViewById(R.id.mTitle);
        iv = view.findViewById(R.id.iv);
        iv.setImageResource(R.drawable.img_vip);
        btn = view.findViewById(R.id.btn);
        // The shared layout's tvName and tvAge views serve as the expiration views and are
        // switched on here.
        mExpirationDate = view.findViewById(R.id.tvName);
        mExpirationDate.setVisibility(View.VISIBLE);
        tvExpirationDate = view.findViewById(R.id.tvAge);
        tvExpirationDate.setVisibility(View.VISIBLE);

        // Tints the existing background instead of replacing it with a plain color as the other
        // dialogs do, so the view's drawable shape is kept.
        bgColor.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGreen_profile_n_dialog)));
        mTitle.setText(R.string.congratulations_vip_);
        tvExpirationDate.setText("April 31, 2019");
        btn.setText(R.string.renewal);

        // Renewal goes to the host listener, which onCreate has already required to be non-null.
        btn.setOnClickListener(v -> {
            onClickVipMemDialog.onClickBtn();
        });
        return view;
    }

    public void setOnClickVipMemDialog(OnClickVipMemDialog onClickVipMemDialog){
        this.onClickVipMemDialog = onClickVipMemDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    public interface OnClickVipMemDialog{
         void onClickBtn();
    }
}
