/*
 * Collects name, username, email, two passwords, a birth date from a picker and a terms switch,
 * and ValidateFields decides when the form may be sent. A successful register response becomes a
 * User, which is stored. The Firebase instance token is then sent with registerDeviceToken before
 * the next screen opens. Each failure along the way puts the form back in place of the spinner and
 * shows a message: the server's detail for the register call, or a generic retry text for the
 * token steps.
 */
package com.dalvinor.datingly.start;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterRequest;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.dialogs.edit_profile.DatePickerFragment;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.ErrorUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Creates an account. A valid form is registered, and the new session then goes on as a login
 * does: the user is stored, the push token is registered and the next screen opens.
 */
public class SignUpActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    private TextInputLayout tilName, tilUsername, tilEmail, tilPass, tilPass2, tilDateBirth;
    private Switch swAgreeTermsC;
    private LinearLayout noLoading;
    private ProgressBar loading;
    private DisplayMessageClass displayMessageClass;
    /**
     * Date of birth as edit_user sends it, "yyyy-M-d"; null until one is picked.
     */
    private String dob;
    /**
     * Every request is added here so that onDestroy can cancel it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        TextView mTitle = findViewById(R.id.mTitle);
        // The title doubles as a back control.
        mTitle.setOnClickListener(v -> onBackPressed());
        tilName = findViewById(R.id.tilName);
        tilUsername = findViewById(R.id.tilUsername);
        tilEmail = findViewById(R.id.tilEmail);
        tilPass = findViewById(R.id.tilPass);
        tilPass2 = findViewById(R.id.tilPass2);
        tilDateBirth = findViewById(R.id.tilDateBirth);
        swAgreeTermsC = findViewById(R.id.switchOption);
        noLoading = findViewById(R.id.noLoading);
        loading = findViewById(R.id.loading);
        Button btnSignUp = findViewById(R.id.btnSignUp);
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        // The date is picked, not typed: the field only opens the picker.
        tilDateBirth.getEditText().setFocusable(false);
        // The picker gets the field's current text, so reopening it can start from the date
        // already shown.
        tilDateBirth.getEditText().setOnClickListener(v -> DatePickerFragment.newInstance(this,
                tilDateBirth.getEditText().getText().toString()).show(getSupportFragmentManager(), null));

        // Receives every field, the terms switch and the message helper; validate() is the only
        // gate in front of register.
        ValidateFields validateFields = new ValidateFields(tilName, tilUsername, tilEmail, tilPass, tilPass2,
                tilDateBirth, swAgreeTermsC, displayMessageClass, this);

        btnSignUp.setOnClickListener(v -> {
            if (validateFields.validate()) {
                // Values are taken as typed, with no trimming, so the password is sent exactly as
                // entered.
                register(new RegisterRequest(text(tilName), text(tilUsername), text(tilEmail), text(tilPass), dob));
            }
        });
    }

    /**
     * Returns the raw text of the layout's EditText.
     */
    private static String text(TextInputLayout til) {
        return til.getEditText().getText().toString();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month arrives 1-based from DatePickerFragment. The field shows MM-dd-yyyy, the form the
        // picker reads back when it is opened again.
        dob = year + "-" + month + "-" + dayOfMonth;
        // Year 1990, month 3 and day 7 give dob "1990-3-7" and the field "03-07-1990".
        tilDateBirth.getEditText().setText(String.format("%02d-%02d-%d", month, dayOfMonth, year));
    }

    private void register(RegisterRequest request) {
        // The spinner replaces the form until the whole chain either ends in a new screen or
        // fails.
        showLoading(true);
        mCompositeDisposable.add(AuthService.getClient().register(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(this::registerDeviceToken, throwable -> {
                    // ErrorUtils turns the failure into a MessageResponse, and its detail is what
                    // the user sees.
                    showLoading(false);
                    displayMessageClass.displayShortMessage(ErrorUtils.parseError(throwable, this).getDetail());
                }));
    }

    /**
     * The same steps as LoginActivity.loginResponse: store the user, send the push token, then
     * open MainActivity, or PhoneAuthActivity while the phone is not verified.
     */
    private void registerDeviceToken(User user) {
        // Stored before the token step, so the user stays saved even when that step fails.
        SharedPreferencesManager.setUser(this, user);
        // The token arrives asynchronously, and its failure listener restores the form just as a
        // failed request does.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String deviceToken = instanceIdResult.getToken();
            Log.d("DEVICE_TOKEN", deviceToken);
            RegisterDeviceTokenRequest data = new RegisterDeviceTokenRequest(user.getAccessToken(), deviceToken, "android");
            // Sends the token together with the new user's access token and the platform name
            // "android".
            mCompositeDisposable.add(AuthService.getClient().registerDeviceToken(data)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(response -> {
                        // A user whose phone is not yet verified is sent to PhoneAuthActivity
                        // instead of the main screen.
                        Intent intent = new Intent(this, user.isPhoneVerified() ? MainActivity.class : PhoneAuthActivity.class);
                        // Clears the task, so Back cannot return to the sign-up form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }, error -> {
                        showLoading(false);
                        displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    }));
        }).addOnFailureListener(e -> {
            showLoading(false);
            displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
        });
    }

    private void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        // The form and the spinner are swapped, so they are never visible together.
        noLoading.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
