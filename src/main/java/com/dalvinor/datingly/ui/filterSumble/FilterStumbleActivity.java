/*
 * Shows a filter screen whose sections of checkable profile options are loaded from the server,
 * one request per CategorySection, and are pre-checked from the stored user's current seeking-for
 * lists. On apply, the checked options, search radius and age range are copied into a fresh copy
 * of the stored user and sent as an EditUserRequest, together with a tags update when the user has
 * tags. The server's returned user then replaces the stored one, and the screen finishes with
 * RESULT_OK. The tag picker is opened through the adapter's filter listener, and its result is
 * read back from the stored user rather than from the returned Intent.
 */
package com.dalvinor.datingly.ui.filterSumble;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.ProfileOptionsRequest;
import com.dalvinor.datingly.data.remote.requests.TagsRequest;
import com.dalvinor.datingly.data.remote.services.tags.TagsService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.profile.TagActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FilterStumbleActivity extends BaseActivity {
    RecyclerView mList;
    View view;
    ProgressBar mApplyLoading;
    Button mApply;
    ProgressBar mLoadingFilters;
    /**
     * Request code for TagActivity; onActivityResult matches on it to refresh the selected tags.
     */
    private static final int REQUEST_TAGS = 234;

    FilterStumbleAdapter filterStumbleAdapter;
    /**
     * Snapshot of the stored user taken in onCreate; option pre-checking and the footer read from
     * it, while the apply handler loads its own fresh copy.
     */
    User user;
    /**
     * Holds only the apply-time save subscriptions, which onDestroy disposes.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SharedPreferencesManager.getUser(this);
        setContentView(R.layout.activity_filter_stumble);

        filterStumbleAdapter = new FilterStumbleAdapter();

        filterStumbleAdapter.setOnClickFilterListener(this::attendOnClickFilterListener);

        mList = (RecyclerView) findViewById(R.id.mList);
        view = findViewById(R.id.mClose);
        mApplyLoading = (ProgressBar) findViewById(R.id.mApplyLoading);
        mApply = (Button) findViewById(R.id.mApply);
        mLoadingFilters = (ProgressBar) findViewById(R.id.mLoadingFilters);

        mList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Tags come from the stored user and are shown only when the list is non-null.
        if(SharedPreferencesManager.getUser(this).getTags()!=null){
            filterStumbleAdapter.setTagsSelected(SharedPreferencesManager.getUser(this).getTags());
        }

        mList.setAdapter(filterStumbleAdapter);
        List<Single<List<FilterStumbleAdapter.OptionItem>>> listSingles = new ArrayList<>();

        for (FilterStumbleAdapter.CategorySection value : FilterStumbleAdapter.CategorySection.values()) {
            listSingles.add(getOption(value));
        }

        showLoading(true);
        // Single.zip waits for every category request and yields results in
        // CategorySection.values() order; if any one request fails, no section is added at all,
        // and the footer still shows the stored values.
        Single.zip(listSingles, objects -> objects).subscribe(objects -> {
            for (Object object : objects) {
                List<FilterStumbleAdapter.OptionItem> optionItemList = ((List<FilterStumbleAdapter.OptionItem>) object);
                if (!optionItemList.isEmpty()) {
                    // Each non-empty section gets a synthetic "All" entry at index 0, so a
                    // category answered with 3 options ends up with 4 items; a category with no
                    // options gets no section and so never appears in sectionListMap.
                    optionItemList.add(0, new FilterStumbleAdapter.OptionItem(optionItemList.get(0).getCategorySection(), new ProfileOption(FilterStumbleAdapter.ID_OPTION_ALL, "All")));
                    filterStumbleAdapter.addSection(optionItemList.get(0).getCategorySection(), optionItemList.get(0).getCategorySection().getTitle(), optionItemList);
                }
            }
            showLoading(false);

            // The footer is filled only after loading ends, on both success and failure, from the
            // snapshot user's range and ages.
            filterStumbleAdapter.setInfoFooter(user.getSearchRange(), user.getAgeMin(), user.getAgeMax());
        }, throwable -> {
            showLoading(false);
            filterStumbleAdapter.setInfoFooter(user.getSearchRange(), user.getAgeMin(), user.getAgeMax());
            Toast.makeText(this, getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
        });

        mApply.setOnClickListener(v -> {
            User user = SharedPreferencesManager.getUser(this);
            // Choosing the maximum radius is stored as a null range rather than the maximum value.
            user.setSearchRange(Constants.SEARCH_RANGE_MAX.equals(filterStumbleAdapter.getRadiusSelected())? null : filterStumbleAdapter.getRadiusSelected());
            user.setAgeMin(filterStumbleAdapter.getAgeFrom());
            user.setAgeMax(filterStumbleAdapter.getAgeTo());

            // Only sections that were actually added are walked. A section with nothing checked
            // yields an empty list, which overwrites that seeking-for list, while categories
            // missing from the map keep their stored values.
            for (FilterStumbleAdapter.CategorySection categorySection : filterStumbleAdapter.sectionListMap.keySet()) {
                List<ProfileOption> profileOptionList = new ArrayList<>();
                for (FilterStumbleAdapter.OptionItem optionItem : filterStumbleAdapter.sectionListMap.get(categorySection)) {
                    // The "All" entry is left out by its id, so only real options are saved.
                    if (optionItem.isChecked() && !optionItem.getProfileOption().getId().equals(FilterStumbleAdapter.ID_OPTION_ALL)) {
                        profileOptionList.add(optionItem.getProfileOption());
                    }
                }

                switch (categorySection) {
                    case GENDER:
                        user.setGenderSeekingFor(profileOptionList);
                        break;
                    case SEXUAL_ORIENTATION:
                        user.setSexualOrientationSeekingFor(profileOptionList);
                        break;
                    case NATIONALITY:
                        user.setNationalitySeekingFor(profileOptionList);
                        break;
                    case ETHNICITY:
                        user.setEthnicitySeekingFor(profileOptionList);
                        break;
                    case KINKI_SIDE:
                        user.setKinkSideSeekingFor(profileOptionList);
                        break;
                    case RELATIONSHIP_STATUS:
                        user.setRelationshipStatusSeekingFor(profileOptionList);
                        break;
                }
            }

            // The request is built from the lists just written into the user, converted to id
            // lists.
            EditUserRequest editUserRequest = new EditUserRequest(user.getAccessToken());
            editUserRequest.setEthnicitySeekingFor(User.getIdsFromProfileOptions(user.getEthnicitySeekingFor()));
            editUserRequest.setGenderSeekingFor(User.getIdsFromProfileOptions(user.getGenderSeekingFor()));
            editUserRequest.setKinkSideSeekingFor(User.getIdsFromProfileOptions(user.getKinkSideSeekingFor()));
            editUserRequest.setNationalitySeekingFor(User.getIdsFromProfileOptions(user.getNationalitySeekingFor()));
            editUserRequest.setSexualOrientationSeekingFor(User.getIdsFromProfileOptions(user.getSexualOrientationSeekingFor()));
            editUserRequest.setRelationshipStatusSeekingFor(User.getIdsFromProfileOptions(user.getRelationshipStatusSeekingFor()));
            editUserRequest.setSearchRange(Constants.SEARCH_RANGE_MAX.equals(filterStumbleAdapter.getRadiusSelected())? null : filterStumbleAdapter.getRadiusSelected());
            // With the maximum radius selected, latitude and longitude are also sent as null
            // together with the null range.
            if(Constants.SEARCH_RANGE_MAX.equals(filterStumbleAdapter.getRadiusSelected())){
                editUserRequest.setLatitude(null);
                editUserRequest.setLongitude(null);
            }
            editUserRequest.setAgeMin(filterStumbleAdapter.getAgeFrom());
            editUserRequest.setAgeMax(filterStumbleAdapter.getAgeTo());
            // Disables the apply button while saving, so a second tap cannot start a parallel
            // request.
            showLoadingApply(true);

            // Tags are pushed only when the user has at least one; zipWith runs both requests and
            // keeps only the edited user. If either request fails, the error handler just restores
            // the button and the screen stays open.
            if (user.getTags() != null && !user.getTags().isEmpty()) {
                TagsRequest tagsRequest = TagsRequest.setUserTags(SharedPreferencesManager.getUser(this).getAccessToken(), getIdOfTags(user.getTags()));
                Single<List<Tag>> tagsObserve = TagsService.getClient().setUserTags(tagsRequest);
                // The tag list is captured before the request so it can be attached to the
                // server's returned user on success.
                List<Tag> tagList = user.getTags();
                Disposable disposable = tagsObserve
                        .zipWith(saveData(editUserRequest), (tags, editedUser) -> editedUser)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(editedUser -> onSuccessSaveData(editedUser, tagList), throwable -> {
                            showLoadingApply(false);
                        });
                compositeDisposable.add(disposable);

            } else {
                Disposable disposable = saveData(editUserRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(this::onSuccessSaveData, throwable -> {
                            showLoadingApply(false);
                        });
                compositeDisposable.add(disposable);
            }
        });

        // The close view behaves like the back button, leaving without a result.
        view.setOnClickListener(v -> onBackPressed());
    }


    /**
     * Saving the returned user replaces the stored one, and RESULT_OK tells the caller the filters
     * changed.
     */
    private void onSuccessSaveData(User user) {
        showLoadingApply(false);
        SharedPreferencesManager.setUser(this, user);
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Same as the single-argument overload, but first puts the captured tags onto the returned
     * user so they are saved along with it.
     */
    private void onSuccessSaveData(User user, List<Tag> tagList) {
        user.setTags(tagList);
        showLoadingApply(false);
        SharedPreferencesManager.setUser(this, user);
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Maps tags to their ids in list order; an empty list gives an empty result.
     */
    private List<String> getIdOfTags(List<Tag> tag) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tag.size(); i++) {
            tags.add(tag.get(i).getId());
        }
        return tags;
    }

    private void attendOnClickFilterListener() {
        Intent intent = new Intent(this, TagActivity.class);
        startActivityForResult(intent, REQUEST_TAGS);
    }

    /**
     * The button turns INVISIBLE rather than GONE, so it keeps its layout space while the spinner
     * shows.
     */
    private void showLoadingApply(boolean isLoading) {
        mApply.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        mApplyLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mApply.setEnabled(!isLoading);
    }

    /**
     * Wraps the edit response in a User so both save paths hand a User to onSuccessSaveData.
     */
    private Single<User> saveData(EditUserRequest editUserRequest) {
        return UserService.getClient().editUser(editUserRequest)
                .map(User::new);
    }

    /**
     * While the filters load, the list and the apply button are hidden, so apply cannot run before
     * the sections exist.
     */
    private void showLoading(boolean loading) {
        mLoadingFilters.setVisibility(loading ? View.VISIBLE : View.GONE);
        mList.setVisibility(loading ? View.GONE : View.VISIBLE);
        mApply.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for REQUEST_TAGS, even a cancel, reloads the tags from the stored user,
        // because TagActivity is not read through the returned Intent.
        switch (requestCode) {
            case REQUEST_TAGS:
                List<Tag> tag = SharedPreferencesManager.getUser(this).getTags();
                if (tag != null) {
                    filterStumbleAdapter.setTagsSelected(tag);
                    filterStumbleAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Fetches one category's options by its API name off the main thread, wraps each option in an
     * OptionItem tagged with that category, and pre-checks it from the snapshot user. The results
     * are collected into one list that is delivered on the main thread for the zip in onCreate.
     */
    private Single<List<FilterStumbleAdapter.OptionItem>> getOption(FilterStumbleAdapter.CategorySection categorySection) {
        return UserService.getClient().getProfileOption(new ProfileOptionsRequest(categorySection.getApiName()))
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable(profileOptions -> profileOptions)
                .map(profileOption -> new FilterStumbleAdapter.OptionItem(categorySection, profileOption))
                .map(optionItem -> {
                    optionItem.setChecked(verifyIsChecked(user, optionItem));
                    return optionItem;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * An option starts checked when its id is in the user's seeking-for list for its category; any
     * other category starts unchecked.
     */
    private boolean verifyIsChecked(User user, FilterStumbleAdapter.OptionItem optionItem) {
        switch (optionItem.getCategorySection()) {
            case GENDER:
                return optionListContainsOption(optionItem, user.getGenderSeekingFor());
            case SEXUAL_ORIENTATION:
                return optionListContainsOption(optionItem, user.getSexualOrientationSeekingFor());
            case NATIONALITY:
                return optionListContainsOption(optionItem, user.getNationalitySeekingFor());
            case ETHNICITY:
                return optionListContainsOption(optionItem, user.getEthnicitySeekingFor());
            case KINKI_SIDE:
                return optionListContainsOption(optionItem, user.getKinkSideSeekingFor());
            case RELATIONSHIP_STATUS:
                return optionListContainsOption(optionItem, user.getRelationshipStatusSeekingFor());
            default:
                return false;
        }
    }

    /**
     * Matching is by id only, so another ProfileOption instance with the same id counts as
     * present. A null or empty list never matches.
     */
    private boolean optionListContainsOption(FilterStumbleAdapter.OptionItem optionItem, List<ProfileOption> profileOptionList) {
        if (profileOptionList != null && !profileOptionList.isEmpty()) {
            for (ProfileOption profileOption : profileOptionList) {
                if (optionItem.getProfileOption().getId().equals(profileOption.getId())) {
                    return true;
                }
            }
            return false;
        } else return false;
    }


}
