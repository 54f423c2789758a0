/*
 * Builds a titleless dialog that asks the user to share their location, using the shared
 * dialog_fragment_base layout with a green background, a title, a message, a share button and a
 * skip link. The host must pass an OnClickShareLocationDialog to setOnClickShareLocationDialog
 * before the user taps, since both click handlers call it without a check. The dialog's own code
 * never calls dismiss, so the host decides what happens after either tap.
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

public class ShareLocationDialogFragment extends DialogFragment{
    private View bgColor;
    private TextView mTitle, tv, tvSkip;
    private ImageView iv;
    private Button btn;
    private OnClickShareLocationDialog onClickShareLocationDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // A transparent window background lets only the layout's own shape show, with no default
        // dialog frame behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ConstraintLayout bgLayout = view.findViewById(R.id.mLayoutContainer);
        // SetHeight gets the fraction 0.7 along with the window and the activity's window manager;
        // VipMemberDialogFragment passes 0.6 here instead.
        SetHeight.setMinHeightToLayout(bgLayout,0.7f, window, getActivity().getWindowManager());
        bgColor = view.findViewById(R.id.bgColor);
        mTitle = view.findViewById(R.id.mTitle);
        iv = view.findViewById(R.id.iv);
        tv = view.findViewById(R.id.tv);
        // The message and skip views are optional in the shared layout, so this dialog turns them
        // on itself.
        tv.setVisibility(View.VISIBLE);
        btn = view.findViewById(R.id.btn);
        tvSkip = view.findViewById(R.id.tvSkip);
        tvSkip.setVisibility(View.VISIBLE);

        bgColor.setBackgroundColor(getResources().getColor(R.color.colorLightGreen_profile_n_dialog));
        mTitle.setText(getResources().getString(R.string.share_your_location));
        tv.setText(R.string.we_wants_to_access_loc);
        btn.setText(R.string.share_location);
        btn.setOnClickListener(v -> onClickShareLocationDialog.onClickBtn());

        btn.setOnClickListener(v -> onClickShareLocationDialog.onClickBtn());
        // Skip has its own callback, so the host can tell it apart from sharing.
        tvSkip.setOnClickListener(v -> onClickShareLocationDialog.onClickSkip());

        return view;
    }

    public void setOnClickShareLocationDialog(OnClickShareLocationDialog onClickShareLocationDialog){
        this.onClickShareLocationDialog = onClickShareLocationDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle runs before super.onCreateDialog so that ConfirmDialogStyle is in place when
        // the Dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    public interface OnClickShareLocationDialog{
         void onClickBtn();
         void onClickSkip();
    }
}
