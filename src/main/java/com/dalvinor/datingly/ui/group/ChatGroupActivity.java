/*
 * Keeps a reversed list of group messages in step with the server through two request objects:
 * getMessagesRequest pages older messages as the user scrolls to the top, while page1Request is
 * polled from a Timer thread every 3 seconds for new ones. The fields page, loading and startAgain
 * are shared by these paths, and each successful send, upload, delete or history switch ends in
 * reload, which resets page to 1 and sets startAgain so the next page replaces the list. Network
 * calls run on new or computation threads and deliver on the main thread, and their subscriptions
 * live in mCompositeDisposable or sendMessageDisposable until onDestroy cancels the timer and
 * disposes them. Camera, gallery and video results come back through onActivityResult, as does a
 * like or dislike from a sender's profile, which is passed on to StumbleFragment.addMatchDismatch.
 */
package com.dalvinor.datingly.ui.group;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterGroupChat;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.Group;
import com.dalvinor.datingly.data.entities.GroupMessage;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.DeleteGroupMessagingRequest;
import com.dalvinor.datingly.data.remote.requests.GetGroupMessagesRequest;
import com.dalvinor.datingly.data.remote.requests.SendGroupMessageRequest;
import com.dalvinor.datingly.data.remote.requests.SetUserGroupRequest;
import com.dalvinor.datingly.data.remote.services.CountingRequestBody;
import com.dalvinor.datingly.data.remote.services.MultimediaBService;
import com.dalvinor.datingly.data.remote.services.groupMessaging.GroupMessagingService;
import com.dalvinor.datingly.ui.DialogRecordAudio;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;
import com.dalvinor.datingly.ui.dialogs.UploadDialog;
import com.dalvinor.datingly.ui.messenger.ChatMessengerActivity;
import com.dalvinor.datingly.ui.stumble.StumbleFragment;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.MyGlide;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;
import com.dalvinor.datingly.utils.UtilImage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Chat of one group, the group twin of ChatMessengerActivity. It reads the "argsBg" bundle
 * (bgColor or bgImage, and the group), pages the group's messages, polls page 1 every 3 seconds,
 * sends text and media, deletes the user's own messages, opens senders' profiles and the member
 * list, and switches the chat history (last_24_hs) of the group.
 */
