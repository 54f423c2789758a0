/*
 * Shows a single text field in the shared base_dialog layout, set up from the title, starting
 * text, request name and input type that newInstance stores as arguments. onCreate reads those
 * arguments and onCreateView builds the field. A button click checks and formats the text, then
 * hands it to the OnClickEditText callback with the request name and the dialog itself. The
 * request name "aboutYou" gives a multi-line field with a minimum word count, and "income" turns a
 * number into a dollar amount. The dialog does not close itself on save; the callback receives the
 * fragment for that.
 */
package com.dalvinor.datingly.ui.dialogs.edit_profile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EditTextDialog extends DialogFragment {

    @SuppressWarnings("unused")
    public interface OnClickEditText {
        /**
         * This dialog always passes null for profileOptions; the fragment is passed so the
         * receiver can dismiss it.
         */
        void saveText(String editText, ArrayList<Integer> profileOptions, String nameRequest, DialogFragment fragment);
    }

    /**
     * Fewest words accepted for "aboutYou"; fewer puts an error on the field and nothing is saved.
     */
    private final int MIN_WORDS = 20;

    private String title;
    private String text;
    private String nameRequest;
    /**
     * Expected as "number", "numberDecimal" or "text"; any other value is treated as "text".
     */
    private String inputType;
    private OnClickEditText onClickEditText;

    private TextView mTitle, mSubtitle;
    private ImageView mClose;
    private EditText et;
    private Button btn;

    @SuppressWarnings("unused")
    public EditTextDialog() {}

    public void setOnClickEditText(OnClickEditText onClickEditText) {
        this.onClickEditText = onClickEditText;
    }

    /**
     * The callback is kept in a field and not in the bundle, so only the four strings survive a
     * recreation of the fragment.
     */
    public static EditTextDialog newInstance(String title, String text, String nameRequest, String inputType, OnClickEditText onClickEditText) {
        EditTextDialog fragment = new EditTextDialog();

        Bundle args = new Bundle();
        args.putString("titleEditPtofile", title);
        args.putString("textBody", text);
        args.putString("argsEditProfile", nameRequest);
        args.putString("inputType", inputType);
        fragment.setArguments(args);

        fragment.setOnClickEditText(onClickEditText);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has no listener, so it is closed.
        if (onClickEditText == null) dismiss();

        Bundle args = this.getArguments();

        title       = args.getString("titleEditPtofile");
        text        = args.getString("textBody");
        nameRequest = args.getString("argsEditProfile");
        inputType   = args.getString("inputType");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_dialog, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        mTitle = view.findViewById(R.id.mTitle);
        mTitle.setText(title);

        mClose = view.findViewById(R.id.mClose);

        mSubtitle = view.findViewById(R.id.mSubtitle);

        et = view.findViewById(R.id.et);
        et.setVisibility(View.VISIBLE);

        if(text != null && !text.isEmpty()) {
            et.setText(text);
        }

        switch (inputType) {
            case "number":
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "numberDecimal":
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "text":
            default:
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }

        // Runs after the input-type switch, so for "aboutYou" the multi-line text type replaces
        // whatever that switch set.
        if(nameRequest.equals("aboutYou")) {
            et.setLines(5);
            et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            et.setMaxLines(1);
            et.setMinLines(1);
            et.setLines(1);
        }

        btn = view.findViewById(R.id.btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener( v -> {
            String editText = et.getText().toString();
            if(nameRequest.equals("aboutYou")) {
                int countWords = countWords(editText);
                if(countWords < MIN_WORDS) {
                    et.setError("The description must have a minimum of " + MIN_WORDS + " words.");
                    return;
                }
            }
            // Empty text is ignored without any message, and the dialog stays open.
            if (!editText.isEmpty()) {
                if(nameRequest.equals("income")) {
                    // Turns "50000" into "$50,000"; a fraction is rounded away, so "1234.6" gives
                    // "$1,235". Text that Double.valueOf cannot read is logged and saved
                    // unformatted.
                    try {
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        String yourFormattedString = formatter.format(Double.valueOf(editText));
                        editText = "$" + yourFormattedString;
                    } catch (Throwable t) {
                        Log.e("EditTextDialog", "DecimalFormat #,###,### for REQUEST INCOME :: " + t.getMessage());
                    }
                }
                onClickEditText.saveText(editText, null, nameRequest, EditTextDialog.this);
            }
        });

        mClose.setOnClickListener( v -> this.dismiss());

        return view;
    }

    /**
     * Counts runs of non-space text after trimming, so "  hi  there " gives 2. Blank input returns
     * 0 early, because splitting an empty string would yield one element.
     */
    private int countWords(String str)
    {
        String trim = str.trim();
        if (trim.isEmpty())
            return 0;

        return trim.split("\\s+").length; //separate string around spaces
    }
}
