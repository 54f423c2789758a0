/*
 * Backs a chat RecyclerView that shows messages with the newest at the top. Each message gets a
 * sender or receiver row, chosen by comparing its sender id with the current user's id. A progress
 * row is added at the end while a page loads. Further pages are appended at the bottom through
 * setList. Fetched recent messages go through addNewMessages, which finds the current top message
 * in the fetched list and inserts only what comes before it. Profile, delete and audio taps, merge
 * failures and an empty first page are reported to the OnClickChat host; image and video taps
 * start preview activities with the context given by setContext.
 */
package com.dalvinor.datingly.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Message;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.ui.PreviewImageActivity;
import com.dalvinor.datingly.ui.PreviewVideoActivity;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.ArrayList;
import java.util.List;

public class AdapterChat extends RecyclerView.Adapter<AdapterChat.ViewHolder> {

    /**
     * Returned by lastPosition when the current top message is the first fetched one, meaning
     * nothing newer arrived; it is also the starting value of that search.
     */
    private static final int SAME_MESSAGES = -1;
    private static final int CANT_MAX_PAGE = 17;

    /**
     * Set through setContext and used only to start the preview activities from click listeners,
     * so it must be set before a thumbnail or video button is tapped.
     */
    private Context context;
    private List<Message> list;
    private static final int TYPE_PROGRESS_BAR = 0;
    private static final int TYPE_SENDER = 1;
    private static final int TYPE_RECEIVER = 2;
    /**
     * Messages whose sender id equals this value get the sender layout; all others get the
     * receiver layout.
     */
    private Integer idSenderUser;
    /**
     * While true, getItemCount reports one extra row at the end that getItemViewType turns into
     * the progress bar; addNewMessages also skips its first-fill path while it is set.
     */
    private boolean isLoading = false;
    private OnClickChat onClickChat;

    /**
     * Callbacks to the host: profile taps, delete taps, audio play, a request to start over when
     * fetched messages can't be merged, and notice that the first page came back empty.
     */
    public interface OnClickChat{
        void showUser(String idReceiverUser);
        void startAgain(List<Message> list);
        void deleteMessage(String idMessage);
        void onClickPlayAudio(Message message);
        void emptyList();
    }

