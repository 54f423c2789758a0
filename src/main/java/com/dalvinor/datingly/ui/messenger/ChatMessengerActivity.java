/*
 * Runs a one-to-one chat screen. It loads the conversation with the user named in the launching
 * intent, pages older messages in as the list is scrolled, polls for new ones every few seconds,
 * and sends text, image, video and audio messages. Two fetch paths share the adapter. nextPage
 * appends pages or, after a send or delete, rebuilds the list from page 1, while getMessages polls
 * page 1 through its own request object, so polling never changes the paging page. The flags
 * loading, startAgain and scrollToNewMessages and the page counter are read and written by request
 * callbacks, the scroll listener and the send paths, so changing one path means checking the
 * others. Media is picked or captured through activity results, uploaded as multipart form data
 * with progress shown in an upload dialog, and the list is reloaded when the upload completes.
 */
package com.dalvinor.datingly.ui.messenger;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.dalvinor.datingly.adapters.AdapterChat;
import com.dalvinor.datingly.data.Constants;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.UtilLocation;
import com.dalvinor.datingly.data.entities.Message;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.AddDeleteFavoriteRequest;
import com.dalvinor.datingly.data.remote.requests.DeleteMessagingRequest;
import com.dalvinor.datingly.data.remote.requests.GetMessageRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.requests.SendMessageRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.CountingRequestBody;
import com.dalvinor.datingly.data.remote.services.MultimediaBService;
import com.dalvinor.datingly.data.remote.services.favoriteServices.FavoriteServices;
import com.dalvinor.datingly.data.remote.services.messaging.MessagingService;
import com.dalvinor.datingly.data.remote.services.user.UserService;
import com.dalvinor.datingly.ui.DialogRecordAudio;
import com.dalvinor.datingly.ui.PreviewAudioDialog;
import com.dalvinor.datingly.ui.ProfileVisitorActivity;
import com.dalvinor.datingly.ui.base.BaseActivity;
import com.dalvinor.datingly.ui.dialogs.OneOptionDialog;
import com.dalvinor.datingly.ui.dialogs.UploadDialog;
import com.dalvinor.datingly.ui.stumble.StumbleFragment;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.UtilFirebaseAnalytics;
import com.dalvinor.datingly.utils.UtilImage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The implemented interfaces make this activity the callback target for chat item actions,
 * finished audio recordings, the image/video option picker and upload cancellation; each callback
 * is wired below.
 */
public class ChatMessengerActivity extends BaseActivity implements AdapterChat.OnClickChat, DialogRecordAudio.OnClickRecordAudio, OneOptionDialog.OnClickOption, UploadDialog.OnUploadDialog {

    private TextView mTitle, tvNoMessages, mFav;
    private TextView tvInfoLastMsj;
    private EditText etMessage;
    private ImageView mSend, mSendAudio, mSendImageVideo;
    private ProgressBar loadingSend;
    private RecyclerView recyclerView;

    private GetMessageRequest getMessageRequest;
    private SendMessageRequest sendMessageRequest;
    private DeleteMessagingRequest deleteMessagingRequest;
    private AdapterChat adapterChat;

    /**
     * userConversationUserId comes from the "conversationUserId" intent extra and identifies the
     * other participant in every request; accessToken is taken from the stored user.
     */
    private String userConversationUserId, accessToken;
    private EndPageScrollListener endPageScrollListener;
    private DisplayMessageClass displayMessageClass;

