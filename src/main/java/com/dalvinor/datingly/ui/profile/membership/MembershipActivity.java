/*
 * Membership hub that opens the VIP purchase and free-trial screens and sells the one-time ad
 * removal item through Play Billing. onCreate sets up the header and four buttons, then checkTrial
 * labels the trial button from the stored user's trial end date before the billing connection
 * opens. When setup succeeds, owned in-app purchases are queried so the ad button is disabled if
 * ads_for_lifetime is owned, and a new purchase disables it through the purchases listener. A
 * finished trial returns through onActivityResult under FREE_TRIAL_REQUEST.
 */
package com.dalvinor.datingly.ui.profile.membership;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.profile.FreeVipActivity;
import com.dalvinor.datingly.utils.AppBillingUtils;
import com.dalvinor.datingly.utils.DisplayMessageClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MembershipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for FreeVipActivity and matched in
     * onActivityResult; the boxed value is unboxed for the int comparison.
     */
    public static final Integer FREE_TRIAL_REQUEST = 1234;

    /* Button */
    private Button btnVipMembership;
    private Button btnDayFreeTrial;
    private Button btnRemoveAds;
    private Button btnMerchandise;

    private boolean isPurchased = false;

    /* Header */
    private TextView mTitle;
    private TextView mCancel;

    DisplayMessageClass displayMessageClass;

    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mParent), getResources().getColor(R.color.colorPink));

        mTitle = findViewById(R.id.mTitle);
        mTitle.setText(getString(R.string.membership));
        mCancel = findViewById(R.id.mCancel);

        btnVipMembership = findViewById(R.id.btnVipMembership);
        btnDayFreeTrial = findViewById(R.id.btnDayFreeTrial);
        btnRemoveAds = findViewById(R.id.btnRemoveAds);
        btnMerchandise = findViewById(R.id.btnMerchandise);

        mTitle.setOnClickListener(v -> onBackPressed());
        mCancel.setOnClickListener(v -> onBackPressed());

        btnVipMembership.setOnClickListener(this);
        btnDayFreeTrial.setOnClickListener(this);
        btnRemoveAds.setOnClickListener(this);
        btnMerchandise.setOnClickListener(this);

        checkTrial();
        createBillingClient();
    }

    /**
     * Any stored trial end date means the trial was taken, so the button is dimmed and disabled;
     * its label then shows the end date while that is in the future, else the already-taken text.
     * With no date, the button is enabled with the start text.
     */
    private void checkTrial() {
        String date = SharedPreferencesManager.getUser(this).getFreeTrialEndTime();
        if (date != null) {
            btnDayFreeTrial.setEnabled(false);
            btnDayFreeTrial.setAlpha(0.7f);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
            try {
                Log.d(MembershipActivity.class.getSimpleName(), "parse");
                // Parsing MM-dd-yyyy gives midnight at the start of that day, so on the end day
                // itself after() is already false and the already-taken label appears. A parse
                // failure only prints the stack trace, leaving the button disabled with its layout
                // text.
                Date dateFormat =  format.parse(date);
                if (dateFormat.after(Calendar.getInstance().getTime()))
                    btnDayFreeTrial.setText(SharedPreferencesManager.getUser(this).getFreeTrialEndTimeFormatApp());
                else btnDayFreeTrial.setText(R.string.btn_trial_already_taken);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            btnDayFreeTrial.setEnabled(true);
            btnDayFreeTrial.setText(R.string.btn_start_free_trial);
        }
    }

    /**
     * Same connection pattern as the VIP screen but for INAPP items; only the ads_for_lifetime SKU
     * is acted on.
     */
    private void createBillingClient() {
        mBillingClient = BillingClient.newBuilder(this)
                .setListener((responseCode, purchases) -> {
                    // Code 0 is the billing OK code; a failure, a null or an empty list shows the
                    // AppBillingUtils message for the code.
                    if (responseCode == 0 && purchases != null && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getSku().equals("ads_for_lifetime")) {
                                disabledButton(btnRemoveAds);
                                displayMessageClass.displayShortMessage(getString(R.string.purchase_success));
                            }
                        }
                    } else {
                        displayMessageClass.displayShortMessage(AppBillingUtils.getBillingErrorMessage(responseCode, this));
                    }
                })
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    // Owned in-app items are read when setup succeeds, so an earlier ad removal
                    // purchase keeps the button disabled on each visit.
                    List<Purchase> purchasesList = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    if (purchasesList != null) {
                        for (Purchase purchase: purchasesList) {
                            switch (purchase.getSku()) {
                                case "ads_for_lifetime": disabledButton(btnRemoveAds); break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK from the trial screen updates the button: it shows the stored user's
        // formatted trial end date and locks the button as checkTrial does for a taken trial.
        if (requestCode == FREE_TRIAL_REQUEST && resultCode == RESULT_OK) {
            btnDayFreeTrial.setText(SharedPreferencesManager.getUser(this).getFreeTrialEndTimeFormatApp());
            btnDayFreeTrial.setEnabled(false);
            btnDayFreeTrial.setAlpha(0.7f);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection opened in createBillingClient before the activity is
        // destroyed.
        if (mBillingClient != null) mBillingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVipMembership:
                startActivity(new Intent(this, BuyVipMembershipActivity.class));
                break;
            case R.id.btnDayFreeTrial:
                startActivityForResult(new Intent(this, FreeVipActivity.class), FREE_TRIAL_REQUEST);
                break;
            case R.id.btnRemoveAds:
                // Requests details for the single in-app SKU; on an OK code with a non-empty
                // result the first detail starts the purchase flow, whose outcome reaches the
                // purchases listener.
                List<String> skuList = new ArrayList<>();

                skuList.add("ads_for_lifetime");

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        (responseCode, skuDetailsList) -> {
                            if (responseCode == 0) {
                                if (!skuDetailsList.isEmpty()) {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();

                                    mBillingClient.launchBillingFlow(this, flowParams);
                                }
                            }
                        });

                break;
            case R.id.btnMerchandise:
                break;
        }
    }
}
