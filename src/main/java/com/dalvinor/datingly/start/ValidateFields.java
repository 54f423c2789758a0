/*
 * Checks a sign-up form's text inputs in a fixed order, putting an error on the first input that
 * fails and clearing the error on each input that passes. validate runs validateFields, which
 * stops at the first empty or malformed input, and only then requires the terms switch to be on,
 * showing a short message through displayMessageClass when it is off. Each helper returns the
 * input's text on success and null on failure, so null is the failure signal the callers test.
 */
package com.dalvinor.datingly.start;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.widget.Switch;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.utils.DisplayMessageClass;

import java.util.regex.Pattern;

public class ValidateFields {
    private TextInputLayout tilName, tilUsername, tilEmail, tilPass, tilPass2, tilDateBirth;
    private Switch swAgreeTermsC;
    private DisplayMessageClass displayMessageClass;
    private Context context;
    /**
     * Error text put on any input left empty.
     */
    final String IS_EMPTY = "Empty field";
    public static final String INVALID_EMAIL_MESSAGE = "Invalid email";


    public ValidateFields(TextInputLayout tilName, TextInputLayout tilUsername, TextInputLayout tilEmail,
                   TextInputLayout tilPass, TextInputLayout tilPass2, TextInputLayout tilDateBirth,
                   Switch swAgreeTermsC, DisplayMessageClass displayMessageClass, Context context) {

        this.tilName = tilName;
        this.tilUsername = tilUsername;
        this.tilEmail = tilEmail;
        this.tilPass = tilPass;
        this.tilPass2 = tilPass2;
        this.tilDateBirth = tilDateBirth;
        this.swAgreeTermsC = swAgreeTermsC;
        this.displayMessageClass = displayMessageClass;
        this.context = context;
    }

    /**
     * Returns true only when every checked input passes and the switch is on; the terms message
     * appears only after all input errors are gone.
     */
    public boolean validate() {
        if (validateFields()) {
            if (swAgreeTermsC.isChecked()) {
                return true;
            } else {
                displayMessageClass.displayShortMessage(context.getString(R.string.sign_up_accept_terms));
                return false;
            }
        }
        return false;
    }

    /**
     * Each check returns early, so inputs after the first failure keep whatever error they already
     * showed; for example, an empty username marks that input and leaves the email and password
     * inputs untouched.
     */
    private boolean validateFields() {

        if (validateEmptyField(tilName) == null)
            return false;

        if (validateEmptyField(tilUsername) == null)
            return false;

        if (validateEmptyField(tilEmail) == null)
            return false;

        // Emptiness is checked first, so an empty email shows "Empty field" rather than "Invalid
        // email".
        if (validateEmail(tilEmail) == null)
            return false;

        String password;
        // The password text is kept so the confirmation can be compared against it.
        if ((password = validateEmptyField(tilPass)) == null)
            return false;

        if (validateEmptyField(tilPass2) == null)
            return false;
        else if (!tilPass2.getEditText().getText().toString().equals(password)) {
            tilPass.setError(null);
            tilPass2.setError("Try again.");
            return false;
        }

        return true;
    }

    /**
     * validate if a TextInputEditText is not empty
     */
    private String validateEmptyField(TextInputLayout tilSrc) {
        String text;
        // No trimming is done, so text made only of spaces counts as filled.
        if ((text = tilSrc.getEditText().getText().toString()).isEmpty()) {
            tilSrc.setError(IS_EMPTY);
            return null;
        } else {
            tilSrc.setError(null);
            return text;
        }
    }

    /**
     * its used to validate any type email
     * emails, using a regular expression
     *
     * @return email is valid returning it, else return null
     */
    public static String validateEmail(TextInputLayout tilSrc) {
        String email = tilSrc.getEditText().getText().toString();

        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

        // With ^ and $ in the pattern, find acts as a whole-string match.
        if (!pattern.matcher(email).find()) {
            tilSrc.setError(INVALID_EMAIL_MESSAGE);
            return null;
        } else {
            tilSrc.setError(null);
            return email;
        }
    }
}