    /**
     * Keeps the caller's list object itself, so changes made here show through the caller's
     * reference until notifyStartAgain swaps in a new list.
     */
    public AdapterChat(List<Message> list, OnClickChat onClickChat, Integer idSenderUser) {
        this.list = list;
        this.onClickChat = onClickChat;
        this.idSenderUser = idSenderUser;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Appends a page at the bottom. An empty page triggers emptyList only when the adapter holds
     * nothing; an empty page after existing messages is ignored.
     */
    public void setList(List<Message> list) {
        if (!list.isEmpty()){
            this.list.addAll(list);
            if (this.list.size() == 0){
                notifyDataSetChanged();
            }else{
                // The range starts at the old size: with 20 shown and 10 added, items 20 to 29 are
                // announced.
                notifyItemRangeInserted(Math.max(this.list.size()-list.size(), 0), list.size());
            }
        }else{
            if (this.list.isEmpty()){
                onClickChat.emptyList();
            }
        }
    }

    /**
     * Finds which fetched messages are newer than the current head and puts them on top. While
     * the chat is empty and no page is loading, every fetched message is new; only then is true
     * returned.
     */
    public boolean addNewMessages(List<Message> newList){
        // First fill: everything fetched is new and is added in the fetched order.
        if (this.list != null && this.list.isEmpty() && !isLoading && !newList.isEmpty()){
            this.list.addAll(newList);
            notifyItemRangeInserted(0, newList.size());
            return true;
        } else if (this.list != null && !this.list.isEmpty() && this.list.get(0) != null && this.list.get(0) != null){
            // The current top message is looked up in the fetched list; whatever precedes it there
            // is newer.
            int lastPosition = lastPosition(this.list.get(0).getId(), newList);
            if (lastPosition != SAME_MESSAGES){
                addingMessages(lastPosition, newList);
            }
        }
        return false;
    }

    /**
     * Puts the newer messages found by lastPosition on top, or hands them to startAgain when they
     * can't be merged.
     */
    private void addingMessages(int lastPosition, List<Message> newList) {
        try {
            // lastPosition is inclusive, hence the +1: for lastPosition 2 the slice holds fetched
            // items 0, 1 and 2.
            newList = newList.subList(0, lastPosition+1);
            // Insertion happens only when no message in the slice is already among the top three
            // shown and the slice has at most 10 entries; an overlap or a larger gap sends the
            // slice to startAgain instead.
            if (!thereIsRepeatedMessages(newList) && newList.size() <= 10){
                this.list.addAll(0, newList);
                notifyItemRangeInserted(0, newList.size());
            }else{
                onClickChat.startAgain(newList);
            }
        }catch(Throwable e){
            Log.e("ADAPTER_CHAT", "searching ids, add new messages");
        }
    }

    private boolean thereIsRepeatedMessages(List<Message> newList) {
        // Checks only the first min(size, 3) shown messages against every fetched id, so a match
        // further down is not seen.
        for (int i = 0; i < (this.list.size() < 3 ? this.list.size() : 3); i++) {
            for (int j = 0; j < newList.size(); j++) {
                if (this.list.get(i).getId().equals(newList.get(j).getId())){
                    return true;
                }
            }
        }
        return false;
    }

    // Index of the last new message before the one with the given id
    private int lastPosition(String id, List<Message> newList) {
        // Starts at -1 and counts up per non-matching item: with the id at index 3 the result is
        // 2, at index 0 it is -1, and if the id is absent from a list of 5 the result is 4, so all
        // fetched messages count as new.
        int position = SAME_MESSAGES;
        for (int i = 0; i < newList.size(); i++) {
            if (newList.get(i).getId().equals(id))
                return position;
            position++;
        }
        return position;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The flag changes before the notification so getItemCount already includes or excludes the
     * progress row, which sits at position list.size().
     */
    public void notifyLoading(boolean loading) {
        this.isLoading = loading;
        if (isLoading){
            notifyItemInserted(list.size());
        }else{
            notifyItemRemoved(list.size());
        }
    }

    public void notifyStartAgain(){
        // Clearing first also empties the list object given to the constructor; the adapter then
        // holds a fresh list of its own and redraws everything.
        this.list.clear();
        this.list = new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any view type other than progress or sender falls to the receiver layout.
        if (viewType == TYPE_PROGRESS_BAR){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ProgressHolder(view);
        }
        if (viewType == TYPE_SENDER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sender, parent, false);
            return new SenderHolder(view);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_receiver, parent, false);
            return new ReceiverHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch(viewType){
            case TYPE_SENDER:
                ((SenderHolder)holder).onBind(list.get(position));
                break;
            case TYPE_RECEIVER:
                ((ReceiverHolder)holder).onBind(list.get(position));
                break;
            case TYPE_PROGRESS_BAR:
                ((ProgressHolder) holder).onBind();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the progress row while loading.
        return (isLoading ? list.size() + 1 : list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, the last slot has no message behind it, so it is checked before list.get,
        // which would otherwise read past the end.
        if (position == getItemCount()-1 && isLoading){
            return TYPE_PROGRESS_BAR;
        }
        if (list.get(position).getSenderUser().getId().equals(idSenderUser)){
            return TYPE_SENDER;
        }else{
            return TYPE_RECEIVER;
        }
    }

    /**
     * Shared by both message holders: wires the tap handlers for the video button, thumbnail and
     * audio button, then shows one of the text, image/video or audio frames according to the MIME
     * type.
     */
    private void setMessage(Message message, FrameLayout layoutTextType, FrameLayout layoutImageVideoType, FrameLayout layoutAudioType, TextView tvText, ImageView ivPreview, ImageView mPlayVideo, ImageView mPlayAudio) {
        if (message == null || layoutTextType == null || layoutImageVideoType == null || layoutAudioType == null || tvText == null || ivPreview == null || mPlayVideo == null || mPlayAudio == null){
            Log.e("ADAPTER_CHAT", "ImageView null?");
        }
        if (mPlayVideo != null){
            // The video button opens the video preview, passing the whole message as the
            // parcelableMessage extra, only when a preview url exists.
            mPlayVideo.setOnClickListener(view -> {
                if (message.getMediaPreviewUrl() != null){
                    Intent intent = new Intent(context, PreviewVideoActivity.class);
                    intent.putExtra("parcelableMessage", message);
                    context.startActivity(intent);
                }
            });
        }

        if (ivPreview != null){
            // A thumbnail with a non-empty preview url does nothing when tapped; otherwise the tap
            // opens the image preview with the message.
            ivPreview.setOnClickListener(view -> {
                if (message.getMediaPreviewUrl() != null && !message.getMediaPreviewUrl().isEmpty()){
                }else{
                    Intent intent = new Intent(context, PreviewImageActivity.class);
                    intent.putExtra("parcelableMessage", message);
                    context.startActivity(intent);
                }
            });
        }

        if (mPlayAudio != null){
            // Playback is left to the host and is requested only when the message has a non-empty
            // media url.
            mPlayAudio.setOnClickListener(view -> {
                if (message.getMediaUrl() != null && !message.getMediaUrl().isEmpty()){
                    onClickChat.onClickPlayAudio(message);
                }
            });
        }

        // A message with no MIME type is shown as plain text, the same as text/plain and any
        // unrecognised type.
        if (message.getMimeType() == null){
            layoutImageVideoType.setVisibility(View.GONE);
            layoutTextType.setVisibility(View.VISIBLE);
            layoutAudioType.setVisibility(View.GONE);
            mPlayVideo.setVisibility(View.GONE);
            tvText.setText(message.getContent());
        }else{
            switch(message.getMimeType()){
                // Audio shows only the audio frame and leaves the text and the play overlay
                // untouched.
                case "audio/m4a":
                    layoutImageVideoType.setVisibility(View.GONE);
                    layoutTextType.setVisibility(View.GONE);
                    layoutAudioType.setVisibility(View.VISIBLE);
                    break;
                case "text/plain":
                    layoutImageVideoType.setVisibility(View.GONE);
                    layoutTextType.setVisibility(View.VISIBLE);
                    layoutAudioType.setVisibility(View.GONE);
                    mPlayVideo.setVisibility(View.GONE);
                    tvText.setText(message.getContent());
                    break;
                // Video shows the thumbnail frame with the play overlay and loads the preview url,
                // not the media url, at 90 by 90 pixels with a placeholder while it loads.
                case "video/mp4":
                    layoutImageVideoType.setVisibility(View.VISIBLE);
                    layoutAudioType.setVisibility(View.GONE);
                    layoutTextType.setVisibility(View.GONE);
                    mPlayVideo.setVisibility(View.VISIBLE);
                    Glide.with(ivPreview.getContext()).load(message.getMediaPreviewUrl())
                            .apply(new RequestOptions().override(90, 90).placeholder(R.drawable.placeholder))
                            .into(ivPreview);
                    break;
                // Images load the media url itself into the same 90 by 90 thumbnail and hide the
                // play overlay.
                case "image/jpeg":
                    layoutTextType.setVisibility(View.GONE);
                    layoutImageVideoType.setVisibility(View.VISIBLE);
                    layoutAudioType.setVisibility(View.GONE);
                    mPlayVideo.setVisibility(View.GONE);
                    Glide.with(ivPreview.getContext()).load(message.getMediaUrl())
                            .apply(new RequestOptions().override(90, 90).placeholder(R.drawable.placeholder))
                            .into(ivPreview);
                    break;
                default:
                    layoutImageVideoType.setVisibility(View.GONE);
                    layoutTextType.setVisibility(View.VISIBLE);
                    layoutAudioType.setVisibility(View.GONE);
                    mPlayVideo.setVisibility(View.GONE);
                    tvText.setText(message.getContent());
                    break;
            }
        }
    }

    /**
     * Common base so the adapter can return sender, receiver and progress holders from one type.
     */
    static abstract class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class SenderHolder extends ViewHolder{
        private FrameLayout layoutImageVideoType, layoutAudioType, layoutTextType;
        private TextView tvText;
        private ImageView ivPreview;
        private ImageView mPlayVideo, mPlayAudio;
        private TextView tvInfo;
        private ImageView mOption;

        public SenderHolder(View view) {
            super(view);
            layoutImageVideoType = view.findViewById(R.id.layoutImageVideoType);
            layoutAudioType = view.findViewById(R.id.layoutAudioType);
            layoutTextType = view.findViewById(R.id.layoutTextType);
            tvText = view.findViewById(R.id.tvText);
            ivPreview = view.findViewById(R.id.ivPreview);
            mPlayVideo = view.findViewById(R.id.mPlayVideo);
            mPlayAudio = view.findViewById(R.id.mPlayAudio);
            tvInfo = view.findViewById(R.id.tvInfo);
            mOption = view.findViewById(R.id.mOption);
        }

        /**
         * The option button passes the message id as a string to the host's deleteMessage.
         */
        public void onBind(Message message) {
            tvInfo.setText(message.getInfo());
            setMessage(message, layoutTextType, layoutImageVideoType, layoutAudioType, tvText, ivPreview, mPlayVideo, mPlayAudio);
            mOption.setOnClickListener(view -> {
                onClickChat.deleteMessage(String.valueOf(message.getId()));
            });
        }
    }

    class ReceiverHolder extends ViewHolder{
        private FrameLayout layoutImageVideoType, layoutAudioType, layoutTextType;
        private TextView tvText;
        private TextView tvName;
        private ImageView ivProfile;
        private ImageView ivPreview;
        private ImageView mPlayVideo, mPlayAudio;
        private TextView tvInfo;
        private View mState;

        public ReceiverHolder(View view) {
            super(view);
            layoutImageVideoType = view.findViewById(R.id.layoutImageVideoType);
            layoutTextType = view.findViewById(R.id.layoutTextType);
            layoutAudioType = view.findViewById(R.id.layoutAudioType);
            mState = view.findViewById(R.id.mState);
            tvText = view.findViewById(R.id.tvText);
            tvName = view.findViewById(R.id.tvName);
            ivProfile = view.findViewById(R.id.ivProfile);
            ivProfile.setClipToOutline(true);
            ivPreview = view.findViewById(R.id.ivPreview);
            mPlayVideo = view. findViewById(R.id.mPlayVideo);
            mPlayAudio = view.findViewById(R.id.mPlayAudio);
            tvInfo = view.findViewById(R.id.tvInfo);
        }

        public void onBind(Message message) {
            // The name is set to empty when missing so a recycled row doesn't keep an earlier
            // sender's name.
            if (message.getSenderUser().getUsername() != null){
                tvName.setText(message.getSenderUser().getUsername());
            }else{
                tvName.setText("");
            }
            // The status view reflects whether the sender is live; tapping the profile image asks
            // the host to show that sender by id.
            User.setStatus(mState, message.getSenderUser().isLive());
            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, message.getSenderUser().getProfilePicture());
            tvInfo.setText(message.getInfo());
            setMessage(message, layoutTextType, layoutImageVideoType, layoutAudioType, tvText, ivPreview, mPlayVideo, mPlayAudio);
            ivProfile.setOnClickListener(view -> {
                onClickChat.showUser(String.valueOf(message.getSenderUser().getId()));
            });
        }
    }

    /**
     * Row for the loading indicator; it has no data to bind.
     */
    class ProgressHolder extends ViewHolder{

        public ProgressHolder(View view) {
            super(view);
        }

        public void onBind() {
        }
    }

}
