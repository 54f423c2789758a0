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

public class CameraAccessDialogFragment  extends DialogFragment {

    private View bgColor;
    private TextView mTitle;
    private ImageView iv;
    private TextView tv;
    private Button btn;
    private TextView tvSkip;

    static CameraAccessDialogFragment newInstance() {
        return new CameraAccessDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bgColor = view.findViewById(R.id.bgColor);
        mTitle = view.findViewById(R.id.mTitle);
        iv = view.findViewById(R.id.iv);
        btn = view.findViewById(R.id.btn);
        tvSkip = view.findViewById(R.id.tvSkip);
        tvSkip.setVisibility(View.VISIBLE);
        tv = view.findViewById(R.id.tv);
        tv.setVisibility(View.VISIBLE);
        bgColor.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGreen_profile_n_dialog)));
        mTitle.setText(getResources().getString(R.string.camera_access));
        iv.setImageResource(R.drawable.img_camera);
        tv.setText(getResources().getString(R.string.please_allow_access_to_your_cam));
        btn.setText(getResources().getString(R.string.allow_access));
        // The listener field is read only when a tap happens, so it may be set after onCreateView
        // but must be set before the first tap on either view.
        btn.setOnClickListener(v -> onClickCameraAccessDialog.onClickBtn());
        tvSkip.setOnClickListener(v -> onClickCameraAccessDialog.onClickSkip());
        // With 0.7f on an 1800-pixel-tall display, the window height and the container's minimum
        // height both become 1260 pixels.
        SetHeight.setMinHeightToLayout(view.findViewById(R.id.mLayoutContainer),
                0.7f, getDialog().getWindow(), getActivity().getWindowManager());
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    private OnClickCameraAccessDialog onClickCameraAccessDialog;

    /**
     * Callback pair for the two choices; neither method receives the dialog, so the host keeps its
     * own reference when it needs to dismiss it.
     */
    public interface OnClickCameraAccessDialog {
        void onClickBtn();

        void onClickSkip();
    }

    public void setOnClickCameraAccessDialog(OnClickCameraAccessDialog onClick) {
        this.onClickCameraAccessDialog = onClick;
    }
}
