/*
 * Displays upload progress as a bar and a percentage text in a dialog that back press and outside
 * touch cannot close. The host creates it, sets an OnUploadDialog, shows it, then calls
 * setProgress as the upload advances. The cancel text only reports to the host through
 * cancelUploadRequest, and closing the dialog is left to the host.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class UploadDialog extends DialogFragment{
    private ProgressBar pbLoading;
    private TextView tvInfo, tvLoading, tvCancel;
    private OnUploadDialog onUploadDialog;
    public UploadDialog setOnUploadDialog(OnUploadDialog onUploadDialog){
        this.onUploadDialog = onUploadDialog;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_dialog,container,false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel turned off, tvCancel is the user's only control, and it works only through
        // the host.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pbLoading = view.findViewById(R.id.pbLoading);
        tvInfo = view.findViewById(R.id.tvInfo);
        tvLoading = view.findViewById(R.id.tvLoading);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(v -> {
            onUploadDialog.cancelUploadRequest();
        });
        // Each time the view is built, both the text and the bar start at 0.
        tvLoading.setText("0%");
        pbLoading.setProgress(0);
        tvInfo.setText(R.string.progress);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Call this only after onCreateView has assigned the views. The bar takes the value as given,
     * while the text shows 100 as 99: 42 shows "42%" and 100 shows "99%".
     */
    public void setProgress(int progress){
        pbLoading.setProgress(progress);
        tvLoading.setText(String.valueOf((progress == 100 ? 99 : progress)) + "%");
    }

    public interface  OnUploadDialog{
        void cancelUploadRequest();
    }

    /**
     * Returns this same object, so it can end a chain started with setOnUploadDialog.
     */
    public UploadDialog newInstance(){
        return this;
    }
}
