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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class EnableNotificationsDialogFragment extends DialogFragment {

    private View bgColor;
    private TextView mTitle;
    private ImageView iv;
    private TextView tv;
    private Button btn;
    private TextView tvSkip;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With 0.7f on a 2400-pixel-tall display, the window height and the container's minimum
        // height are both 1680 pixels.
        SetHeight.setMinHeightToLayout(view.findViewById(R.id.mLayoutContainer), 0.7f, window, getActivity().getWindowManager());
        bgColor = view.findViewById(R.id.bgColor);
        mTitle = view.findViewById(R.id.mTitle);
        iv = view.findViewById(R.id.iv);
        tv = view.findViewById(R.id.tv);
        tv.setVisibility(View.VISIBLE);
        btn = view.findViewById(R.id.btn);
        tvSkip = view.findViewById(R.id.tvSkip);
        tvSkip.setVisibility(View.VISIBLE);
        bgColor.setBackgroundColor(getResources().getColor(R.color.colorPink_stumble_n_dialog_button));
        mTitle.setText(R.string.enable_push_not);
        tv.setText(R.string.enable_push_notif_text);
        btn.setText(R.string.enable);
        // The listener field is read when the tap happens, so setting it at any time before the
        // first tap is enough.
        btn.setOnClickListener(v -> onClickEnableNotificationsDialog.onClickBtn());
        return view;
    }

    private OnClickEnableNotificationsDialog onClickEnableNotificationsDialog;

    public void setOnClickEnableNotificationsDialog(OnClickEnableNotificationsDialog onClickEnableNotificationsDialog) {
        this.onClickEnableNotificationsDialog = onClickEnableNotificationsDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Its one method takes no arguments, so the host keeps the dialog reference if it needs to
     * close it.
     */
    public interface OnClickEnableNotificationsDialog {
        void onClickBtn();
    }
}
