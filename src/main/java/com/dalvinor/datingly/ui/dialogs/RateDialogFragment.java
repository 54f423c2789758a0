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

import com.dalvinor.datingly.R;

public class RateDialogFragment extends DialogFragment {

    private OnClickRateDialog onClickRateDialog;

    public void setOnClickRateDialog(OnClickRateDialog onClickRateDialog) {
        this.onClickRateDialog = onClickRateDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has no listener, so it is closed.
        if (onClickRateDialog == null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_rate_us, container, false);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A 1600-pixel-tall display gives 960 pixels for both the window height and the
        // container's minimum height.
        SetHeight.setMinHeightToLayout(view.findViewById(R.id.mLayoutContainer), 0.6f, window, getActivity().getWindowManager());

        // The listener must be set before either view is tapped; a dialog without one closes in
        // onCreate.
        view.findViewById(R.id.btn).setOnClickListener(v -> onClickRateDialog.onClickBtn());
        view.findViewById(R.id.tvSkip).setOnClickListener(v -> onClickRateDialog.onClickSkip());

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Neither callback receives the dialog, so the host keeps its own reference when it needs to
     * dismiss it.
     */
    public interface OnClickRateDialog {
        void onClickBtn();
        void onClickSkip();
    }
}
