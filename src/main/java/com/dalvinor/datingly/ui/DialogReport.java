/*
 * A report dialog where the user picks a category from a collapsible list of seven options and
 * types a description, then the pair is handed to an OnDialogReport listener. Tapping the category
 * label toggles the options list and its arrow; tapping an option copies its text into the label
 * and toggles again, which closes the list. Submitting requires a non-empty description, and the
 * label's current text is sent as the category, so with no option picked it is the label's initial
 * layout text.
 */
package com.dalvinor.datingly.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class DialogReport extends DialogFragment {
    private  TextView mTitle, mSubtitle,
            tvCategory, tv01, tv02, tv03, tv04, tv05, tv06, tv07;

    private Button btn;
    private View optionsLayout;
    private EditText etDescription;
    private ImageView mClose;

    private OnDialogReport onDialogReport;

    /**
     * Returns the dialog so the listener can be set in the same expression that creates it.
     */
    public DialogReport setOnDialogReport(OnDialogReport onDialogReport) {
        this.onDialogReport = onDialogReport;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has no listener, so it is closed.
        if (onDialogReport == null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_dialog, container, false);
        mClose = (ImageView) root.findViewById(R.id.mClose);
        mTitle = (TextView) root.findViewById(R.id.mTitle);
        mSubtitle = (TextView) root.findViewById(R.id.mSubtitle);
        btn = (Button) root.findViewById(R.id.btn);

        optionsLayout = root.findViewById(R.id.optionsLayout);
        tvCategory = (TextView) root.findViewById(R.id.tvCategory);
        etDescription = (EditText) root.findViewById(R.id.etDescription);

        tv01 = (TextView) root.findViewById(R.id.tv01);
        tv02 = (TextView) root.findViewById(R.id.tv02);
        tv03 = (TextView) root.findViewById(R.id.tv03);
        tv04 = (TextView) root.findViewById(R.id.tv04);
        tv05 = (TextView) root.findViewById(R.id.tv05);
        tv06 = (TextView) root.findViewById(R.id.tv06);
        tv07 = (TextView) root.findViewById(R.id.tv07);

        // All seven options share one handler that copies the tapped option's own text.
        setClickSelection(tv01);
        setClickSelection(tv02);
        setClickSelection(tv03);
        setClickSelection(tv04);
        setClickSelection(tv05);
        setClickSelection(tv06);
        setClickSelection(tv07);

        tvCategory.setOnClickListener(v-> setVisibility());

        btn.setOnClickListener(v -> {
            // No trimming, so spaces alone pass; the category is not checked at all.
            if (etDescription.getText().toString().isEmpty()) {
                etDescription.setError("Description is empty");
            } else {
                etDescription.setError(null);
                // The listener is called without a null check: a dialog without one closes in
                // onCreate.
                onDialogReport.saveReport(tvCategory.getText().toString(),
                        etDescription.getText().toString());
                dismiss();
            }
        });

        mClose.setOnClickListener(view -> dismiss());

        return root;
    }


    private void setClickSelection(TextView selection) {
        // The lambda captures the option view, so each handler copies the text that option shows
        // at tap time.
        selection.setOnClickListener(view -> {
            tvCategory.setText(selection.getText().toString());
            setVisibility();
            });
    }

    private void setVisibility() {
        // Anything other than GONE, INVISIBLE included, is treated as open and gets closed.
        if (optionsLayout.getVisibility() == View.GONE) {
            optionsLayout.setVisibility(View.VISIBLE);
            // The four arguments are left, top, right and bottom drawables, so the arrow sits at
            // the label's right: up while open, down while closed.
            tvCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0 , R.drawable.ic_up,0);
        }
        else {
            optionsLayout.setVisibility(View.GONE);
            tvCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0 , R.drawable.ic_down,0);
        }
    }

    /**
     * Receives the chosen category text and the description when the report is submitted.
     */
    public  interface OnDialogReport {
        void saveReport(String category, String description);
    }
}
