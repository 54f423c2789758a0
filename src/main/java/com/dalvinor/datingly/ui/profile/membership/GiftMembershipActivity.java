/*
 * Shows the gift-membership screen: a header whose title and cancel text both go back, and a
 * username field whose hint, highlight and underline are tinted white in onCreate.
 */
package com.dalvinor.datingly.ui.profile.membership;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinor.datingly.R;

import java.lang.reflect.Field;

public class GiftMembershipActivity extends AppCompatActivity {

    /* Header */
    private TextView mTitle;
    private TextView mCancel;

    private TextInputLayout tilUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_membership);

        mTitle = findViewById(R.id.mTitle);
        mTitle.setText(getString(R.string.gift_a_membership));
        mCancel = findViewById(R.id.mCancel);

        mTitle.setOnClickListener(v -> onBackPressed());
        mCancel.setOnClickListener(v -> onBackPressed());

        tilUsername = findViewById(R.id.tilUsername);

        int color = getResources().getColor(android.R.color.white);
        tilUsername.getEditText().setHighlightColor(color);
        tilUsername.getEditText().setHintTextColor(color);
        // The field's background drawable is tinted and set back on the field so the underline
        // takes the white color.
        Drawable drawable = tilUsername.getEditText().getBackground();
        DrawableCompat.setTint(drawable, color);
        tilUsername.getEditText().setBackground(drawable);
    }

    /**
     * Recolors a TextInputLayout's default and focused hint colors by writing its private fields
     * through reflection. The EditText's direct parent must be a TextInputLayout; the cast sits
     * outside the try, so any other parent throws ClassCastException to the caller. A missing
     * field is caught and printed, and any color not yet written stays as it was.
     */
    public static void setInputTextLayoutColor(EditText editText, @ColorInt int color) {
        // The TextInputLayout that wraps the given EditText.
        TextInputLayout textInputLayout = (TextInputLayout) editText
                .getParent();
        try {
            Field fDefaultTextColor = TextInputLayout.class
                    .getDeclaredField("mDefaultTextColor");
            fDefaultTextColor.setAccessible(true);

            // A state spec of {0} matches every view state, so the single color applies whether or
            // not the field is focused.
            ColorStateList mDefaultTextColor = new ColorStateList(
                    new int[][]{new int[]{0}}, new int[]{color});
            fDefaultTextColor.set(textInputLayout, mDefaultTextColor);

            Field fFocusedTextColor = TextInputLayout.class
                    .getDeclaredField("mFocusedTextColor");
            fFocusedTextColor.setAccessible(true);

            ColorStateList mFocusedTextColor = new ColorStateList(
                    new int[][]{new int[]{0}}, new int[]{color});
            fFocusedTextColor.set(textInputLayout, mFocusedTextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
