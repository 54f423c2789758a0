/*
 * Lets the user edit their profile tags. It loads the current tags into a selection list and
 * searches server tags as the user types. It also allows a typed name that matches nothing to be
 * added as a new tag. Save runs three server steps in a fixed order: deleteTags removes every tag
 * loaded at start, createTags creates the new names, and setTagsToUser assigns the full list. Each
 * step starts only after the previous one succeeds, and any error stops the chain with a message.
 * The final list is saved on the stored user before the screen closes.
 */
package com.dalvinor.datingly.ui.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterSearch;
import com.dalvinor.datingly.adapters.AdapterSelectedTag;
import com.dalvinor.datingly.adapters.AddTag;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.TagsRequest;
import com.dalvinor.datingly.data.remote.services.tags.TagsService;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from both adapters: a tapped search result, and the count of selected tags
 * after each change.
 */
public class TagActivity extends AppCompatActivity implements AdapterSearch.OnClickTag, AdapterSelectedTag.OnSelectedTag {

    private EditText etSearch;
    private ImageView mClose, mAdd;
    private TextView mTitle;
    private RecyclerView recyclerViewSearch;
    private RecyclerView recyclerViewSelectedTags;
    private ProgressBar loadingSearch;
    private ProgressBar loadingSelectedTags;
    private Button btnSave;

    private DisplayMessageClass displayMessageClass;

    /**
     * Both adapters start empty and report back to this activity through the two callback
     * interfaces.
     */
    private AdapterSelectedTag adapterSelectedTag = new AdapterSelectedTag(new ArrayList<>(), this);
    private AdapterSearch adapterSearchTag = new AdapterSearch(new ArrayList<>(), this);

    /**
     * Filled once by getTagsOfUser with the tags the user had at start. Save deletes all of them
     * before assigning the new set.
     */
    private List<Tag> oldTagsToDelete = new ArrayList<>();

