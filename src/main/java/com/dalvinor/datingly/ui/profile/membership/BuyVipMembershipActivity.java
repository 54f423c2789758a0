/*
 * Sells VIP subscriptions through the Play Billing client and records the resulting VIP end date
 * on the server. onCreate wires the four duration buttons and the promo and restore buttons, then
 * opens the billing connection. When setup finishes, buttons for subscriptions already owned are
 * disabled and the options are revealed. A duration click queries SKU details and launches the
 * purchase flow, whose result lands in the purchases listener. Promo codes come back through
 * saveText, and restore goes through BillingClientManager, with the membershipDisposable field
 * holding whichever server request is current.
 */
package com.dalvinor.datingly.ui.profile.membership;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.billingClient.BillingClientManager;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.PromotionCodeRequest;
import com.dalvinor.datingly.data.remote.responses.MessageResponse;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.match.MatchService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.dialogs.edit_profile.EditTextDialog;
import com.dalvinor.datingly.utils.AppBillingUtils;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.ErrorUtils;
import com.dalvinor.datingly.utils.UtilText;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BuyVipMembershipActivity extends BaseActivity implements View.OnClickListener, EditTextDialog.OnClickEditText {

    /* Button */
    private Button btnMonth1;
    private Button btnMonth3;
    private Button btnMonth6;
    private Button btnMonth12;
    private Button btnPromoCode;
    private Button btnRestore;

    private boolean isPurchased = false;

    /* Header */
    private TextView mTitle;
    private TextView mCancel;

    DisplayMessageClass displayMessageClass;

    /**
     * Created in createBillingClient and ended in onDestroy; every SKU query, purchase flow and
     * owned-purchase lookup goes through this one connection.
     */
    private BillingClient mBillingClient;

    /**
     * Holds the most recent server request started by a purchase, restore or promo code; onClick
     * disposes it before any new action and onDestroy disposes it at the end.
     */
    private Disposable membershipDisposable;
    /**
     * Collects requests from updateStatusVipToApiWhenExpired so they are disposed together in
     * onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Swapped by showMainLoading with mLoading: one is visible while the other is hidden.
     */
    private View mOptions;
    private ProgressBar mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_membership);

        findViewById(R.id.mTopLayout).setBackgroundColor(getResources().getColor(R.color.color_vipMembership));

        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mParent), getResources().getColor(R.color.colorPink));

        mTitle = findViewById(R.id.mTitle);
        mTitle.setText(getString(R.string.membership));
        mCancel = findViewById(R.id.mCancel);
        mOptions = findViewById(R.id.mOptions);
        mLoading = findViewById(R.id.mLoading);

        btnMonth1 = findViewById(R.id.btnMonth1);
        btnMonth3 = findViewById(R.id.btnMonth3);
        btnMonth6 = findViewById(R.id.btnMonth6);
        btnMonth12 = findViewById(R.id.btnMonth12);
        btnPromoCode = findViewById(R.id.btnPromoCode);
        btnRestore = findViewById(R.id.btnRestore);

        mTitle.setOnClickListener(v -> onBackPressed());
        mCancel.setOnClickListener(v -> onBackPressed());

        // Only the one-month button gets formatted spannable text here; the other buttons keep
        // their layout text.
        btnMonth1.setText(UtilText.getFormatSpannable(this, "1 month for $0.99", "Month to Month"), TextView.BufferType.SPANNABLE);

        btnMonth1.setOnClickListener(this);
        btnMonth3.setOnClickListener(this);
        btnMonth6.setOnClickListener(this);
        btnMonth12.setOnClickListener(this);
        btnPromoCode.setOnClickListener(this);
        btnRestore.setOnClickListener(this);

        // onBillingSetupFinished calls showMainLoading(false), so the options are revealed once
        // the connection attempt completes.
        createBillingClient();
    }

    private void createBillingClient() {
        mBillingClient = BillingClient.newBuilder(this)
                .setListener((responseCode, purchases) -> {
                    // Response code 0 is the billing library's OK code; a failure, a null or an
                    // empty list falls through to an error message mapped by AppBillingUtils.
                    if (responseCode == 0 && purchases != null && !purchases.isEmpty()) {
                        // Months to add to today's date; if several purchases match, the last
                        // matching SKU in list order wins, and if none match it stays 0 so the end
                        // date sent is today.
                        int idMonth = 0;
                        for (Purchase purchase : purchases) {
                            if (purchase.getSku().equals("vip_membership_monthly")) {
                                disabledButton(btnMonth1);
                                displayMessageClass.displayShortMessage(getString(R.string.purchase_success));
                                idMonth = 1;
                            }
                            if (purchase.getSku().equals("vip_membership_annual"))  {
                                disabledButton(btnMonth12);
                                displayMessageClass.displayShortMessage(getString(R.string.purchase_success));
                                idMonth = 12;
                            }
                            if (purchase.getSku().equals("vip_three_months")) {
                                disabledButton(btnMonth3);
                                displayMessageClass.displayShortMessage(getString(R.string.purchase_success));
                                idMonth = 3;
                            }
                            if (purchase.getSku().equals("vip_six_months")) {
                                disabledButton(btnMonth6);
                                displayMessageClass.displayShortMessage(getString(R.string.purchase_success));
                                idMonth = 6;
                            }
                        }

                        // VIP is set locally as soon as the listener reports success with a
                        // non-empty list, whichever SKUs matched and before the server has
                        // accepted the new end date.
                        SharedPreferencesManager.setIsVip(this, true);
                        // retry() resubscribes after each error with no limit, so the update
                        // repeats until the server accepts it or the disposable is disposed; the
                        // user built from the response replaces the stored one.
                        membershipDisposable = editVipEndTime(idMonth)
                                .retry()
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(userResponse -> {
                                    SharedPreferencesManager.setUser(this, new User(userResponse));
                                    showMainLoading(false);
                                }, throwable -> {
                                    Log.e(BuyVipMembershipActivity.class.getSimpleName(), "BUY", throwable);
                                    showMainLoading(false);
                                });
                    } else {
                        displayMessageClass.displayShortMessage(AppBillingUtils.getBillingErrorMessage(responseCode, this));
                    }
                })
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // queryPurchases reads the subscriptions the store already knows for this account,
                // so owned durations are dimmed and disabled when the screen opens.
                if (responseCode == 0) {
                    List<Purchase> purchasesList = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                    if (purchasesList != null) {
                        for (Purchase purchase: purchasesList) {
                            switch (purchase.getSku()) {
                                case "vip_membership_monthly": disabledButton(btnMonth1); break;
                                case "vip_membership_annual": disabledButton(btnMonth12); break;
                                case "vip_three_months": disabledButton(btnMonth3); break;
                                case "vip_six_months": disabledButton(btnMonth6); break;
                            }
                        }
                    }
                }
                // Runs whatever the setup code, so the options are shown even when billing setup
                // failed.
                showMainLoading(false);
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    protected void disabledButton(View button) {
        button.setEnabled(false);
        button.setAlpha(0.7f);
    }

    @Override
    public void onClick(View v) {
        if (membershipDisposable != null && !membershipDisposable.isDisposed()) {
            membershipDisposable.dispose();
            showMainLoading(false);
        }

        if (v.getId() == R.id.btnPromoCode) {
            // The dialog calls back into saveText with the entered code.
            showDialogFragment(EditTextDialog.newInstance(getString(R.string.enter_promo_code), "", "promoCode", "text", this));
        } else if (v.getId() == R.id.btnRestore) {
            showMainLoading(true);
            onClickRestore();
        } else {
            // Each duration button maps to one subscription SKU; an id not listed leaves skuObject
            // null and the click is only logged.
            List<String> skuList = new ArrayList<>();

            String skuObject = null;

            switch (v.getId()) {
                case R.id.btnMonth1: skuObject = "vip_membership_monthly"; break;
                case R.id.btnMonth12: skuObject = "vip_membership_annual"; break;
                case R.id.btnMonth3: skuObject = "vip_three_months"; break;
                case R.id.btnMonth6: skuObject = "vip_six_months"; break;
            }

            if (skuObject == null) {
                Log.e("Membership", "skuObject is null");
                return;
            }

            skuList.add(skuObject);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            // Results arrive asynchronously; only an OK code with at least one detail launches the
            // purchase flow, using the first entry since exactly one SKU was requested. The
            // outcome then reaches the purchases listener set in createBillingClient.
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
        }
    }

    /**
     * Asks BillingClientManager for the user's current subscription status and syncs the local VIP
     * flag with the isVip value of the emitted response.
     */
    private void onClickRestore() {
        BillingClientManager billingClientManager = new BillingClientManager(this);
        membershipDisposable = billingClientManager.billingSubscribesObservable(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(userResponse -> {
                    showMainLoading(false);
                    displayMessageClass.displayShortMessage("Membership status successfully updated.");
                    Log.d(BuyVipMembershipActivity.class.getSimpleName().toUpperCase(), "THIS USER IS " + (!userResponse.isVip() ? "NOT " : "") + "VIP MEMBER");
                    Log.d(BuyVipMembershipActivity.class.getSimpleName().toUpperCase(), "THIS vip_end_time:" + (SharedPreferencesManager.getUser(this).getVipEndTime() != null ? SharedPreferencesManager.getUser(this).getVipEndTime() : "NULL"));
                    SharedPreferencesManager.setIsVip(this, userResponse.isVip());
                    // When a stored end time exists but the response says the user is not VIP, an
                    // edit request is sent through updateStatusVipToApiWhenExpired.
                    if (SharedPreferencesManager.getUser(this).getVipEndTime() != null && !userResponse.isVip())
                        updateStatusVipToApiWhenExpired();
                }, throwable -> {
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    showMainLoading(false);
                    Log.e(BuyVipMembershipActivity.class.getSimpleName().toUpperCase(), throwable.getMessage() == null ? "" : throwable.getMessage());
                });

    }

    private void showDialogFragment(DialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), "base_dialog");
    }

    /**
     * Passing true shows the spinner and hides and disables the options; false reverses all three.
     */
    private void showMainLoading(boolean active) {
        mLoading.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        mOptions.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        mOptions.setEnabled(!active);
    }

    @Override
    public void saveText(String newText, ArrayList<Integer> queries, String tag, DialogFragment dialogFragment) {
        showMainLoading(true);
        dialogFragment.dismiss();
        membershipDisposable = MatchService.getClient()
                .checkPromotionCode(new PromotionCodeRequest(SharedPreferencesManager.getUser(this).getAccessToken(), newText))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(promotionCodeResponse -> {
                    Snackbar errorSnackbar = Snackbar.make(findViewById(R.id.mParent), promotionCodeResponse.getName() + " Activated", Snackbar.LENGTH_SHORT);
                    errorSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPink));
                    errorSnackbar.show();
                    // Reassigning the field to the inner request lets onClick and onDestroy
                    // dispose the end-date update; as on the purchase path it retries until it
                    // succeeds.
                    membershipDisposable = editVipEndTime(promotionCodeResponse.getVipDuration())
                            .retry()
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(userResponse -> {
                                // Unlike the purchase listener, the VIP flag is set here only
                                // after the server accepts the new end date.
                                SharedPreferencesManager.setIsVip(this, true);
                                SharedPreferencesManager.setUser(this, new User(userResponse));
                                showMainLoading(false);
                            }, throwable -> {
                                Log.e(BuyVipMembershipActivity.class.getSimpleName(), "PROMOCODE2", throwable);
                                showMainLoading(false);
                            });
                }, throwable -> {
                    Log.e(BuyVipMembershipActivity.class.getSimpleName(), "PROMOCODE1", throwable);
                    showMainLoading(false);
                    // The error is parsed into a MessageResponse so its detail text can be shown
                    // in the snackbar.
                    MessageResponse error = ErrorUtils.parseError(throwable, this);
                    Snackbar errorSnackbar = Snackbar.make(findViewById(R.id.mParent), error.getDetail(), Snackbar.LENGTH_SHORT);
                    errorSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPink));
                    errorSnackbar.show();
                });
    }

    /**
     * Builds the end date as now plus the given months in MM-dd-yyyy form, using the device clock
     * and time zone. Calendar.add clamps the day, so one month added on the 31st of a month
     * followed by a 30-day month lands on the 30th. The request is only sent when a caller
     * subscribes to the returned Single.
     */
    private Single<UserResponse> editVipEndTime(int month) {
        EditUserRequest editUserRequest = new EditUserRequest(SharedPreferencesManager.getUser(this).getAccessToken());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, month);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        editUserRequest.setVipEndTime(format.format(cal.getTime()));
        return UserService.getClient().editUser(editUserRequest);
    }

    /**
     * Sends an edit whose VIP end time is an empty string and stores the returned user; errors are
     * swallowed, and the subscription lives in mCompositeDisposable.
     */
    private void updateStatusVipToApiWhenExpired() {
        mCompositeDisposable.add(UserService.getClient()
                .editUser(new EditUserRequest(SharedPreferencesManager.getUser(this).getAccessToken())
                        .setVipEndTime(""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(user -> SharedPreferencesManager.setUser(this, user), throwable -> {})
        );
    }

    @Override
    protected void onDestroy() {
        if (membershipDisposable != null) membershipDisposable.dispose();
        if (mBillingClient != null) mBillingClient.endConnection();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
