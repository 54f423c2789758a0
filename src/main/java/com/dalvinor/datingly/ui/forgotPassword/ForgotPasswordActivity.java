/*
 * A valid email from ValidateFields is sent as a one-entry map to the auth client, and the
 * progress bar replaces the button until the server answers. The answer, success or error, is
 * shown as a short message, and onDestroy disposes any request still pending.
 */
package com.dalvinor.datingly.ui.forgotPassword;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.start.ValidateFields;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.ErrorUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a password reset to the entered email and shows its answer.
 */
public class ForgotPasswordActivity extends BaseActivity {
    private TextInputLayout tilEmail;
    private Button btnSend;
    private ProgressBar loading;
    private DisplayMessageClass displayMessageClass;
    /**
     * Holds the reset request so it can be disposed in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        TextView mTitle = findViewById(R.id.mTitle);
        mTitle.setOnClickListener(v -> onBackPressed());
        tilEmail = findViewById(R.id.tilEmail);
        btnSend = findViewById(R.id.btn);
        loading = findViewById(R.id.loading);
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        btnSend.setOnClickListener(v -> {
            // validateEmail shows its own error on the field and returns null when the text is
            // not an email.
            String email = ValidateFields.validateEmail(tilEmail);
            if (email != null) {
                sendEmail(email);
            }
        });
    }

    private void sendEmail(String email) {
        // Hiding the button while the request runs keeps a second request from being started.
        showLoading(true);
        Map<String, String> request = new HashMap<>();
        request.put("email", email);
        // The call runs on a new thread and delivers on the main thread, where the views are
        // touched.
        mCompositeDisposable.add(AuthService.getClient().forgotPassword(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                    showLoading(false);
                    displayMessageClass.displayShortMessage(getString(R.string.text_forgot_password_sent));
                }, throwable -> {
                    showLoading(false);
                    // The text shown is the detail that ErrorUtils.parseError gives for the
                    // failure.
                    displayMessageClass.displayShortMessage(ErrorUtils.parseError(throwable, this).getDetail());
                }));
    }

    private void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // loading.
        btnSend.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so a late answer no longer reaches the views.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
