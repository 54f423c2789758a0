/*
 * Runs a two-step phone check on one screen. The first button takes the typed number, has
 * SmsVerification send a code, and reveals the code field and the second button. The second button
 * checks the typed code against that same number and, on a match, sends an editUser request
 * marking the phone verified. The user returned by the server replaces the stored one before
 * MainActivity starts in a fresh task. Network work is held in a CompositeDisposable that
 * onDestroy disposes.
 */
package com.dalvinor.datingly.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.sms.SmsVerification;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Verifies the user's phone number: a code is sent by SMS to the number, and once the entered code
 * matches, the server marks the phone verified and MainActivity opens.
 */
public class PhoneAuthActivity extends BaseActivity {
    private TextInputLayout tilPhone, tilCode;
    private Button btnSendCode, btnVerify;
    private ProgressBar loading;
    private DisplayMessageClass displayMessageClass;
    /**
     * The number the last code was sent to; the code is checked against it.
     */
    private String phoneNumber;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);

        tilPhone = findViewById(R.id.tilPhone);
        tilCode = findViewById(R.id.tilCode);
        // The layout's btnNext and btnSave serve as the send-code and verify buttons.
        btnSendCode = findViewById(R.id.btnNext);
        btnVerify = findViewById(R.id.btnSave);
        loading = findViewById(R.id.loading);
        // Messages appear inside mLayoutContainer, drawn in the pink colour.
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        btnSendCode.setOnClickListener(v -> sendCode());
        btnVerify.setOnClickListener(v -> verifyCode());
    }

    private void sendCode() {
        // Trimmed, so a field holding only spaces counts as empty.
        String phone = tilPhone.getEditText().getText().toString().trim();
        if (phone.isEmpty()) {
            tilPhone.setError(getString(R.string.alert_empty_field));
            return;
        }
        tilPhone.setError(null);
        // Saved here so that editing the phone field after sending does not change which number
        // the code is checked against.
        phoneNumber = phone;
        SmsVerification.sendCode(phoneNumber);
        tilCode.setVisibility(View.VISIBLE);
        btnVerify.setVisibility(View.VISIBLE);
        displayMessageClass.displayShortMessage(getString(R.string.text_code_sent));
    }

    /**
     * A wrong code only sets the field error; no request is made.
     */
    private void verifyCode() {
        String code = tilCode.getEditText().getText().toString().trim();
        if (!SmsVerification.verify(phoneNumber, code)) {
            tilCode.setError(getString(R.string.text_wrong_code));
            return;
        }
        tilCode.setError(null);
        showLoading(true);
        // The stored user supplies the token, so a user must have been saved by login or sign-up
        // before this screen.
        String accessToken = SharedPreferencesManager.getUser(this).getAccessToken();
        // The server's answer is turned into a User and stored, so the local copy carries the
        // verified flag.
        mCompositeDisposable.add(UserService.getClient().editUser(new EditUserRequest(accessToken).setPhoneVerified(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(user -> {
                    SharedPreferencesManager.setUser(this, user);
                    Intent intent = new Intent(this, MainActivity.class);
                    // Clears the back stack, so Back from MainActivity cannot return to this
                    // screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }, throwable -> {
                    // On failure the verify button comes back, so the user can retry without a new
                    // code.
                    showLoading(false);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    private void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // loading.
        btnVerify.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending request, so its callbacks never run after the activity is gone.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