    //request variables
    private UploadDialog uploadDialog = new UploadDialog();
    /**
     * Holds the latest text send or media upload; both paths overwrite it, so cancelUploadRequest
     * and onDestroy only reach the most recent one.
     */
    private Disposable sendMessageDisposable;
    /**
     * These request codes must stay distinct from each other and from REQUEST_CODE_ADD_MATCH,
     * which is used for the profile screen.
     */
    private final int REQUEST_IMAGE_CAPTURED = 123;
    private final int REQUEST_SELECT_I_V = 456;
    private final int REQUEST_VIDEO_CAPTURED = 789;
    /**
     * Milliseconds, used as both the first delay and the period of the polling timer: the first
     * timer poll fires 3000 ms after initList and then repeats every 3000 ms.
     */
    private final int TIME_REQUEST_GET_MESSAGES = 3000;
    private Timer mTimer;
    /**
     * Holds the fetch, favorite and location subscriptions; once disposed, anything added to it is
     * disposed at once (RxJava behaviour), which is why the send paths replace a disposed instance
     * before calling nextPage.
     */
    private CompositeDisposable mCompositeDisponsable = new CompositeDisposable();
    /**
     * Kept apart from mCompositeDisponsable so message deletions have their own container,
     * disposed separately in onDestroy.
     */
    private CompositeDisposable deleteMssgCompositeDisposable = new CompositeDisposable();
    //events to know that the process of pagination has to be done again
    private boolean startAgain = false;
    //scroll to the new messages that arrive
    private boolean scrollToNewMessages = true;
    //pagination variable
    private Integer page = 1;
    /**
     * True while a paging request or a text send is in flight; the scroll listener will not start
     * another page load while it is set.
     */
    private boolean loading;

    /**
     * Read from the stored VIP flag and only forwarded to the match handling after returning from
     * a profile.
     */
    private boolean canSendMessages = false;
    /**
     * Intent extra key telling the profile screen opened from this chat to disable its messaging
     * options.
     */
    public static final String DISABLE_MESSAGE = "noSendMessage";

    //analytics
    UtilFirebaseAnalytics utilFbAnalytics;
    /**
     * Always asks for page 1 and is used only by polling, so the paging request's page number is
     * never touched by the timer.
     */
    private GetMessageRequest page1Request;

    /**
     * Set only when the user lookup returns exactly one user.
     */
    private User receiverUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        mTitle = findViewById(R.id.mTitle);
        // Tapping the title works as a back action.
        mTitle.setOnClickListener(v -> onBackPressed());
        tvInfoLastMsj = findViewById(R.id.tvInfoLastMsj);
        tvNoMessages = findViewById(R.id.tvNoMessages);
        mFav = findViewById(R.id.mOption);
        etMessage = findViewById(R.id.etMsj);
        mSend = findViewById(R.id.mSend);
        mSendAudio = findViewById(R.id.mSendAudio);
        mSendImageVideo = findViewById(R.id.mSendPicture);
        recyclerView = findViewById(R.id.recyclerView);
        loadingSend = findViewById(R.id.mLoadingComment);

        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        //other users' info
        userConversationUserId = getIntent().getStringExtra("conversationUserId");
        String receiverName = getIntent().getStringExtra("receiverName");
        mTitle.setText(receiverName);

        //my info
        User myUser = SharedPreferencesManager.getUser(this);
        accessToken = myUser.getAccessToken();
        //init request here because of needing information
        sendMessageRequest = new SendMessageRequest(String.valueOf(myUser.getId()), userConversationUserId);
        deleteMessagingRequest = new DeleteMessagingRequest(myUser.getAccessToken());
        page1Request = new GetMessageRequest(accessToken, userConversationUserId).setPage(1);

        getReceiverUser();

        //analytics
        utilFbAnalytics = new UtilFirebaseAnalytics(this, myUser);

        //can send messages
        canSendMessages = SharedPreferencesManager.getIsVip(this);

        //listeners
        mFav.setOnClickListener(view -> addToFav());

