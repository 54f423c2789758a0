/*
 * Drives a group chat RecyclerView. New messages are inserted at index 0 and older pages are
 * appended at the end. Each row uses a sender layout when the message's author id equals
 * idSenderUser and a receiver layout otherwise, and a trailing progress row is shown while
 * isLoading is set. addNewMessages lines a fresh batch up against the current first message, then
 * either prepends it or hands it to OnClickChat.startAgain. notifyStartAgain empties the adapter
 * for a fresh load, and taps on an avatar or a message option are forwarded to OnClickChat with
 * ids as strings.
 */
package com.dalvinor.datingly.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.GroupMessage;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroupChat extends RecyclerView.Adapter<AdapterGroupChat.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and dispatched on in onCreateViewHolder and
     * onBindViewHolder; SAME_MESSAGES is the marker lastPosition returns when nothing precedes the
     * current first message.
     */
    private static final int TYPE_PROGRESS_BAR = 0;
    private static final int TYPE_SENDER = 1;
    private static final int TYPE_RECEIVER = 2;
    private static final int SAME_MESSAGES = -1;
    private static final String TAG = "ADAPTER_GROUP_CHAT";
    /**
     * Held by reference, so the ArrayList given to the constructor is the one appended to,
     * inserted into and cleared, until notifyStartAgain swaps in a new list.
     */
    private List<GroupMessage> list;
    private Context context;
    /**
     * When true, getItemCount reports one extra row at index list.size() that renders as the
     * progress bar.
     */
    private boolean isLoading = false;
    /**
     * Compared with each message's sending user id to choose between the sender and receiver
     * layouts.
     */
    private Integer idSenderUser;
    private OnClickChat onClickChat;

    /**
     * Host callbacks: showUser on an avatar tap, deleteMessage on a sent message's option tap,
     * startAgain when a fresh batch is not merged, and emptyList when setList gets an empty page
     * while the adapter holds nothing.
     */
    public interface OnClickChat {
        void showUser(String idUser);
        void deleteMessage(String idMessage);
        void startAgain(List<GroupMessage> list);
        void emptyList();
    }

    public AdapterGroupChat(ArrayList<GroupMessage> list, OnClickChat onClickChat, Integer idSenderUser) {
        this.list = list;
        this.onClickChat = onClickChat;
        this.idSenderUser = idSenderUser;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Appends a page at the end and notifies only the inserted range, which starts at the old
     * size; for example 20 held plus 10 received gives size 30 and notifies positions 20 to 29. An
     * empty page only triggers emptyList, and only when the adapter is empty too.
     */
    public void setList (List<GroupMessage> newList) {
        if (!newList.isEmpty()) {
            this.list.addAll(newList);
            if (this.list.size() == 0) {
                notifyDataSetChanged();
            } else {
                int position = Math.max(this.list.size() - newList.size(), 0);
                notifyItemRangeInserted(position, newList.size());
            }
        } else if (list.isEmpty()) {
            onClickChat.emptyList();
        }
    }

    /**
     * Uses the id of the current first message as the anchor, so an empty adapter merges nothing.
     * lastPosition returns the index of the last received item before the anchor, and
     * SAME_MESSAGES (anchor first in the batch, or an empty batch) means there is nothing new to
     * add.
     */
    public boolean addNewMessages(List<GroupMessage> newList) {
        if (list != null && !list.isEmpty() && list.get(0) != null && list.get(0) != null) {
            String idMessage = list.get(0).getId();
            int position = lastPosition(idMessage, newList);
            if (position != SAME_MESSAGES) {
                addingMessages(position, newList);
            }
        }
        return false;
    }

    /**
     * The received items are indexes 0 to position as a subList view backed by newList. Any
     * throwable raised while checking or inserting them is caught and only logged, so it never
     * reaches the caller.
     */
    private void addingMessages(int position, List<GroupMessage> newList) {
        try {
            if (position <= newList.size() - 1) {
                List<GroupMessage> receivedList = newList.subList(0, position + 1);
                // If there are any element of the received list in the first elements of the current list or the received
                // list has more than ten-element I send an order to start again.
                if (thereIsRepeatedMessages(receivedList) || receivedList.size() > 10) {
                    onClickChat.startAgain(receivedList);
                } else {
                    // Inserting at 0 keeps the batch's own order above the previous first message,
                    // e.g. received [C, B] over [A, ...] gives [C, B, A, ...].
                    list.addAll(0, receivedList);
                    notifyItemRangeInserted(0, receivedList.size());
                }
            }
        } catch (Throwable th) {
            Log.e(TAG, "searching ids, add new messages");
        }
    }

    // Compares the first (up to three) current messages with the received ones.
    private boolean thereIsRepeatedMessages(List<GroupMessage> newList) {
        for (int i = 0; i < (list.size() < 3 ? list.size() : 3); i++) {
            for (int j = 0; j < newList.size(); j++) {
                // Ids are compared with equals, so one shared id anywhere in the received batch is
                // enough to return true.
                if (list.get(i).getId().equals(newList.get(j).getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scans newList from the start and records each index until it meets idCurrentMessage. For ids
     * [D, C, B, A], anchor B gives 1 and anchor D gives SAME_MESSAGES, while an absent anchor
     * gives the last index, 3, so the whole batch counts as new.
     */
    private int lastPosition(String idCurrentMessage, List<GroupMessage> newList) {

        int position = SAME_MESSAGES;

        for (int j = 0; j < newList.size(); j++) {
            if (newList.get(j).getId().equals(idCurrentMessage)) {
                break;
            } else {
                position = j;
            }
        }

        return position;
    }

    /**
     * Common base so one adapter can return sender, receiver and progress holders;
     * onBindViewHolder casts back using the holder's view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class SenderHolder extends ViewHolder {
        private FrameLayout item;
        private FrameLayout layoutTextType;
        private FrameLayout layoutMultimediaType;
        private ImageView ivPreview;
        private ImageView mPlayVideo;
        private TextView tvText;
        private TextView tvInfo;
        private ImageView mOption;

        public SenderHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            layoutMultimediaType = view.findViewById(R.id.layoutImageVideoType);
            layoutTextType = view.findViewById(R.id.layoutTextType);
            tvText = view.findViewById(R.id.tvText);
            ivPreview = view.findViewById(R.id.ivPreview);
            mPlayVideo = view.findViewById(R.id.mPlayVideo);
            tvInfo = view.findViewById(R.id.tvInfo);
            mOption = view.findViewById(R.id.mOption);
        }

        /**
         * Shows the message time and body, and wires the option icon to request deletion of this
         * message by its id.
         */
        public void onBind(final GroupMessage groupMessage) {

            tvInfo.setText(groupMessage.getCreatedDatetime());
            setMessage(item, groupMessage, layoutTextType, layoutMultimediaType,
                    tvText, ivPreview, mPlayVideo);
            mOption.setOnClickListener(v -> onClickChat.deleteMessage(String.valueOf(groupMessage.getId())));
        }
    }

    class ReceiverHolder extends ViewHolder {
        private FrameLayout item;
        private FrameLayout layoutTextType;
        private FrameLayout layoutMultimediaType;
        private View mState;
        private TextView tvText;
        private TextView tvName;
        private TextView tvInfo;
        private ImageView ivPreview;
        private ImageView mPlayVideo;
        private ImageView ivProfile;

        public ReceiverHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            layoutMultimediaType = view.findViewById(R.id.layoutImageVideoType);
            layoutTextType = view.findViewById(R.id.layoutTextType);
            mState = view.findViewById(R.id.mState);
            tvText = view.findViewById(R.id.tvText);
            tvName = view.findViewById(R.id.tvName);
            ivProfile = view.findViewById(R.id.ivProfile);
            // Clips the avatar to its view outline once, at creation, since holders are reused.
            ivProfile.setClipToOutline(true);
            ivPreview = view.findViewById(R.id.ivPreview);
            mPlayVideo = view.findViewById(R.id.mPlayVideo);
            tvInfo = view.findViewById(R.id.tvInfo);
        }

        /**
         * Fills the author's live status, username, time and avatar, then binds the body; an
         * avatar tap asks the host to show the sending user by id.
         */
        public void onBind(final GroupMessage groupMessage) {

            User.setStatus(mState, groupMessage.getSendingUser().isLive());
            tvName.setText(groupMessage.getSendingUser().getUsername());
            tvInfo.setText(groupMessage.getCreatedDatetime());
            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, groupMessage.getSendingUser().getProfilePicture());
            setMessage(item, groupMessage, layoutTextType, layoutMultimediaType, tvText, ivPreview, mPlayVideo);
            ivProfile.setOnClickListener(v -> onClickChat.showUser(String.valueOf(groupMessage.getSendingUser().getId())));
        }
    }

    /**
     * Shared by both holders. Only messages with no mime type, an empty one or text/plain are
     * shown, with their content as text, and any other mime type hides the whole item. The text
     * branch sets the views visible again because a recycled holder may have been hidden by an
     * earlier non-text message.
     */
    void setMessage(final FrameLayout item, final GroupMessage groupMessage,
                    FrameLayout layoutTextType, FrameLayout layoutMultimediaType, TextView tvText,
                    ImageView ivPreview, ImageView mPlayVideo) {

        if (groupMessage.getMimeType() == null || groupMessage.getMimeType().isEmpty() ||
                groupMessage.getMimeType().equals("text/plain")) {
            item.setVisibility(View.VISIBLE);
            layoutTextType.setVisibility(View.VISIBLE);
            tvText.setText(groupMessage.getContent());
        } else {
            item.setVisibility(View.GONE);
        }
    }

    class ProgressHolder extends ViewHolder {
        private ProgressBar progressBar;

        public ProgressHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }

        public void onBind() {
        }
    }

    /**
     * Any view type other than progress or sender falls through to the receiver layout.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_PROGRESS_BAR) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ProgressHolder(view);
        } else if (viewType == TYPE_SENDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sender, parent, false);
            return new SenderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_receiver, parent, false);
            return new ReceiverHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Dispatches on the holder's own view type, so each cast matches the class
        // onCreateViewHolder built for it.
        switch (holder.getItemViewType()) {
            case TYPE_SENDER:
                ((SenderHolder) holder).onBind(list.get(position));
                break;
            case TYPE_RECEIVER:
                ((ReceiverHolder) holder).onBind(list.get(position));
                break;
            case TYPE_PROGRESS_BAR:
                ((ProgressHolder) holder).onBind();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return isLoading ? list.size() + 1 : list.size();
    }

    /**
     * While loading, the last position is the progress row and has no message behind it, so that
     * case is checked before list.get.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && isLoading ) {
            return TYPE_PROGRESS_BAR;
        } else {
            return (list.get(position).getSendingUser().getId().equals(idSenderUser)) ?
                    TYPE_SENDER :
                    TYPE_RECEIVER;
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The progress row lives at index list.size(), so turning loading on inserts a row there and
     * turning it off removes it. The flag is set first so getItemCount already agrees with the
     * notification.
     */
    public void notifyLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) notifyItemInserted(list.size());
        else notifyItemRemoved(list.size());
    }

    /**
     * Clearing first also empties the list the constructor received; the adapter then switches to
     * a new empty list and redraws every row.
     */
    public void notifyStartAgain() {
        list.clear();
        list = new ArrayList<>();
        notifyDataSetChanged();
    }
}
