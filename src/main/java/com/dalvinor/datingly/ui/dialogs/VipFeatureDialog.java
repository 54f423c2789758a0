/*
 * Offers a VIP purchase in a titleless dialog; an instance made through newInstance cannot be
 * cancelled by back press or outside touch. The buy text always reports to
 * OnClickBuyVip.onClickBuyVip. The close text is shown only when canDismiss is true, and it then
 * hands this dialog to onClickCloseDialog so the host can dismiss it. canDismiss and the listener
 * must be set before onCreateView runs, because the view reads them once while it is built.
 */
package com.dalvinor.datingly.ui.dialogs;

import android.app.Dialog;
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
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class VipFeatureDialog extends DialogFragment {

    private TextView mShowUserProfile, mBuyVip, mClose;
    private OnClickBuyVip onClickBuyVip;
    /**
     * Read only in onCreateView; false removes the close control entirely.
     */
    private boolean canDismiss;

    public VipFeatureDialog(){ }
    public VipFeatureDialog setOnClickBuyVip(OnClickBuyVip onClickBuyVip){
        this.onClickBuyVip = onClickBuyVip;

        return this;
    }
    public VipFeatureDialog setCanDismiss(boolean canDismiss){
        this.canDismiss = canDismiss;
        return this;
    }

    /**
     * Sets canDismiss and turns off cancelling by back press or outside touch, so closing depends
     * on the close text or the host.
     */
    public static VipFeatureDialog newInstance(boolean canDismiss){
        VipFeatureDialog instance = new VipFeatureDialog();
        instance.setCanDismiss(canDismiss);
        instance.setCancelable(false);
        return instance;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_vip_feature, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mBuyVip = view.findViewById(R.id.mBuyVip);
        mShowUserProfile = view.findViewById(R.id.mShowProfile);
        // The shared layout's profile link has no role in this dialog and is always hidden.
        mShowUserProfile.setVisibility(View.GONE);
        mClose = view.findViewById(R.id.mClose);
        // Made visible first and hidden again when canDismiss is false, so both cases set the
        // visibility explicitly.
        mClose.setVisibility(View.VISIBLE);
        if(canDismiss) mClose.setOnClickListener(v -> onClickBuyVip.onClickCloseDialog(this));
        else mClose.setVisibility(View.GONE);

        mBuyVip.setOnClickListener(v -> onClickBuyVip.onClickBuyVip());
        return view;
    }

   public interface OnClickBuyVip {
       void onClickBuyVip();
       void onClickCloseDialog(VipFeatureDialog vipFeatureDialog);
    }
}