        //send messages
        mSend.setOnClickListener(v -> {
            String msj = etMessage.getText().toString();
            // Empty text is ignored; whitespace-only text is still sent.
            if (msj.isEmpty()) return;
            sendMessage(msj);
        });
        //start and stop recording audio
        mSendAudio.setOnClickListener(view -> {
            // RxPermissions emits a single combined result that is true only when every requested
            // permission is granted; on denial nothing is shown.
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> {
                        if (granted) {
                            showDialog(DialogRecordAudio.newInstance(this, this), DialogRecordAudio.getXmlLayout());
                        }
                    });
        });
        // For take picture and send it to conversation
        mSendImageVideo.setOnClickListener(view -> {
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            OneOptionDialog.newInstance(null, OneOptionDialog.getProfileOptionArrayList(R.array.optionsImageVideo, Objects.requireNonNull(this)),
                                    null, this).show(getSupportFragmentManager(), OneOptionDialog.getTagXml());
                        } else {
                            Log.e("Permissions denied", "ProfileFragment. Profile Picture.");
                        }
                    });
        });

        // initList must run before getMessages because the poll result is handed to adapterChat,
        // which initList creates; getMessages here fetches once right away instead of waiting for
        // the first timer tick.
        initList(myUser.getId());
        getMessages();
        uploadDialog.setOnUploadDialog(this);
    }

    //region request

    private void initList(Integer myUsersId) {
        // The layout is reversed (third argument true), so position 0 is drawn at the bottom and
        // holds the newest message, and the highest position is the oldest one at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        adapterChat = new AdapterChat(new ArrayList<Message>(), this, myUsersId);
        adapterChat.setContext(this);
        recyclerView.setAdapter(adapterChat);
        //scroll
        endPageScrollListener = new EndPageScrollListener();
        recyclerView.addOnScrollListener(endPageScrollListener);
        //get the messages conversation
        getMessageRequest = new GetMessageRequest(accessToken, userConversationUserId);
        // First paging load with page still 1; on success page moves to 2 if messages came back.
        nextPage(page, getMessageRequest);
        //schedule to get the new messages that arrives
        mTimer = new Timer();
        // The TimerTask runs on the Timer's own background thread; getMessages only subscribes
        // there, and results are observed on the main thread. The timer is cancelled in onDestroy.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getMessages();
            }
        }, TIME_REQUEST_GET_MESSAGES, TIME_REQUEST_GET_MESSAGES);
    }

    private void getReceiverUser() {
        GetUsersRequest receiverUserRequest = GetUsersRequest.getUserById(accessToken, userConversationUserId);

        // The response list is mapped into User objects and collected, then the favorite label is
        // set from the receiver's favorite state; a failure only logs.
        mCompositeDisponsable.add(UserService.getClient().getUsers(receiverUserRequest)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .flatMapIterable((List<UserResponse> userResponses) -> userResponses)
                .map(User::new)
                .toList()
                .subscribe(users -> {
                    // Requires exactly one result; zero or several users leave receiverUser null
                    // and the label unchanged.
                    if (!users.isEmpty() && users.size() == 1) {
                        receiverUser = users.get(0);
                        mFav.setText(receiverUser.isFavorite() ? getString(R.string.remove_from_fav) : getString(R.string.add_to_fav));
                    }
                }, throwable -> Log.e("ERROR GET USER", "receiving user by id"))
        );
    }

    private void addToFav() {
        AddDeleteFavoriteRequest addFavoriteRequest = new AddDeleteFavoriteRequest(accessToken, userConversationUserId);
        // The current label decides the action: if it shows the add text the user is added,
        // otherwise removed, so the callbacks below must keep the label in step with the server
        // state.
        if (mFav.getText().toString().equals(getString(R.string.add_to_fav))) {
            mCompositeDisponsable.add(FavoriteServices.getClient().addFavorite(addFavoriteRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                    .subscribe(response -> {
                        displayMessageClass.displayShortMessage(getString(R.string.success_add_fav_user));
                        // The label flips only after the server confirms; on error it stays as it
                        // was, so the next tap retries the same action.
                        mFav.setText(getString(R.string.remove_from_fav));
                    }, throwable -> {
                        displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    }));
        } else {
            mCompositeDisponsable.add(FavoriteServices.getClient().deleteFavorite(addFavoriteRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                    .subscribe(response -> mFav.setText(getString(R.string.add_to_fav)), throwable -> {
                        displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    }));
        }
    }

    private void getMessages() {
        // Polls page 1 with page1Request, converts each response item into a Message and hands the
        // whole list to adapterChat.addNewMessages; errors only log, and the next tick tries
        // again.
        mCompositeDisponsable.add(MessagingService.getClient().getMessage(page1Request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable(msgs -> msgs)
                .map(Message::new)
                .toList()
                .subscribe(messages -> {
                    Log.d("GET_MESSAGES", String.valueOf(messages.size()) + " mensajes en la pagina 1");
                    // Polled messages that filled an empty chat are its page 1.
                    if (adapterChat.addNewMessages(messages)) {
                        page++;
                        tvNoMessages.setVisibility(View.GONE);
                    }
                    //scroll when new messages appear
                    if (scrollToNewMessages) {
                        // Scrolls back to the newest message at position 0 only while the user has
                        // not scrolled away from it.
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, error -> {
                    Log.e("GET_MESSAGES", error.getMessage() + " pag 1...");
                }));
    }

    //loading and restart page when sending message
    private void sendMessage(String msj) {
        //show loading and hide send icon
        loading_upload(true, false);
        // loading_upload(true, false) above sets loading, which also pauses scroll paging until
        // this send finishes.
        sendMessageDisposable = MessagingService.getClient().sendMessage(sendMessageRequest.setAsTextMessage("text/plain", msj))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(sendMessageResponse -> {
                    // restart=true sets startAgain, so the reload below clears the old list before
                    // filling it with page 1.
                    loading_upload(false, true);
                    etMessage.setText("");
                    if (tvNoMessages.getVisibility() == View.VISIBLE) {
                        tvNoMessages.setVisibility(View.GONE);
                    }
                    //recreate the container if it was disposed
                    if (mCompositeDisponsable != null && mCompositeDisponsable.isDisposed()) {
                        mCompositeDisponsable.dispose();
                        mCompositeDisponsable = new CompositeDisposable();
                    }
                    // Reloads from the start so the sent message, the newest, shows at position 0.
                    page = 1;
                    nextPage(page, getMessageRequest);
                }, error -> {
                    // On failure the typed text stays in the field and startAgain is not set.
                    loading_upload(false, false);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                });
    }

    /**
     * Loads the next older page when the user reaches the top of the reversed list, and tracks
     * whether new messages should auto-scroll into view.
     */
    public class EndPageScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(ChatMessengerActivity.this.recyclerView, dx, dy);

            // Requires more than one item, no load in progress in either the adapter or this
            // activity, and the oldest item visible; with 20 items, reaching position 19 requests
            // the current page.
            if (ChatMessengerActivity.this.recyclerView.getAdapter().getItemCount() > 1 && !adapterChat.isLoading() && isLastVisible() && !loading) {
                nextPage(page, getMessageRequest);
            }
            // While auto-scroll is off, it comes back on only once the newest item (position 0) is
            // fully visible again; while it is on, any scroll event switches it off.
            // smoothScrollToPosition also triggers this callback.
            if (!scrollToNewMessages) {
                // Checks if the first item completely visible.
                if (((LinearLayoutManager) Objects.requireNonNull(ChatMessengerActivity.this.recyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition() == 0) {
                    Log.d("SCROLL_TO_NEW_MESSAGES", "SCROLL");
                    scrollToNewMessages = true;
                }
            } else {
                Log.d("SCROLL_TO_NEW_MESSAGES", "NO SCROLL MORE");
                scrollToNewMessages = false;
            }
        }

        /**
         * True when the highest adapter position, the oldest message in this reversed layout, is
         * on screen; for 20 items that means findLastVisibleItemPosition returns 19.
         */
        boolean isLastVisible() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) ChatMessengerActivity.this.recyclerView.getLayoutManager();
            int pos = layoutManager.findLastVisibleItemPosition();
            int numItems = ChatMessengerActivity.this.recyclerView.getAdapter().getItemCount();

            return (pos == numItems - 1);
        }
    }

    /**
     * Shared by the first load, scroll paging and every reload after a send, upload or delete;
     * pageN is written into the passed request object, which is the shared getMessageRequest,
     * before the call.
     */
    private void nextPage(Integer pageN, GetMessageRequest getMessageRequestPaginated) {
        // Set before the request so the scroll listener cannot start a second load for the same
        // page.
        loading = true;
        adapterChat.notifyLoading(true);
        getMessageRequestPaginated.setPage(pageN);
        Log.d("BOTTOM", "PROGRESS BAR. Page " + pageN);
        mCompositeDisponsable.add(MessagingService.getClient().getMessage(getMessageRequestPaginated.setPage(pageN))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable(msgs -> msgs)
                .map(Message::new)
                .toList()
                .subscribe(messages -> {
                    loading = false;
                    adapterChat.notifyLoading(false);
                    // When a reload was requested, the adapter is reset before this page 1 result
                    // is applied, and the flag is cleared so later pages append normally.
                    if (startAgain) {
                        adapterChat.notifyStartAgain();
                        startAgain = false;
                    }
                    adapterChat.setList(messages);
                    // An empty page leaves page as it is, so the next scroll to the top asks for
                    // the same page again; for example, page 3 returning nothing keeps page at 3.
                    if (messages != null && !messages.isEmpty()) {
                        page++;
                    }
                }, error -> {
                    // Failure also clears the loading state so scrolling can retry the same page.
                    loading = false;
                    adapterChat.notifyLoading(false);
                    displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                }));
    }

    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //dispose items to avoid pending requests
        if (mCompositeDisponsable != null && !mCompositeDisponsable.isDisposed()) {
            mCompositeDisponsable.dispose();
        }
        if (sendMessageDisposable != null && !sendMessageDisposable.isDisposed()) {
            sendMessageDisposable.dispose();
        }
        if (deleteMssgCompositeDisposable != null && !deleteMssgCompositeDisposable.isDisposed()) {
            deleteMssgCompositeDisposable.dispose();
        }
        //end timer if the activity is destroyed
        mTimer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code comes back from the profile opened by showUser; the return at the end keeps it
        // from falling into the media handling below.
        if (requestCode == Constants.REQUEST_CODE_ADD_MATCH && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Boolean matched = bundle.getBoolean("match", false);
            User user = bundle.getParcelable("userStumble");
            // The location name is cleared first, so the match is recorded without a stale name
            // when coordinates are missing or the address lookup fails.
            user.setLocationName(null);
            if (user.getLatitude() != null && user.getLongitude() != null) {
                // With coordinates, the match call waits for the address lookup and runs in both
                // the success and error callbacks, so the match is sent either way.
                mCompositeDisponsable.add(UtilLocation.getAddress(user.getLatitude(), user.getLongitude(), ChatMessengerActivity.this)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(address -> {
                            user.setLocationName(UtilLocation.getFormatAddress(address));
                            StumbleFragment.addMatchDismatch(utilFbAnalytics, mCompositeDisponsable, ChatMessengerActivity.this, accessToken, user, matched.toString(), displayMessageClass, getSupportFragmentManager(), canSendMessages, true);
                        }, error -> {
                            StumbleFragment.addMatchDismatch(utilFbAnalytics, mCompositeDisponsable, ChatMessengerActivity.this, accessToken, user, matched.toString(), displayMessageClass, getSupportFragmentManager(), canSendMessages, true);
                        })
                );
            } else {
                StumbleFragment.addMatchDismatch(utilFbAnalytics, mCompositeDisponsable, ChatMessengerActivity.this, accessToken, user, matched.toString(), displayMessageClass, getSupportFragmentManager(), canSendMessages, true);
            }
            return;
        }
        // Each case below yields a file and a MIME type for the upload.
        if (resultCode == RESULT_OK) {
            File file = null;
            String mimeType = null;
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURED: {
                    Bundle extras = data.getExtras();
                    // The camera app returns a Bitmap in the "data" extra, which is saved to a
                    // file before uploading.
                    Bitmap photoImageBitmap = (Bitmap) extras.get("data");
                    //save bitmap
                    file = UtilImage.bitmapToFile(photoImageBitmap, ChatMessengerActivity.this, getString(R.string.app_name));
                    mimeType = "image/jpeg";
                    break;
                }
                case REQUEST_SELECT_I_V: {
                    Uri selectedMediaUri = data.getData();
                    String path = getRealPathFromURI(ChatMessengerActivity.this, selectedMediaUri);
                    // The type is guessed from the file name only. If the name looks like neither
                    // an image nor a video, mimeType stays null.
                    if (isImageFile(path)) {
                        mimeType = "image/jpeg";
                    } else if (isVideoFile(path)) {
                        mimeType = "video/mp4";
                    }
                    file = new File(path);
                    break;
                }
                case REQUEST_VIDEO_CAPTURED: {
                    Uri videoUri = data.getData();
                    mimeType = "video/mp4";
                    // The captured video comes back as a content Uri and is turned into a file
                    // path through the media store.
                    file = new File(getRealPathFromURI(ChatMessengerActivity.this, videoUri));
                    break;
                }
            }

            sendMultimediaMessage(mimeType, file);
        }
    }

    /**
     * Each subscription runs the whole upload once; progress fractions from 0.0 to 1.0 are emitted
     * as bytes are written, and completion signals that the server call returned.
     */
    public Flowable<Double> uploadMultimediaMessage(String mimeType, File file) {
        // LATEST drops intermediate progress values when the consumer is slower, keeping only the
        // newest one.
        return Flowable.create(emitter -> {
            // Any exception, including a failed or interrupted upload, ends in tryOnError, which
            // skips RxJava's global error handler if the subscriber has already gone, as after
            // cancelUploadRequest.
            try {
                Map<String, RequestBody> partMap = new HashMap<>();
                //send data
                partMap.put("sender_user_id", (MultimediaBService.createRequestBody(sendMessageRequest.getSenderUserId())));
                partMap.put("receiver_user_id", (MultimediaBService.createRequestBody(sendMessageRequest.getReceiverUserId())));
                partMap.put("mime_type", (MultimediaBService.createRequestBody(mimeType)));
                //send file
                MultipartBody.Part fileBody = createMultipartBody(file, emitter);
                // blockingGet makes the upload synchronous on the subscribing thread, so the
                // onComplete below fires only after the server responds.
                MultimediaBService.MultimediaService.getClient().uploadMediaMessage(partMap, fileBody).blockingGet();
                //complete uploading
                emitter.onComplete();
            } catch (Exception e) {
                //upload error
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.LATEST);
    }

    // creating a multi-part file
    private MultipartBody.Part createMultipartBody(File file, FlowableEmitter<Double> emitter) {
        // The form field name is "file", and the file's own name is sent as the part's file name.
        return MultipartBody.Part.createFormData("file", file.getName(), createCountingRequestBody(file, emitter));
    }

    private RequestBody createCountingRequestBody(File file, FlowableEmitter<Double> emitter) {
        RequestBody requestBody = createRequestBody(file);

        // Wraps the body so every write reports progress; multiplying by 1.0 makes the division
        // floating-point, so 512 of 2048 bytes gives 0.25 instead of integer 0.
        return new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            emitter.onNext(1.0 * bytesWritten / contentLength);
        });
    }

    private RequestBody createRequestBody(File file) {
        return RequestBody.create(MediaType.parse("image/*"), file);
    }

    public static boolean isImageFile(String path) {
        // The guess uses only the name's extension: "photo.jpg" gives "image/jpeg" and returns
        // true, while an unknown extension gives null and returns false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Same extension-based guess as isImageFile, matched against the "video" prefix.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Asks the content resolver for the media store DATA column, which holds the file
            // system path of the item.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; the cursor is closed in the finally block whether or not
            // the read throws.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void sendMultimediaMessage(String mimeType, File file) {
        // The progress dialog is shown before subscribing so progress updates have somewhere to
        // go.
        uploadDialog.newInstance().show(getSupportFragmentManager(), null);
        // Subscribing on the computation scheduler keeps the blocking upload off the main thread;
        // progress fractions are turned into percents, so 0.42 becomes 42.
        sendMessageDisposable = uploadMultimediaMessage(mimeType, file)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation())
                .subscribe(aDouble -> uploadDialog.setProgress((int) (aDouble * 100)),
                        error -> {
                            // On failure the dialog is closed and the list is not reloaded.
                            uploadDialog.dismiss();
                            displayMessageClass.displayShortMessage(getString(R.string.error_upload_media_files));
                        }, () -> {
                            uploadDialog.dismiss();
                            etMessage.setText("");
                            if (tvNoMessages.getVisibility() == View.VISIBLE) {
                                tvNoMessages.setVisibility(View.GONE);
                            }
                            //recreate the container if it was disposed
                            if (mCompositeDisponsable != null && mCompositeDisponsable.isDisposed()) {
                                mCompositeDisponsable.dispose();
                                mCompositeDisponsable = new CompositeDisposable();
                            }
                            // Same reload as after a text send: startAgain makes nextPage reset
                            // the list, then page 1 is fetched.
                            startAgain = true;
                            page = 1;
                            nextPage(page, getMessageRequest);
                        });
    }

    //region on click DialogRecordAudio

    @Override
    public void receivedAudio(File file) {
        // Recorded audio goes through the same upload path with a fixed audio MIME type.
        sendMultimediaMessage("audio/m4a", file);
    }

    //endregion

    //region on click OneOptionDialog

    @Override
    public void onClickOption(String option, String url, DialogFragment fragmentToDismiss) {
        // The picker is closed first; the option text then chooses the capture or gallery flow,
        // and the result arrives in onActivityResult under the matching request code. Any other
        // text only logs.
        fragmentToDismiss.dismiss();
        switch (option) {
            case "Take picture": {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is started only if some app can handle the capture intent.
                if (takePictureIntent.resolveActivity(Objects.requireNonNull(this).getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURED);
                }
                break;
            }
            case "Take video": {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // An EXTRA_VIDEO_QUALITY of 1 asks the camera for high quality.
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURED);
                break;
            }
            case "Select image or video from gallery": {
                // Picks from the external images collection while EXTRA_MIME_TYPES lists both
                // image and video types; onActivityResult then sorts the result by file name.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(intent, REQUEST_SELECT_I_V);
                break;
            }
            default: {
                Log.e("Option not found", "Profile fragment. Click add photo.");
                break;
            }
        }
    }

    //endregion

    //region on cancel UploadDialog

    @Override
    public void cancelUploadRequest() {
        // Disposing cancels the running upload; a disposed subscriber gets no error callback, so
        // the dialog is dismissed here instead.
        sendMessageDisposable.dispose();
        if (uploadDialog != null && uploadDialog.isVisible()) {
            uploadDialog.dismiss();
        }
    }

    //endregion

    //region on click AdapterChat
    @Override
    public void deleteMessage(String messageId) {
        // Asks for confirmation first; only the positive button sends the delete request.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(this));
        builder.setMessage("Do you want to delete this message?")
                .setTitle(R.string.delete_message);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            //delete message
            deleteMssgCompositeDisposable.add(MessagingService.getClient().deleteMessage(deleteMessagingRequest.setMessageId(messageId))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                    .subscribe(response -> {
                        startAgain = true;
                        page = 1;
                        nextPage(page, getMessageRequest);
                    }, error -> {
                        displayMessageClass.displayShortMessage(getString(R.string.error_try_again));
                    }));
            //close dialog
            dialog.dismiss();
        });
        // Cancelling just closes the dialog without sending a request.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        AlertDialog dialogAlert = builder.create();
        //tint delete icon black
        Drawable deleteIcon = getDrawable(R.drawable.ic_delete);
        deleteIcon.setTint(Color.BLACK);
        dialogAlert.setIcon(deleteIcon);
        dialogAlert.show();
    }

    @Override
    public void onClickPlayAudio(Message message) {
        showDialog(PreviewAudioDialog.newInstance(message), PreviewAudioDialog.getTagXml());
    }

    @Override
    public void emptyList() {
        // The adapter calls this when it has no messages to show; the poll, send and upload paths
        // hide this view again once messages arrive.
        tvNoMessages.setVisibility(View.VISIBLE);
    }

    @Override
    public void startAgain(List<Message> messagesCache) {
        // Rebuilds the list from messages the adapter supplies rather than from a new request,
        // then clears the adapter's loading state.
        adapterChat.notifyStartAgain();
        adapterChat.setList(messagesCache);
        adapterChat.notifyLoading(false);
    }

    @Override
    public void showUser(String idUser) {
        //disable options to interact with the other users
        Intent userDetail = new Intent(this, ProfileVisitorActivity.class);
        userDetail.putExtra("userId", idUser);
        // The result of this profile screen is handled in onActivityResult under
        // REQUEST_CODE_ADD_MATCH.
        userDetail.putExtra(ChatMessengerActivity.DISABLE_MESSAGE, true);
        startActivityForResult(userDetail, Constants.REQUEST_CODE_ADD_MATCH);
    }

    //endregion

    public void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * show=true swaps the send icon for a spinner and sets loading; hiding with restart=true also
     * sets startAgain, so the next nextPage result resets the list before applying page 1.
     */
    public void loading_upload(boolean show, boolean restart) {
        this.loading = show;
        if (show) {
            loadingSend.setVisibility(View.VISIBLE);
            mSend.setVisibility(View.INVISIBLE);
        } else {
            loadingSend.setVisibility(View.INVISIBLE);
            mSend.setVisibility(View.VISIBLE);
            if (restart) {
                startAgain = true;
            }
        }
    }
}