    /**
     * Disposed in onDestroy, which cancels any search or save still running.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /** The latest search, cancelled by the next edit of the field. */
    private Disposable searchDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        //findsId
        findsId();
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));
        //adapters
        recyclerViewSelectedTags.setAdapter(adapterSelectedTag);
        recyclerViewSelectedTags.setLayoutManager(new FlowLayoutManager());

        recyclerViewSearch.setAdapter(adapterSearchTag);
        // The selected tags wrap across lines, while search results are listed vertically.
        recyclerViewSearch.setLayoutManager(new LinearLayoutManager(TagActivity.this, LinearLayout.VERTICAL, false));

        //get old tags
        getTagsOfUser();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit cancels the pending search and hides both buttons, the results and the
                // search spinner; searchTag shows them again once a response arrives. Empty text
                // leaves all of them hidden.
                final String text = etSearch.getText().toString();
                // An earlier reply that arrives after a new edit is dropped instead of overwriting
                // the newer results.
                if (searchDisposable != null)
                    searchDisposable.dispose();
                loadingSearch.setVisibility(View.GONE);
                //hide buttons
                mAdd.setVisibility(View.GONE);
                mClose.setVisibility(View.GONE);
                //hidden recyclerview
                recyclerViewSearch.setVisibility(View.GONE);
                //search tag
                if (text.length() > 0) {
                    searchTag(text);
                }
            }
        });
        //mClose
        mClose.setOnClickListener(view -> {
            // Setting null clears the field, which fires afterTextChanged with empty text and
            // hides the results and both buttons.
            etSearch.setText(null);
        });
        //mAdd
        mAdd.setOnClickListener(view -> {
            //hide mAdd
            mAdd.setVisibility(View.GONE);
            //add the tag
            adapterSelectedTag.addNotFoundSearchedTag(etSearch.getText().toString());
            //clean search
            etSearch.setText(null);
            recyclerViewSearch.setVisibility(View.GONE);
        });
        //save tags
        btnSave.setOnClickListener(view -> deleteTags(oldTagsToDelete));
    }


    /**
     * With no old tags, the delete request is skipped and the chain goes straight to creation.
     */
    private void deleteTags(List<Tag> oldTags) {
        if (oldTags.isEmpty())
            createTags(adapterSelectedTag.getListTagsFromAPI(true));
        else
            mCompositeDisposable.add(
                TagsService.getClient().deleteUserTags(TagsRequest.deleteTags(SharedPreferencesManager.getUser(this).getAccessToken(), getIdOfTags(oldTags)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(deletedTags -> createTags(adapterSelectedTag.getListTagsFromAPI(true)), error -> displayMessageClass.displayShortMessage("error delete old tags | " + error.getMessage()))
            );
    }

    /**
     * Tags that need creating are sent by name only. The server's reply is merged with the tags
     * the adapter returns for false, and that merged list is assigned.
     */
    private void createTags(List<Tag> newTags) {
        if (newTags.isEmpty())
            setTagsToUser(adapterSelectedTag.getListTagsFromAPI(false));
        else
            mCompositeDisposable.add(
                TagsService.getClient().createNewTag(TagsRequest.createNewTags(getNamesOfTags(newTags)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(createdTags -> {
                        // The newly created tags come first in the assigned list, followed by the
                        // existing selected tags.
                        createdTags.addAll(adapterSelectedTag.getListTagsFromAPI(false));
                        setTagsToUser(createdTags);
                    }, error -> displayMessageClass.displayShortMessage("Error || create_new_tag " + error.getMessage()))
            );
    }

    private void setTagsToUser(List<Tag> allTags) {
        mCompositeDisposable.add(
            TagsService.getClient().setUserTags(TagsRequest.setUserTags(SharedPreferencesManager.getUser(this).getAccessToken(), getIdOfTags(allTags)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(tagsOfUser -> {
                    // The stored user is reread, and its tags are replaced with the server's reply
                    // before it is saved again. ProfileFragment then keeps these tags when it
                    // refreshes.
                    User user = SharedPreferencesManager.getUser(this);
                    user.setTags(tagsOfUser);
                    SharedPreferencesManager.setUser(this, user);
                    // The screen closes only after a successful assignment. A failure leaves it
                    // open with the error shown.
                    onBackPressed();
                }, error -> displayMessageClass.displayShortMessage(error.getMessage()))
        );
    }


    /**
     * Collects the ids in list order; an empty list gives an empty list.
     */
    private List<String> getIdOfTags(List<Tag> listFullOfTags) {
        List<String> listWithIdsOfTags = new ArrayList<>();
        for (int index = 0; index < listFullOfTags.size(); index++)
            listWithIdsOfTags.add(listFullOfTags.get(index).getId());
        return listWithIdsOfTags;
    }

    /**
     * Returns the names in list order; an empty list gives an empty list.
     */
    private List<String> getNamesOfTags(List<Tag> listFullOfTags) {
        List<String> listWithNamesOfTags = new ArrayList<>();
        for (int index = 0; index < listFullOfTags.size(); index++)
            listWithNamesOfTags.add(listFullOfTags.get(index).getName());
        return listWithNamesOfTags;
    }

    ////// Search Tags


    private void searchTag(String text) {
        //visible loading
        loadingSearch.setVisibility(View.VISIBLE);
        //search
        mCompositeDisposable.add(searchDisposable =
                TagsService.getClient().getTags(TagsRequest.searchTag(SharedPreferencesManager.getUser(this).getAccessToken(), text))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .flatMapIterable(tags -> tags)
                        .map(tag -> new AddTag(tag))
                        .toList()
                        .subscribe(tags -> {
                            //hidden loading
                            loadingSearch.setVisibility(View.GONE);
                            //visible recyclerViewSearch
                            recyclerViewSearch.setVisibility(View.VISIBLE);
                            // The current selection is passed along with the results, so the
                            // search adapter can compare the two.
                            adapterSearchTag.setNewSearchList(tags, adapterSelectedTag.getTagList());
                            //if the tag doesn't exist
                            if (!existTag(text, tags) && !existTag(text, adapterSelectedTag.getTagList())) {
                                //open mAdd button
                                mAdd.setVisibility(View.VISIBLE);
                                mClose.setVisibility(View.GONE);
                            } else {
                                //hidden mAdd button
                                mAdd.setVisibility(View.GONE);
                                mClose.setVisibility(View.VISIBLE);
                            }
                        }, error -> {
                            // On error, the spinner is hidden and the buttons and results stay
                            // hidden from the last edit.
                            loadingSearch.setVisibility(View.GONE);
                            displayMessageClass.displayShortMessage(error.getMessage());
                        })
        );
    }

    /**
     * Linear scan with String.equals, returning at the first match. An empty list gives false.
     */
    private boolean existTag(String name, List<AddTag> tags) {
        for (int index = 0; index < tags.size(); index++) {
            if (name.equals(tags.get(index).getTag().getName()))
                return true;
        }
        return false;
    }

    ////// Set tag to displays
    private void getTagsOfUser() {
        //validate that the user has an id
        if (SharedPreferencesManager.getUser(this).getId() == null) {
            // With no user id, no request is made, oldTagsToDelete stays empty, and Save deletes
            // nothing.
            return;
        }

        mCompositeDisposable.add(
            TagsService.getClient().getTags(TagsRequest.getTagsOfUser(SharedPreferencesManager.getUser(this).getId().toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(listTag -> addToTagsList(listTag))
                .flatMapIterable(tags -> tags)
                .map(tag -> new AddTag(tag))
                .toList()
                .subscribe(tagList -> {
                    loadingSelectedTags.setVisibility(View.GONE);
                    // For an empty list, the spinner is hidden but the title and selection stay as
                    // they were.
                    if (!tagList.isEmpty()) {
                        mTitle.setText(getString(R.string.tags_selected));
                        //set tags to adapter
                        adapterSelectedTag.setTagList(tagList);
                    }
                }, error -> displayMessageClass.displayShortMessage(error.getMessage()))
        );
    }

    /**
     * Records the loaded tags for deletion and returns that same list, so the stream below wraps
     * exactly the tags recorded.
     */
    private List<Tag> addToTagsList(List<Tag> listOfTags) {
        //Add the old tags
        oldTagsToDelete.addAll(listOfTags);
        return oldTagsToDelete;
    }

    private void findsId() {
        etSearch = findViewById(R.id.etSearch);
        mClose = findViewById(R.id.mClose);
        mAdd = findViewById(R.id.mAdd);
        mTitle = findViewById(R.id.mTitle);
        recyclerViewSearch = findViewById(R.id.recyclerViewSearch);
        recyclerViewSelectedTags = findViewById(R.id.recyclerViewSelectedTags);
        loadingSearch = findViewById(R.id.loadingSearch);
        loadingSelectedTags = findViewById(R.id.loadingSelectedTags);
        btnSave = findViewById(R.id.btnSave);
    }

    @Override
    public void onClickSearchedTag(AddTag tag) {
        //incorporate tag in adapterTags
        adapterSelectedTag.addSearchedTag(tag);
        //clear edittext
        etSearch.setText(null);
    }

    @Override
    public void QtySelectedTags(int qty) {
        // Called by the selection adapter with its new count. Zero shows the empty-selection
        // title, and any other count shows the selected-tags title.
        if (qty == 0)
            mTitle.setText(getString(R.string.empty_selected_tags));
        else
            mTitle.setText(getString(R.string.tags_selected));
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so no callback touches views after the activity is torn
        // down.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
