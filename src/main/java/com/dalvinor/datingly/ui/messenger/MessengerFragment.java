/*
 * Shows the user's conversation list and a horizontal strip of favorite users, each backed by its
 * own adapter, and handles the actions those rows raise. onCreateView inflates and wires the
 * views, reads the access token and VIP flag from SharedPreferencesManager, and picks the VIP or
 * non-VIP layout. onResume then reloads both lists through RxJava calls to MessagingService and
 * UserService. All subscriptions go into one CompositeDisposable, which onDestroy disposes.
 * Opening a chat requires VIP and otherwise shows VipFeatureDialog; reporting is a two-step flow
 * in which reportUser stores the target id and saveReport later sends it.
 */
package com.dalvinor.datingly.ui.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterFavorites;
import com.dalvinor.datingly.adapters.AdapterMessenger;
import com.dalvinor.datingly.adapters.Messenger;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.billingClient.BillingClientManager;
import com.dalvinor.datingly.data.remote.requests.AddReportRequest;
import com.dalvinor.datingly.data.remote.requests.DeleteMessagingRequest;
import com.dalvinor.datingly.data.remote.requests.GetConversationRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.services.messaging.MessagingService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.DialogReport;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.dialogs.VipFeatureDialog;
import com.dalvinor.datingly.ui.profile.membership.BuyVipMembershipActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class MessengerFragment extends Fragment implements AdapterMessenger.OnClickMessenger, AdapterFavorites.OnClickUser, VipFeatureDialog.OnClickBuyVip,  DialogReport.OnDialogReport {

    private RecyclerView recyclerView, recyclerViewFavorites;
    private TextView tvNoMessages, mEmptyFavs, mBuyVip;
    private RelativeLayout layoutVip;
    private FrameLayout layoutNoVip;
    private ProgressBar loading;
    /**
     * Collects every network subscription made here, so that a single dispose in onDestroy cancels
     * whatever is still pending.
     */
    private CompositeDisposable mCompositeDisponsable = new CompositeDisposable();
    /**
     * Built when the fragment is constructed, not in onCreateView, so a recreated view reattaches
     * this same adapter instance.
     */
    private AdapterMessenger adapterMessenger = new AdapterMessenger(new ArrayList<>(), this);
    private AdapterFavorites adapterFavorites;
    private Context context;
    private TextView mClose;
    private String accessToken;
    private DeleteMessagingRequest deleteRequest;
    private BillingClientManager mBillingManager;
    private DisplayMessageClass displayMessageClass;
    private View v;
    private String receivingUserId; //For dialog report user

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is taken from the inflated view and later used to read the stored user; the
        // other calls use getContext() instead.
        v = inflater.inflate(R.layout.fragment_messenger, container, false);
        context = v.getContext();
        layoutVip = v.findViewById(R.id.layoutVip);
        mBuyVip = v.findViewById(R.id.mBuyVip);
        layoutNoVip = v.findViewById(R.id.layoutNoVip);
        mClose = v.findViewById(R.id.mClose);
        mClose.setVisibility(View.GONE);
        recyclerViewFavorites = v.findViewById(R.id.recyclerViewTop);
        recyclerView = v.findViewById(R.id.recyclerView);
        tvNoMessages = v.findViewById(R.id.tvNoMessages);
        mEmptyFavs = v.findViewById(R.id.mEmptyFavs);
        loading = v.findViewById(R.id.progressBar);
        displayMessageClass = new DisplayMessageClass(v.findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));
        // The token is read once per view creation and reused by every request this fragment
        // builds, including the shared deleteRequest.
        accessToken = SharedPreferencesManager.getUser(context).getAccessToken();
        deleteRequest = new DeleteMessagingRequest(accessToken);
        // The VIP flag is read here only to choose which layout is visible; onClickMessage reads
        // it again on every tap.
        if (SharedPreferencesManager.getIsVip(getContext())) {
            layoutVip.setVisibility(View.VISIBLE);
            layoutNoVip.setVisibility(View.GONE);
        } else {
            layoutVip.setVisibility(View.GONE);
            layoutNoVip.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(adapterMessenger);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapterFavorites = new AdapterFavorites(new ArrayList<>(), this);
        recyclerViewFavorites.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewFavorites.setAdapter(adapterFavorites);

        mBuyVip.setOnClickListener(view -> startActivity(new Intent(getContext(), BuyVipMembershipActivity.class)));

        return v;
    }


    /**
     * Maps each user in the response through User::new and collects them into one list for the
     * adapter. The empty marker is only ever made visible here; onResume hides it before each
     * reload.
     */
    private void getFavorites() {
        GetUsersRequest favoritesRequest = new GetUsersRequest(accessToken, true, 0);
        // Because observeOn precedes the mapping steps, the mapping and toList run on the main
        // thread, while subscribeOn starts the request on a new thread.
        mCompositeDisponsable.add(UserService.getClient().getUsers(favoritesRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable(users -> users)
                .map(User::new)
                .toList()
                .subscribe(list -> {
                    adapterFavorites.setList(list);
                    if (list.isEmpty()) mEmptyFavs.setVisibility(View.VISIBLE);
                }, error -> displayMessageClass.displayShortMessage(error.getMessage())));
    }

    /**
     * showLoading controls only whether the spinner is shown. Both the success and error branches
     * hide it, so a call with false leaves it hidden.
     */
    private void getConversations(boolean showLoading) {
        if (showLoading) loading.setVisibility(View.VISIBLE);
        GetConversationRequest getConversationRequest = new GetConversationRequest(accessToken);
        // retry(3) resubscribes up to three times on an upstream error; a fourth failure, like one
        // from the mapping steps after it, reaches the error branch below.
        mCompositeDisponsable.add(MessagingService.getClient().getConversation(getConversationRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .retry(3)
                .flatMapIterable(response -> response)
                .map(Messenger::new)
                .toList()
                .subscribe(list -> {
                            loading.setVisibility(View.GONE);
                            if (list.isEmpty()) {
                                tvNoMessages.setVisibility(View.VISIBLE);
                            } else {
                                tvNoMessages.setVisibility(View.GONE);
                                // Only a non-empty result replaces the adapter's rows; an empty
                                // result just shows the no-messages text.
                                adapterMessenger.setNewList(list);
                            }
                        },
                        throwable -> {
                            loading.setVisibility(View.GONE);
                            displayMessageClass.displayShortMessage(throwable.getMessage());
                        }));
    }

    @Override
    public void onClickUser(String conversationUserId, String userName) {
        // A tap on a favorite reuses the conversation path with refreshBadge set to true, so it
        // gets the same VIP check and the same badge refresh.
        onClickMessage(conversationUserId, userName, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any items contributed elsewhere while this fragment is
        // showing.
        menu.clear();
    }

    /**
     * Unwraps nested ContextWrapper layers through getBaseContext until it finds an Activity. For
     * example, a wrapper around MainActivity resolves to MainActivity after one step. A null
     * context, or one that is not a ContextWrapper, yields null.
     */
    public Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    @Override
    public void onClickMessage(String conversationUserId, String receiverName, boolean refreshBadge) {
        if (refreshBadge){
            if (getActivity(getContext()) instanceof MainActivity) {
                // The badge refresh waits 1000 ms on a Timer thread. run resolves the activity
                // again at firing time, because the fragment may have lost its context by then,
                // and it posts getNotificationsBadge back to the UI thread.
                long notificationDelay = 1000L;
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity activity = (MainActivity) getActivity(getContext());
                        if (activity != null) activity.runOnUiThread(activity::getNotificationsBadge);
                    }
                }, notificationDelay);
            }

        }
        // Only VIP users open the chat, which receives the other user's id and name as extras;
        // everyone else gets the buy-VIP dialog, whose callbacks come back to this fragment.
        if (SharedPreferencesManager.getIsVip(getContext())) {
            Intent intent = new Intent(getContext(), ChatMessengerActivity.class);
            intent.putExtra("conversationUserId", conversationUserId);
            intent.putExtra("receiverName", receiverName);
            startActivity(intent);
        } else {
            VipFeatureDialog dialog = VipFeatureDialog.newInstance(true).setOnClickBuyVip(this);
            // This call uses the Fragment's own no-argument getActivity(), not the
            // context-unwrapping overload above.
            dialog.show(getActivity().getSupportFragmentManager(), "layout_dialog_vip_feature");
        }
    }

    @Override
    public void emptyList() {
        tvNoMessages.setVisibility(View.VISIBLE);
    }

    @Override
    public void deleteConversation(String conversationUserId, int position) {
        // The single request built in onCreateView is reused; the setter returns the request that
        // is sent.
        DeleteMessagingRequest request = deleteRequest.setUserConversationId(conversationUserId);
        mCompositeDisponsable.add(MessagingService.getClient().deleteConversation(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                            // The row is removed by the position captured when the action was
                            // raised, and only after the server call succeeds.
                            adapterMessenger.notifyRemovedItem(position);
                        },
                        error -> displayMessageClass.displayShortMessage("There was a problem, try again.")));
    }

    @Override
    public void blockUser(String idReceiver, int position) {
        // Blocking is sent through the same addReport endpoint as reports, and on success the
        // conversation row is removed.
        AddReportRequest request = AddReportRequest.block(accessToken, idReceiver, true);
        mCompositeDisponsable.add(UserService.getClient().addReport(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> adapterMessenger.notifyRemovedItem(position),
                        error -> displayMessageClass.displayShortMessage(getString(R.string.error_try_again))));
    }

    private void showDialogFragment(DialogFragment dialogFragment) {
        // The dialog is shown through getFragmentManager() with a fixed tag.
        dialogFragment.show(getFragmentManager(), "base_dialog");
    }

    @Override
    public void reportUser(String idReceiver) {
        // The id must be stored before the dialog appears, because the dialog's callback,
        // saveReport, carries only the reason and notes.
        this.receivingUserId = idReceiver;
        showDialogFragment(new DialogReport().setOnDialogReport(this));
    }

    @Override
    public void saveReport(String selectedReason, String notes) {
        // receivingUserId holds the id from the most recent reportUser call.
        AddReportRequest request = AddReportRequest.report(accessToken, receivingUserId, selectedReason, notes);
        mCompositeDisponsable.add(UserService.getClient().addReport(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(this::onSuccessReport, this::onErrorReport));
    }

    private void onSuccessReport(DetailResponse response) {
        displayMessageClass.displayShortMessage(getString(R.string.success_report));
    }

    private void onErrorReport(Throwable throwable) {
        displayMessageClass.displayShortMessage(getString(R.string.error_report));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels in-flight requests, so their callbacks no longer touch views after
        // destruction.
        if (mCompositeDisponsable != null && !mCompositeDisponsable.isDisposed()) {
            mCompositeDisponsable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both empty markers are hidden before the reload, so only the fresh results can make them
        // visible again.
        mEmptyFavs.setVisibility(View.GONE);
        tvNoMessages.setVisibility(View.GONE);
        // The conversation reload passes false, so resuming never shows the spinner.
        getConversations(false);
        getFavorites();
    }

    public static class MessagesQtyComparator {
        public static class StatusComparator implements Comparator<Messenger> {
            @Override
            public int compare(Messenger o1, Messenger o2) {
                // Sorts in descending order of unread count. For example, o1 with 2 and o2 with 5
                // gives 3, which places o2 first; equal counts give 0.
                return o2.getUnreadMessagesQty() - o1.getUnreadMessagesQty();
            }
        }
    }

    @Override
    public void onClickBuyVip() {
        // This opens the same purchase screen as the mBuyVip button in onCreateView.
        startActivity(new Intent(getContext(), BuyVipMembershipActivity.class));
    }

    @Override
    public void onClickCloseDialog(VipFeatureDialog dialogFragment) {
        // Closing only dismisses the dialog, so the chat stays unopened.
        dialogFragment.dismiss();
    }
}
