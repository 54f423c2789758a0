package com.dalvinor.datingly.ui.profile;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinor.datingly.Host;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.ui.dialogs.edit_profile.EditTextDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.OptionDialog;
import com.dalvinor.datingly.ui.dialogs.edit_profile.OptionsCheckDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the profile editors that InitProfileActivity and EditProfileActivity share: the text
 * dialog, the single-choice and the multi-choice option dialogs.
 */
public final class ProfileScreens {

    private ProfileScreens() {
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The open dialog of that type, once the app has shown it. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        Host.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded() && !f.isRemoving()
                        && (f.getView() != null || ((DialogFragment) f).getDialog() != null)) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** Taps the field, types the text into its dialog and saves it. */
    public static EditTextDialog type(FragmentActivity activity, int field, String value) {
        activity.findViewById(field).performClick();
        EditTextDialog dialog = dialog(activity, EditTextDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.et)).setText(value);
        dialog.getView().findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps the field and picks the option of that name in the single-choice dialog. */
    public static void pickOne(FragmentActivity activity, int field, String name) {
        activity.findViewById(field).performClick();
        choose(dialog(activity, OptionDialog.class), name);
    }

    /** Taps the row of that name in an open list dialog (OptionDialog, OneOptionDialog). */
    public static void choose(DialogFragment dialog, String name) {
        for (View row : rows(dialog)) {
            TextView text = row.findViewById(R.id.mText);
            if (text != null && name.equals(text.getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** Taps the field, checks exactly the named options in the multi-choice dialog and saves. */
    public static void pickMany(FragmentActivity activity, int field, String... names) {
        activity.findViewById(field).performClick();
        OptionsCheckDialog dialog = dialog(activity, OptionsCheckDialog.class);
        List<String> wanted = Arrays.asList(names);
        View button = null;
        for (View row : rows(dialog)) {
            TextView text = row.findViewById(R.id.mText);
            CheckBox check = row.findViewById(R.id.check);
            if (text != null && check != null && !"All".equals(text.getText().toString())) {
                check.setChecked(wanted.contains(text.getText().toString()));
            }
            if (row.findViewById(R.id.btn) != null) {
                button = row.findViewById(R.id.btn);
            }
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(DialogFragment dialog) {
        return rows((RecyclerView) dialog.getView().findViewById(R.id.recyclerView));
    }

    /** The rows of a list, laid out on a tall screen so that every row is there. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        // rows on their way out (removed, still animating) are left out; the rest in list order
        View[] rows = new View[list.getAdapter().getItemCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                rows[position] = list.getChildAt(i);
            }
        }
        List<View> shown = new ArrayList<>();
        for (View row : rows) {
            if (row != null) {
                shown.add(row);
            }
        }
        return shown;
    }
}
