/*
 * Starts a free VIP trial. Tapping the start button sends an edit-user request whose trial end is
 * DAYS_FREE_VIP_QTY days from now. On success the returned user is saved locally and the screen
 * closes with RESULT_OK. While the request is pending, showLoadingFreeTrial hides and disables the
 * button and shows the spinner. The single Disposable is disposed in onDestroy, so a late response
 * never reaches a destroyed screen.
 */
package com.dalvinor.datingly.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.base.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FreeVipActivity extends BaseActivity {
    private TextView mTitle;
    private TextView mCancel;
    private ProgressBar mLoading;
    private Button mBtnStartFreeTrial;
    /**
     * Trial length in calendar days, added to the current date.
     */
    public static final int DAYS_FREE_VIP_QTY = 3;
    private Disposable disposable;
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_vip);

        mTitle = (TextView) findViewById(R.id.mTitle);
        mCancel = (TextView) findViewById(R.id.mCancel);
        mBtnStartFreeTrial = (Button) findViewById(R.id.mBtnStartFreeTrial);
        mLoading = (ProgressBar) findViewById(R.id.mLoading);

        mTitle.setText(R.string.free_vip_upgrade);
        mBtnStartFreeTrial.setOnClickListener(view -> {
            showLoadingFreeTrial(true);
            String accessToken = SharedPreferencesManager.getUser(this).getAccessToken();
            EditUserRequest editUserRequest = new EditUserRequest(accessToken);

            // Calendar.add with DATE rolls over months and years, so adding three days near a
            // month's end lands in the next month. The result is formatted as year/month/day with
            // slashes, using the device's default locale.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, DAYS_FREE_VIP_QTY);
            editUserRequest.setFreeTrialEndTime(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()));

            disposable = UserService.getClient().editUser(editUserRequest).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        showLoadingFreeTrial(false);
                        // The saved user is replaced by one built from the server's response.
                        SharedPreferencesManager.setUser(this, new User(response));
                        setResult(RESULT_OK);
                        finish();
                    }, error -> {
                        showLoadingFreeTrial(false);
                    });

        });


        mTitle.setOnClickListener(view -> onBackPressed());
        mCancel.setOnClickListener(view -> onBackPressed());
    }


    /**
     * INVISIBLE rather than GONE keeps each view's space, so the layout does not shift. Disabling
     * the button while loading stops a second tap from sending another request.
     */
    public void showLoadingFreeTrial(boolean active) {
        mLoading.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        mBtnStartFreeTrial.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        mBtnStartFreeTrial.setEnabled(!active);
    }


    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
