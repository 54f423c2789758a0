/*
 * Shows a chat-history setting as a dialog with a title, a subtitle and a switch, and reports the
 * switch's value to its listener only when the user changed it. The caller sets the starting state
 * and listener, normally through newInstance. onCreateView shows that state, and onDestroyView
 * compares it with the switch when the view goes away.
 */
package com.dalvinor.datingly.ui.group;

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
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class SwitchDialog extends DialogFragment {

    private TextView mTitle;
    private TextView mSubtitle;
    private Switch switchOption;
    private ImageView mClose;

    /**
     * Starting state; onDestroyView compares the switch against it to decide whether to report.
     */
    private boolean stateSwitch;
    private OnClickSwitchDialog onClickSwitchDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives only in a field, so a dialog recreated without it is closed at once
        // instead of running with no callback.
        if (onClickSwitchDialog == null) dismiss();
    }

    public SwitchDialog setStateSwitch(boolean stateSwitch) {
        this.stateSwitch = stateSwitch;
        return this;
    }

    public void setOnClickSwitchDialog(OnClickSwitchDialog onClickSwitchDialog) {
        this.onClickSwitchDialog = onClickSwitchDialog;
    }

    /**
     * Both the starting state and the listener are kept in fields only, not in the arguments
     * bundle.
     */
    public static SwitchDialog newInstance(boolean stateSwitch, OnClickSwitchDialog onClickSwitchDialog) {
        SwitchDialog fragment = new SwitchDialog().setStateSwitch(stateSwitch);
        fragment.setOnClickSwitchDialog(onClickSwitchDialog);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.base_dialog, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Clears the default window background and title bar so only the inflated layout is
            // seen.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        mTitle = root.findViewById(R.id.mTitle);
        mClose = root.findViewById(R.id.mClose);
        mSubtitle = root.findViewById(R.id.mSubtitle);

        switchOption = root.findViewById(R.id.switchOption);
        switchOption.setChecked(stateSwitch);

        // Setup
        mTitle.setText(R.string.chat_history);
        mSubtitle.setText(R.string.text_chat_history);

        switchOption.setVisibility(View.VISIBLE);
        mSubtitle.setVisibility(View.VISIBLE);


        mClose.setOnClickListener(view -> dismiss());

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports only a changed value: started true and left true sends nothing, started true and
        // now false calls saveStateSwitch(false).
        if (stateSwitch != switchOption.isChecked()) {
            onClickSwitchDialog.saveStateSwitch(switchOption.isChecked());
        }
    }

    public interface OnClickSwitchDialog {
        void saveStateSwitch(boolean isCheck);
    }
}
