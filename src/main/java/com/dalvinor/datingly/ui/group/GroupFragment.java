/*
 * Shows chat groups on a tabbed screen: the first tab lists the user's own groups, and one more
 * tab is added for each category fetched from GroupMessagingService. Selecting a tab switches the
 * RecyclerView between the two adapters, fetches that tab's groups again and restyles the header
 * with a title, an icon and a background image or colour. Tab position p above zero maps to index
 * p-1 of categoryArrayList, and both setBackgrounds and onClickGroup rely on that mapping. Every
 * request is added to one CompositeDisposable, which is cleared when the view is destroyed and
 * disposed in onDestroy. Adapter callbacks come back here to join or leave a group, or to open
 * ChatGroupActivity for a joined group.
 */
package com.dalvinor.datingly.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterGroup;
import com.dalvinor.datingly.adapters.AdapterMyGroup;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.Category;
import com.dalvinor.datingly.data.entities.Group;
import com.dalvinor.datingly.data.remote.requests.EmptyRequest;
import com.dalvinor.datingly.data.remote.requests.GetGroupsRequest;
import com.dalvinor.datingly.data.remote.requests.JoinGroupRequest;
import com.dalvinor.datingly.data.remote.services.groupMessaging.GroupMessagingService;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupFragment extends Fragment
        implements AdapterGroup.OnClickGroup, AdapterMyGroup.OnClickMyGroup {
    private static final int TAB_POSITION_MY_GROUP = 0;
    private TabLayout tabLayout;
    private ImageView ivGroup, bgColor;
    /**
     * Holds every network subscription so they can all be dropped together in onDestroyView or
     * onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Filled by getCategories in server order, and each entry sits at tab position index+1, so the
     * list and the tabs must be changed together.
     */
    private ArrayList<Category> categoryArrayList = new ArrayList<>();
    private ArrayList<Group> groupArrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tvNoGroup, tvNameGroup;
    private View blackTab;
    /**
     * Position of the tab whose category colour equals the color_black string; -1 means no such
     * tab, and blackTab then stays null.
     */
    private int blackTabPos = -1;
    private AdView mAdvertisingFooter;
    private String accessToken;
    private ProgressBar progressBar;
    private DisplayMessageClass displayMessageClass;
    private AdapterGroup adapterGroup;
    /**
     * Created eagerly because onCreateView attaches it before any request returns, and it starts
     * empty until getMyGroups fills it.
     */
    private AdapterMyGroup adapterMyGroup = new AdapterMyGroup(new ArrayList<>(), this);
    private UtilFirebaseAnalytics mUtilFbAnalytics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_group, container, false);

        // The token is read once here and reused for every later request made by this fragment.
        accessToken = SharedPreferencesManager.getUser(getContext()).getAccessToken();
        mUtilFbAnalytics = new UtilFirebaseAnalytics(
                getContext(), SharedPreferencesManager.getUser(getContext()));
        displayMessageClass = new DisplayMessageClass("init",
                view.findViewById(R.id.mLayoutContainer),
                getResources().getColor(R.color.colorPink));
        progressBar = view.findViewById(R.id.progressBar);
        tvNoGroup = view.findViewById(R.id.tvNoGroup);
        bgColor = view.findViewById(R.id.bgColor);
        // Clips the header image to the outline of its background shape.
        bgColor.setClipToOutline(true);
        tvNameGroup = view.findViewById(R.id.tvNameGroup);
        mAdvertisingFooter = view.findViewById(R.id.mAdvertisingFooter);
        ivGroup = view.findViewById(R.id.ivGroup);
        tabLayout = view.findViewById(R.id.tabLayout);


        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapterGroup = new AdapterGroup(this, new ArrayList<>(), getContext());
        // The my-group adapter goes in first because the first tab added is the my-group tab.
        recyclerView.setAdapter(adapterMyGroup);
        Glide.with(getContext())
                .load(R.drawable.placeholder)
                .apply(new RequestOptions().centerCrop())
                .into(bgColor);
        // Tints the placeholder with the same light blue that setBackgrounds applies for position
        // 0.
        bgColor.setColorFilter(getResources().getColor(R.color.colorLightBlue_my_group));

        // The my-group tab must exist before the categories arrive, so that category i ends up at
        // position i+1.
        addFirstTab();
        getCategories();
        // The tab listener is not attached yet, so the first tab's groups are loaded here
        // directly.
        getMyGroups();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setBackgroundBlackTab(tab.getPosition());
                setBackgrounds(tab.getPosition());
                tvNoGroup.setVisibility(View.GONE);

                // Only the position is checked; the tab's tag is not read.
                if (tab.getPosition() == TAB_POSITION_MY_GROUP) {
                    recyclerView.setAdapter(adapterMyGroup);
                    getMyGroups();
                } else {
                    recyclerView.setAdapter(adapterGroup);
                    // The tag was set from the category id in addTabsofCategories; when that id is
                    // an Integer, hashCode returns the id itself.
                    getGroups(tab.getTag().hashCode());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    private void setBackgrounds(int pos) {
        // Drops the tint of the previous tab so it does not stay on a category image.
        bgColor.clearColorFilter();

        if (pos == TAB_POSITION_MY_GROUP) {
            tvNameGroup.setText(getString(R.string.my_group));
            ivGroup.setImageResource(R.drawable.m_group_my_group);
            bgColor.setColorFilter(getResources().getColor(R.color.colorLightBlue_my_group));
        } else {
            // Moves past the my-group tab; for example, position 3 reads categoryArrayList.get(2).
            pos = pos - 1;
            Category category = categoryArrayList.get(pos);
            tvNameGroup.setText(category.getName());
            setImage(ivGroup.getContext(), ivGroup, category.getIcon());
            if (category.getBackgroundImage() != null && !category.getBackgroundImage().isEmpty()) {
                RequestOptions options = new RequestOptions()
                        .override(600, 300)

                        .placeholder(R.drawable.placeholder);
                Glide.with(getContext())
                        .load(category.getBackgroundImage())
                        .apply(options)
                        .into(bgColor);
            } else {
                // The category colour must be a string that Color.parseColor accepts, such as
                // "#RRGGBB"; otherwise that call throws IllegalArgumentException.
                bgColor.setColorFilter(Color.parseColor(category.getColor()));
            }
        }

    }

    /**
     * Static so that code holding only an ImageView and an icon URL can load it with the same
     * placeholder.
     */
    public static void setImage(Context context, ImageView ivGroup, String icon) {
        RequestOptions options = new RequestOptions()

                .placeholder(R.drawable.placeholder);

        Glide.with(context)
                .load(icon)
                .apply(options)
                .into(ivGroup);
    }

    private void addFirstTab() {
        TabLayout.Tab newTab = tabLayout.newTab().setText(getResources().getString(R.string.my_group));
        // The tag 0 matches TAB_POSITION_MY_GROUP, while category tabs carry their category id as
        // the tag.
        newTab.setTag(TAB_POSITION_MY_GROUP);
        tabLayout.addTab(newTab);
    }

    private void getCategories() {
        EmptyRequest emptyRequest = new EmptyRequest();

        mCompositeDisposable.add(
                GroupMessagingService.getClient().getCategories(emptyRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(categories -> {

                            progressBar.setVisibility(View.GONE);
                            // Clears the list before refilling it so that a repeated call does not
                            // leave duplicate entries.
                            categoryArrayList.clear();
                            categoryArrayList.addAll(categories);
                            addTabsofCategories();

                        }, throwable -> {

                            progressBar.setVisibility(View.GONE);

                            displayMessageClass.displayShortMessage(
                                    getString(R.string.error_try_again));
                        })
        );

    }

    private void addTabsofCategories() {
        int size = categoryArrayList.size();

        TabLayout.Tab tab;

        for (int i = 0; i < size; i++) {
            tab = tabLayout.newTab().setText(categoryArrayList.get(i).getName());
            tab.setTag(categoryArrayList.get(i).getId());
            tabLayout.addTab(tab);

            if (categoryArrayList.get(i).getColor().equals(
                    getString(R.string.color_black))) {
                // Child 0 of the TabLayout is the strip that holds the tab views, and child i+1 is
                // this category's tab, counting past the my-group tab.
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

                blackTab = vg.getChildAt(i + 1);
                // When several categories are black, the last one found is the one kept.
                blackTabPos = i + 1;
            }
        }

    }

    private void getMyGroups() {
        // The boolean form of GetGroupsRequest is used for the user's own groups, and the category
        // id form is used in getGroups.
        GetGroupsRequest request = new GetGroupsRequest(accessToken, true);

        mCompositeDisposable.add(
                GroupMessagingService.getClient().getGroups(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .map(groups -> {

                            ArrayList<Group> sortedList =
                                    new ArrayList<>(groups);
                            Collections.sort(sortedList,
                                    new GroupFragment.MessagesQtyComparator.StatusComparator());
                            
                            return sortedList;
                        })
                        .subscribe(groups -> {
                            progressBar.setVisibility(View.GONE);
                            // The message tvNoGroup is only made visible here; onTabSelected hides
                            // it again on every tab change.
                            adapterMyGroup.setList(groups);

                            if (groups.isEmpty()) {
                                tvNoGroup.setVisibility(View.VISIBLE);
                            }
                        }, throwable -> {
                            displayMessageClass.displayShortMessage(throwable.getMessage());
                        })
        );

    }

    private void getGroups(Integer catId) {
        GetGroupsRequest request =
                new GetGroupsRequest(accessToken, catId);

        mCompositeDisposable.add(
                GroupMessagingService.getClient().getGroups(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(groups -> {
                            // Each response creates a new list, so the adapter gets a fresh list
                            // rather than the one it held before.
                            groupArrayList = new ArrayList<>();
                            groupArrayList.addAll(groups);
                            adapterGroup.setList(groupArrayList);

                            if (groupArrayList.isEmpty()) {
                                tvNoGroup.setVisibility(View.VISIBLE);
                            }
                        }, throwable -> {
                            displayMessageClass.displayShortMessage(throwable.getMessage());
                        })
        );

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every menu entry, so this screen shows an empty options menu.
        menu.clear();
    }

    /**
     * Only the black category's tab gets a special background: the selected drawable when that tab
     * is chosen, and the unselected one when any other tab is chosen. Nothing is done when
     * blackTabPos is -1.
     */
    private void setBackgroundBlackTab(int pos) {
        if (pos == blackTabPos) {
            blackTab.setBackground(
                    getResources().getDrawable(R.drawable.tab_bdsm_selected));
        } else if (blackTabPos != -1) {
            blackTab.setBackground(
                    getResources().getDrawable(R.drawable.tab_unselected));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdvertisingFooter != null) {
            mAdvertisingFooter.destroy();
        }
        // onDestroyView only cleared it, so the composite is disposed here once the fragment goes.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        if (mAdvertisingFooter != null) {
            // The ad is paused before super.onPause, and it is resumed only after super.onResume.
            mAdvertisingFooter.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdvertisingFooter != null) {
            mAdvertisingFooter.resume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            // clear, unlike dispose, leaves the composite usable, so requests made after the view
            // is created again can still be added to it.
            mCompositeDisposable.clear();
        }
    }

    @Override
    public void onClickJoinExitGroup(Group group, int pos, TextView tvStatus, ImageView ivJoined, ImageView ivJoin, boolean isJoined) {
        JoinGroupRequest request = new JoinGroupRequest(
                accessToken, group.getId(), !isJoined);

        mCompositeDisposable.add(
                GroupMessagingService.getClient().joinGroup(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(detailResponse -> {

                            // Only the category list passes the joined and join views; the
                            // my-group list passes null, so the reply is sent to the adapter that
                            // made the call.
                            if (ivJoined != null) {
                                adapterGroup.notifityGroupAdded(
                                        group, tvStatus, ivJoined, ivJoin, isJoined);
                            } else {
                                // Leaving a group from the my-group list removes its row at pos.
                                adapterMyGroup.notifyRemoveGroup(pos);
                            }
                        }, throwable -> {
                            displayMessageClass.displayShortMessage(throwable.getMessage());
                        })
        );

    }

    @Override
    public void onClickGroup(Group group) {
        if (!group.isJoined()) {
            displayMessageClass.displayShortMessage("You are not a member of this group.");
        } else {
            Intent intent = new Intent(getContext(), ChatGroupActivity.class);

            String bgColor = null;
            String bgImage = null;

            // The selected position decides the chat background; position p above zero reads
            // category p-1, in the same way as setBackgrounds.
            int tabSelected = tabLayout.getSelectedTabPosition();

            if (tabSelected == TAB_POSITION_MY_GROUP) {
                bgColor = getString(R.string.colorLightBlue);
            } else {
                Category category = categoryArrayList.get(tabSelected - 1);

                if (category.getBackgroundImage() != null &&
                        category.getBackgroundImage().length() > 8) {
                    bgImage = category.getBackgroundImage();
                } else {
                    bgColor = category.getColor();
                }
            }
            mUtilFbAnalytics.sendUserInfo("show_chat_group", group);


            // Exactly one of bgColor and bgImage is non-null, and ChatGroupActivity receives both
            // under the extra "argsBg" together with the group.
            Bundle bundle = new Bundle();

            bundle.putString("bgColor", bgColor);
            bundle.putString("bgImage", bgImage);
            bundle.putParcelable("group", group);

            intent.putExtra("argsBg", bundle);
            startActivity(intent);
        }
    }

    /**
     * Only a holder for the nested comparator, which getMyGroups uses to sort the list.
     */
    public static class MessagesQtyComparator {

        // Orders groups by unread message count, highest first
        public static class StatusComparator implements Comparator<Group> {

            @Override
            public int compare(Group t1, Group t2) {

                // Subtracting t1's count from t2's sorts in descending order: with unread counts
                // of 5 and 2, compare(g5, g2) returns 2-5 = -3, so g5 comes first.
                return (t2.getUnreadMessagesQty().intValue() -
                        t1.getUnreadMessagesQty().intValue());
            }
        }
    }
}