public class ChatGroupActivity extends BaseActivity implements AdapterGroupChat.OnClickChat,
        SwitchDialog.OnClickSwitchDialog, DialogRecordAudio.OnClickRecordAudio, OneOptionDialog.OnClickOption,
        UploadDialog.OnUploadDialog {

    /**
     * Milliseconds, used both as the first delay and as the period, so the first poll runs 3
     * seconds after initList.
     */
    private static final int TIME_REQUEST_GET_MESSAGES = 3000;
    /**
     * Distinct from each other and from REQUEST_CODE_ADD_MATCH, the profile screen's request
     * code.
     */
    private static final int REQUEST_IMAGE_CAPTURED = 123;
    private static final int REQUEST_SELECT_I_V = 456;
    private static final int REQUEST_VIDEO_CAPTURED = 789;

    private TextView tvNoMessages;
    private EditText etMessage;
    private ImageView mSend;
    private ProgressBar loadingSend;
    private RecyclerView recyclerView;

    /**
     * Kept whole so the member list screen receives the same bundle.
     */
    private Bundle argsBg;
    private Group group;
    private String accessToken;
    private AdapterGroupChat adapterGroupChat;
    /**
     * Its page is set by nextPage before each call, so it always asks for the value currently in
     * page.
     */
    private GetGroupMessagesRequest getMessagesRequest;
    /**
     * Fixed at page 1 and separate from getMessagesRequest, so polling never changes the page used
     * for scrolling.
     */
    private GetGroupMessagesRequest page1Request;
    /**
     * The next older page to fetch; it grows only after a page that brought messages, so an empty
     * page is asked for again on the next scroll.
     */
    private Integer page = 1;
    /**
     * True while a page or a text send is in flight; the scroll listener checks it so no second
     * page request starts, and showSending writes it too.
     */
    private boolean loading;
    /**
     * Set by a send or a delete, so the next page 1 replaces the list instead of adding to it.
     */
    private boolean startAgain = false;
    /**
     * Read from the VIP flag and only passed on to StumbleFragment.addMatchDismatch.
     */
    private boolean canSendMessages;
    /**
     * Runs getNewMessages on its own background thread until onDestroy cancels it.
     */
    private Timer mTimer;
    private DisplayMessageClass displayMessageClass;
    private UploadDialog uploadDialog = new UploadDialog();
    /**
     * Kept outside mCompositeDisposable so cancelUploadRequest can dispose only the latest send or
     * upload; each new send overwrites it.
     */
    private Disposable sendMessageDisposable;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private UtilFirebaseAnalytics utilFbAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group);

        // The starting intent must carry this bundle with a "group" parcelable, since the group is
        // used at once.
        argsBg = getIntent().getBundleExtra("argsBg");
        group = argsBg.getParcelable("group");

        TextView mTitle = findViewById(R.id.mTitle);
        mTitle.setText(group.getName());
        mTitle.setOnClickListener(v -> onBackPressed());
        TextView tvQtyMembers = findViewById(R.id.tvQtyMembers);
        // The count comes from the group as it was passed in and is not refreshed while the screen
        // is open.
        tvQtyMembers.setText(group.getJoinedQty() + " " + getString(R.string.members));
        tvQtyMembers.setOnClickListener(v -> {
            Intent intent = new Intent(this, ShowingGroupMembersActivity.class);
            intent.putExtra("argsBg", argsBg);
            startActivity(intent);
        });
        TextView mHistory = findViewById(R.id.mOption);
        // The switch reads "show the earlier messages", the opposite of last_24_hs.
        mHistory.setOnClickListener(v -> SwitchDialog.newInstance(!group.isLast24Hs(), this)
                .show(getSupportFragmentManager(), "base_dialog"));
        tvNoMessages = findViewById(R.id.tvNoMessages);
        etMessage = findViewById(R.id.etMsj);
        mSend = findViewById(R.id.mSend);
        loadingSend = findViewById(R.id.mLoadingComment);
        recyclerView = findViewById(R.id.recyclerView);
        setBackground(findViewById(R.id.bgColorLayout));
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        User myUser = SharedPreferencesManager.getUser(this);
        accessToken = myUser.getAccessToken();
        canSendMessages = SharedPreferencesManager.getIsVip(this);
        utilFbAnalytics = new UtilFirebaseAnalytics(this, myUser);
        // Built once here, after the token is read, and reused by every poll.
        page1Request = new GetGroupMessagesRequest(accessToken, group.getId(), 1);

        mSend.setOnClickListener(v -> {
            String msj = etMessage.getText().toString();
            // Empty text is ignored; text of only spaces is still sent.
            if (msj.isEmpty()) return;
            sendMessage(msj);
        });
        // RxPermissions emits one result for all three permissions, true only when each is
        // granted; otherwise the tap does nothing.
        findViewById(R.id.mSendAudio).setOnClickListener(v -> new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        DialogRecordAudio.newInstance(this, this).show(getSupportFragmentManager(), DialogRecordAudio.getXmlLayout());
                    }
                }));
        findViewById(R.id.mSendPicture).setOnClickListener(v -> new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        // The chosen option comes back through onClickOption.
                        OneOptionDialog.newInstance(null, OneOptionDialog.getProfileOptionArrayList(R.array.optionsImageVideo, this),
                                null, this).show(getSupportFragmentManager(), OneOptionDialog.getTagXml());
                    }
                }));
        // Lets the upload dialog reach this screen, whose cancelUploadRequest stops the upload.
        uploadDialog.setOnUploadDialog(this);

        // Runs last, once the token, group and views are set, since it sends the first request and
        // starts the timer.
        initList(myUser.getId());
    }

    /**
     * The same rule as ShowingGroupMembersActivity: an image URL longer than 8 characters, else
     * the colour.
     */
    private void setBackground(ImageView bgColorLayout) {
        String bgImage = argsBg.getString("bgImage");
        // A null or short value falls back to the colour: a 9-character string is loaded, an
        // 8-character one is not.
        if (bgImage != null && bgImage.length() > 8) {
            MyGlide.setImage(bgColorLayout.getContext(), bgColorLayout, bgImage);
        } else {
            // Color.parseColor throws IllegalArgumentException for an unknown colour string, so
            // bgColor must then hold one such as "#FF4081".
            bgColorLayout.setBackgroundColor(Color.parseColor(argsBg.getString("bgColor")));
        }
    }

    private void initList(Integer myUserId) {
        // Reversed, so position 0, the newest message, sits at the bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        adapterGroupChat = new AdapterGroupChat(new ArrayList<>(), this, myUserId);
        adapterGroupChat.setContext(this);
        recyclerView.setAdapter(adapterGroupChat);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The check needs more than one row and both the adapter's and this screen's
                // loading flags off, so an almost empty or busy list does not trigger paging.
                int count = adapterGroupChat.getItemCount();
                // The oldest loaded message is visible: ask for the next page.
                if (count > 1 && !adapterGroupChat.isLoading() && !loading
                        && layoutManager.findLastVisibleItemPosition() == count - 1) {
                    nextPage();
                }
            }
        });
        // Built without a page; nextPage sets one on it before each call.
        getMessagesRequest = new GetGroupMessagesRequest(accessToken, group.getId());
        // The first page is asked for at once; polling begins only after the timer's first delay.
        nextPage();
        mTimer = new Timer();
        // The task runs on the timer's thread, but getNewMessages only subscribes there; results
        // reach the views on the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getNewMessages();
            }
        }, TIME_REQUEST_GET_MESSAGES, TIME_REQUEST_GET_MESSAGES);
    }

    private void nextPage() {
        // Set before the call so scroll events during it do not start another request.
        loading = true;
        adapterGroupChat.notifyLoading(true);
        // setPage is called on the shared request object, so every page call goes through
        // getMessagesRequest with the current page.
        mCompositeDisposable.add(GroupMessagingService.getClient().getGroupMessage(getMessagesRequest.setPage(page))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(messages -> {
                    loading = false;
                    adapterGroupChat.notifyLoading(false);
                    // The old list is cleared before setList, and only once per reload, since the
                    // flag is reset here.
                    if (startAgain) {
                        adapterGroupChat.notifyStartAgain();
                        startAgain = false;
                        // A reload, as after a send, starts at the newest message.
                        recyclerView.scrollToPosition(0);
                    }
                    if (!messages.isEmpty()) {
                        tvNoMessages.setVisibility(View.GONE);
                        // Example: page 1 returns messages, so page becomes 2 and the next scroll
                        // asks for page 2; an empty page leaves page unchanged and tvNoMessages as
                        // it was.
                        page++;
                    }
                    adapterGroupChat.setList(messages);
                }, error -> {
                    loading = false;
                    adapterGroupChat.notifyLoading(false);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    /**
     * Polls page 1. New messages go on top; while the chat is empty they fill it.
     */
    private void getNewMessages() {
        // Failures are only logged, and the next tick polls again.
        mCompositeDisposable.add(GroupMessagingService.getClient().getGroupMessage(page1Request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(messages -> {
                    // With nothing shown, the poll result stands in for the first page.
                    if (adapterGroupChat.getItemCount() == 0) {
                        if (!messages.isEmpty()) {
                            tvNoMessages.setVisibility(View.GONE);
                            // Page 1 is now on screen, so the next scroll asks for page 2 rather
                            // than page 1 again.
                            page = 2;
                        }
                        adapterGroupChat.setList(messages);
                    } else {
                        // Counted before adding, so a poll that brings nothing new leaves the
                        // scroll position alone.
                        int shown = adapterGroupChat.getItemCount();
                        adapterGroupChat.addNewMessages(messages);
                        // New messages are brought into view, as in ChatMessengerActivity.
                        if (adapterGroupChat.getItemCount() > shown) recyclerView.smoothScrollToPosition(0);
                    }
                }, error -> Log.e("GET_GROUP_MESSAGES", error.getMessage() + " page 1"))
        );
    }

    /**
     * Reloads from page 1, replacing the list.
     */
    private void reload() {
        // The flag and page are set before nextPage reads them.
        startAgain = true;
        page = 1;
        nextPage();
    }

    private void sendMessage(String msj) {
        // This also sets loading, so no older page is requested while the text is being sent.
        showSending(true);
        sendMessageDisposable = GroupMessagingService.getClient()
                .sendGroupMessage(new SendGroupMessageRequest(accessToken, group.getId(), msj))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                    showSending(false);
                    // The field is cleared only on success, so the text of a failed send stays in
                    // place for another try.
                    etMessage.setText("");
                    // The sent message comes back from the server through a fresh page 1.
                    reload();
                }, error -> {
                    showSending(false);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                });
    }

    private void showSending(boolean show) {
        loading = show;
        loadingSend.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mSend.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    //region media

    @Override
    public void onClickOption(String option, String id, DialogFragment fragmentToDismiss) {
        // Dismissed first, so the dialog closes whichever option was picked, even one the switch
        // does not match.
        fragmentToDismiss.dismiss();
        // The labels of R.array.optionsImageVideo.
        switch (option) {
            case "Take picture": {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an app that handles image capture, the tap does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // No output location is given, so the camera returns only a small bitmap in
                    // the "data" extra, which onActivityResult saves to a file.
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURED);
                }
                break;
            }
            case "Take video": {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The value 1 asks the camera app for high quality video.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);
                break;
            }
            case "Select image or video from gallery": {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/* video/*");
                startActivityForResult(intent, REQUEST_SELECT_I_V);
                break;
            }
        }
    }

    @Override
    public void receivedAudio(File file) {
        // The recording dialog hands over the finished file, which is uploaded as audio/m4a.
        sendMultimediaMessage("audio/m4a", file);
    }

    /**
     * Emits the upload progress from 0 to 1 and completes once the server has answered.
     */
    private Flowable<Double> uploadMultimediaMessage(String mimeType, File file) {
        // The work runs when subscribed, on the computation thread chosen by
        // sendMultimediaMessage, and BackpressureStrategy.LATEST keeps only the newest progress
        // value if the main thread falls behind.
        return Flowable.create(emitter -> {
            try {
                Map<String, RequestBody> partMap = new HashMap<>();
                partMap.put("access_token", MultimediaBService.createRequestBody(accessToken));
                partMap.put("group_id", MultimediaBService.createRequestBody(String.valueOf(group.getId())));
                partMap.put("mime_type", MultimediaBService.createRequestBody(mimeType));
                // Progress is bytes written over total length: 250000 of 1000000 bytes emits 0.25,
                // and the 1.0 factor makes the division floating point.
                RequestBody body = new CountingRequestBody(MultimediaBService.createRequestBody(file),
                        (bytesWritten, contentLength) -> emitter.onNext(1.0 * bytesWritten / contentLength));
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), body);
                // Blocks this thread until the server answers while the request body reports
                // progress; a failure is thrown and handled in the catch below.
                GroupMessagingService.getClient().uploadMediaMessage(partMap, filePart).blockingGet();
                // Completion follows only the server's answer, so the dialog closes after the
                // message exists.
                emitter.onComplete();
            } catch (Exception e) {
                // tryOnError drops the error when the subscriber has already been disposed, as
                // after a cancel, instead of routing it to RxJava's global handler.
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.LATEST);
    }

    private void sendMultimediaMessage(String mimeType, File file) {
        uploadDialog.newInstance().show(getSupportFragmentManager(), null);
        // Progress arrives as 0 to 1 and the dialog gets a whole percentage: 0.256 becomes 25.
        sendMessageDisposable = uploadMultimediaMessage(mimeType, file)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation())
                .subscribe(progress -> uploadDialog.setProgress((int) (progress * 100)),
                        error -> {
                            uploadDialog.dismiss();
                            displayMessageClass.displayShortMessage(getString(R.string.error_upload_media_files));
                        }, () -> {
                            // The uploaded message appears through a reload from page 1.
                            uploadDialog.dismiss();
                            reload();
                        });
    }

    @Override
    public void cancelUploadRequest() {
        // Disposing stops progress and the result from reaching this screen.
        sendMessageDisposable.dispose();
        // The dialog is dismissed only if it is still shown.
        if (uploadDialog.isVisible()) {
            uploadDialog.dismiss();
        }
    }

    //endregion

    //region AdapterGroupChat

    @Override
    public void showUser(String idUser) {
        Intent intent = new Intent(this, ProfileVisitorActivity.class);
        intent.putExtra("userId", idUser);
        // 90 is the request code onActivityResult handles.
        startActivityForResult(intent, Constants.REQUEST_CODE_ADD_MATCH);
    }

    @Override
    public void deleteMessage(String idMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete this message?")
                .setTitle(R.string.delete_message);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            // Runs only after the user confirms; success reloads so the deleted message leaves the
            // list.
            mCompositeDisposable.add(GroupMessagingService.getClient()
                    .deleteGroupMessage(new DeleteGroupMessagingRequest(accessToken).setGroupMessageId(idMessage))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(response -> reload(),
                            error -> displayMessageClass.displayShortMessage(getString(R.string.error_try_again))));
            // The dialog closes at once, without waiting for the server.
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        AlertDialog dialogAlert = builder.create();
        Drawable deleteIcon = getDrawable(R.drawable.ic_delete);
        deleteIcon.setTint(Color.BLACK);
        dialogAlert.setIcon(deleteIcon);
        dialogAlert.show();
    }

    @Override
    public void startAgain(List<GroupMessage> list) {
        // Clears the adapter, sets the given list and turns its loading state off, in that order.
        adapterGroupChat.notifyStartAgain();
        adapterGroupChat.setList(list);
        adapterGroupChat.notifyLoading(false);
    }

    @Override
    public void emptyList() {
        // Hidden again by nextPage or getNewMessages once messages arrive.
        tvNoMessages.setVisibility(View.VISIBLE);
    }

    //endregion

    @Override
    public void saveStateSwitch(boolean isCheck) {
        // The switch is on when earlier messages are shown: checked sends last_24_hs false,
        // unchecked sends true.
        boolean last24Hs = !isCheck;
        mCompositeDisposable.add(GroupMessagingService.getClient()
                .setUserGroup(new SetUserGroupRequest(accessToken, group.getId(), last24Hs))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                    // The local group changes only after the server accepts, so the next dialog
                    // opens with the saved state.
                    group.setLast24Hs(last24Hs);
                    reload();
                }, error -> displayMessageClass.displayShortMessage(getString(R.string.error_try_again))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != RESULT_OK) return;
        if (requestCode == Constants.REQUEST_CODE_ADD_MATCH) {
            // A like or dislike chosen on the sender's profile, recorded as ChatMessengerActivity
            // does.
            Bundle bundle = data.getExtras();
            // The match flag travels as the string "true" or "false", and is false when the extra
            // is absent.
            String matched = String.valueOf(bundle.getBoolean("match", false));
            User user = bundle.getParcelable("userStumble");
            // Cleared first, so the vote carries a location name only from this lookup.
            user.setLocationName(null);
            // Each outcome of the lookup sends the vote once: with the address, after an error, or
            // after an empty result, the last two without a name.
            if (user.getLatitude() != null && user.getLongitude() != null) {
                // firstElement: a lookup that finds no address completes empty, and the vote is
                // still sent.
                mCompositeDisposable.add(UtilLocation.getAddress(user.getLatitude(), user.getLongitude(), this)
                        .firstElement()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(address -> {
                            user.setLocationName(UtilLocation.getFormatAddress(address));
                            addMatchDismatch(user, matched);
                        }, error -> addMatchDismatch(user, matched), () -> addMatchDismatch(user, matched)));
            } else {
                addMatchDismatch(user, matched);
            }
            // Returns so a profile result is not read as media.
            return;
        }
        // Both stay null for a request code not listed below, and then nothing is uploaded.
        File file = null;
        String mimeType = null;
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURED:
                // The bitmap is written to a file first, since uploads take a File.
                file = UtilImage.bitmapToFile((Bitmap) data.getExtras().get("data"), this, getString(R.string.app_name));
                mimeType = "image/jpeg";
                break;
            case REQUEST_SELECT_I_V: {
                // The gallery URI is turned into a file path, which isImageFile and isVideoFile
                // then check.
                String path = ChatMessengerActivity.getRealPathFromURI(this, data.getData());
                if (ChatMessengerActivity.isImageFile(path)) {
                    mimeType = "image/jpeg";
                } else if (ChatMessengerActivity.isVideoFile(path)) {
                    mimeType = "video/mp4";
                }
                file = new File(path);
                break;
            }
            case REQUEST_VIDEO_CAPTURED: {
                Uri videoUri = data.getData();
                mimeType = "video/mp4";
                file = new File(ChatMessengerActivity.getRealPathFromURI(this, videoUri));
                break;
            }
        }
        if (file != null) {
            sendMultimediaMessage(mimeType, file);
        }
    }

    private void addMatchDismatch(User user, String matched) {
        StumbleFragment.addMatchDismatch(utilFbAnalytics, mCompositeDisposable, this, accessToken, user, matched,
                displayMessageClass, getSupportFragmentManager(), canSendMessages, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling thread; without it page 1 would keep being fetched after the screen is
        // gone.
        mTimer.cancel();
        mCompositeDisposable.dispose();
        if (sendMessageDisposable != null) {
            sendMessageDisposable.dispose();
        }
    }
}
