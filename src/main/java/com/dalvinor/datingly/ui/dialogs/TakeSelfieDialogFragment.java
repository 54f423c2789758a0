/*
 * Shows a titleless prompt to take a selfie, reusing the dialog_fragment_base layout with a blue
 * background, a camera image, a message and a single take-photo button. The only action goes to
 * the OnClickTakeSelfieDialog passed to setOnClickTakeSelfieDialog, which must be set before the
 * button is tapped. Unlike the share-location dialog, this one never turns on the skip link.
 */
package com.dalvinor.datingly.ui.dialogs;

import android.app.Dialog;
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

public class TakeSelfieDialogFragment extends DialogFragment{
    private View bgColor;
    private TextView mTitle, tv;
    private ImageView iv;
    private Button btn;
    private OnClickTakeSelfieDialog onClickTakeSelfieDialog;

    /**
     * Package-private factory with no arguments; the listener is attached afterwards through the
     * setter.
     */
    static TakeSelfieDialogFragment newInstance() {
        return new TakeSelfieDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ConstraintLayout bgLayout = view.findViewById(R.id.mLayoutContainer);
        // Same sizing call as the share-location dialog, with 0.7 passed to SetHeight.
        SetHeight.setMinHeightToLayout(bgLayout,0.7f, window, getActivity().getWindowManager());
        bgColor = view.findViewById(R.id.bgColor);
        mTitle = view.findViewById(R.id.mTitle);
        iv = view.findViewById(R.id.iv);
        tv = view.findViewById(R.id.tv);
        // The message view is optional in the shared layout and has to be made visible here.
        tv.setVisibility(View.VISIBLE);
        btn = view.findViewById(R.id.btn);

        bgColor.setBackgroundColor(getResources().getColor(R.color.colorLBlue_buzz_n_dialog));
        mTitle.setText(getResources().getString(R.string.take_a_selfie));
        iv.setImageResource(R.drawable.img_camera);
        tv.setText(R.string.show_us_how_you_look);
        btn.setText(R.string.take_photo);
        // The listener field is read at click time, so a listener set after the view is built
        // still takes effect.
        btn.setOnClickListener(v -> {
            onClickTakeSelfieDialog.onClickBtn();
        });

        return view;
    }

    public void setOnClickTakeSelfieDialog(OnClickTakeSelfieDialog onClickTakeSelfieDialog){
        this.onClickTakeSelfieDialog = onClickTakeSelfieDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Applies ConfirmDialogStyle before the base class creates the Dialog, in the same order
        // the other dialogs use.
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    public interface OnClickTakeSelfieDialog{
         void onClickBtn();
    }
}
