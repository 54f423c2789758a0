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

public class CongratulationsDialogFragment extends DialogFragment {

    private View bgColor;
    private TextView mTitle;
    private ImageView ivProfile;
    private TextView tv;
    private Button btn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SetHeight.setMinHeightToLayout(view.findViewById(R.id.mLayoutContainer), 0.7f, window, getActivity().getWindowManager());
        bgColor = view.findViewById(R.id.bgColor);
        mTitle = view.findViewById(R.id.mTitle);
        ivProfile = view.findViewById(R.id.ivProfile);
        ivProfile.setVisibility(View.VISIBLE);
        // Clips the picture to the view's outline, so a rounded or circular background shape on
        // ivProfile also crops the image.
        ivProfile.setClipToOutline(true);
        tv = view.findViewById(R.id.tv);
        tv.setVisibility(View.VISIBLE);
        btn = view.findViewById(R.id.btn);
        bgColor.setBackgroundColor(getResources().getColor(R.color.colorPink_stumble_n_dialog_button));
        mTitle.setText(R.string.congratulations);
        tv.setText(R.string.you_purchase_ad_removal);
        btn.setText(R.string.ok_mayus);
        // The listener is read at tap time, so it only has to be set before the first tap, not
        // before the view is created.
        btn.setOnClickListener(v -> onClickCongratulationsDialog.onClickBtn());
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Single callback with no dialog argument; the caller keeps the instance if it needs to
     * dismiss it.
     */
    public interface OnClickCongratulationsDialog {
        void onClickBtn();
    }

    private OnClickCongratulationsDialog onClickCongratulationsDialog;

    public void setOnClickCongratulationsDialog(OnClickCongratulationsDialog onClickCongratulationsDialog) {
        this.onClickCongratulationsDialog = onClickCongratulationsDialog;
    }
}
