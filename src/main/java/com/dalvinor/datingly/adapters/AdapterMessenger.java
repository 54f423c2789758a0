/*
 * Shows the conversation list. Each row binds an avatar, live status, name, last message, date and
 * an unread badge, and a swipe-reveal layout exposes delete, block and report actions. Every
 * action closes the swipe panel before calling OnClickMessenger, and delete and block also pass
 * the row's adapter position. setNewList replaces the whole list and notifyRemovedItem drops one
 * row; both call emptyList when nothing remains.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.ui.messenger.SwipeRevealLayout;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.List;

public class AdapterMessenger extends RecyclerView.Adapter<AdapterMessenger.ViewHolder> {

    /**
     * Held by reference; setNewList empties the list it held before switching to the new one.
     */
    private List<Messenger> baseList;
    private OnClickMessenger onClickMessenger;
    private boolean update;

    public interface OnClickMessenger {
        void onClickMessage (String userId, String username, boolean hasUnreadMessages);
        void deleteConversation (String conversationId, int position);
        void blockUser(String userId, int position);
        void reportUser(String userId);
        void emptyList();
    }

    public AdapterMessenger(List<Messenger> users, OnClickMessenger onClickMessenger) {
        this.baseList = users;
        this.onClickMessenger = onClickMessenger;
    }

    /**
     * Clearing before reassigning empties the previous list object, including the one from the
     * constructor, so any other holder of it sees it empty. The new list is adopted as given.
     */
    public void setNewList (final List<Messenger> list) {
        baseList.clear();
        baseList = list;
        notifyDataSetChanged();
        if (list.isEmpty()) {
            this.onClickMessenger.emptyList();
        }
    }

    /**
     * position must be a valid index in baseList. The ranged removal notice is followed by a full
     * redraw, so every visible row is rebound.
     */
    public void notifyRemovedItem (int position) {
        baseList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
        if (baseList.isEmpty()) {
            this.onClickMessenger.emptyList();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        private View mState;
        private ImageView ivProfile;
        private TextView tvName;
        private TextView tvMessage;
        private TextView mDate;
        private ConstraintLayout layoutMessagesQty;
        private TextView tvMessagesQty;
        private SwipeRevealLayout swipeRevealLayout;
        private ConstraintLayout item;
        private RelativeLayout mDelete;
        private RelativeLayout mBlock;
        private RelativeLayout mReport;

        public ViewHolder(@NonNull View view) {
            super(view);

            mState = view.findViewById(R.id.mState);
            ivProfile = view.findViewById(R.id.ivProfile);
            ivProfile.setClipToOutline(true);
            tvName = view.findViewById(R.id.tvName);
            tvMessage = view.findViewById(R.id.tvMessage);
            mDate = view.findViewById(R.id.mDate);
            layoutMessagesQty = view.findViewById(R.id.messagesQtyLayout);
            tvMessagesQty = view.findViewById(R.id.tvMessagesQty);
            swipeRevealLayout = view.findViewById(R.id.swipeRevealLayout);
            item = view.findViewById(R.id.item);
            mDelete = view.findViewById(R.id.mDelete);
            mBlock = view.findViewById(R.id.mBlock);
            mReport = view.findViewById(R.id.mReport);
        }

        /**
         * Each branch below sets both states of its view, because holders are recycled and would
         * otherwise keep a previous conversation's name, badge or date.
         */
        public void onBind(final Messenger messenger) {

            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, messenger.getImage());
            User.setStatus(mState, messenger.isLive());

            if (messenger.getUsername() == null || messenger.getUsername().isEmpty()) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(messenger.getUsername());
            }

            // A null or zero count hides the badge; a count of 3 shows the text "3".
            if (messenger.getUnreadMessagesQty() == null || messenger.getUnreadMessagesQty() == 0) {
                layoutMessagesQty.setVisibility(View.GONE);
            } else {
                tvMessagesQty.setText(String.valueOf(messenger.getUnreadMessagesQty()));
                layoutMessagesQty.setVisibility(View.VISIBLE);
            }

            tvMessage.setText(messenger.getMessage());

            if (messenger.getDate() == null || messenger.getDate().isEmpty()) {
                mDate.setText("");
            } else {
                mDate.setText(messenger.getDate());
            }

            // hasUnreadMessages is true only for a non-null count above zero.
            item.setOnClickListener(v -> {
                onClickMessenger.onClickMessage(messenger.getUserId(),
                        messenger.getUsername(),
                        messenger.getUnreadMessagesQty() != null && messenger.getUnreadMessagesQty() > 0);
            });

            mDelete.setOnClickListener(v -> {
                swipeRevealLayout.close(true);
                // Deletion is keyed by the conversation user id, turned into text with
                // String.valueOf, and comes with the row's current adapter position.
                onClickMessenger.deleteConversation(String.valueOf(messenger.getConversationUserId()), getAdapterPosition());
            });

            mBlock.setOnClickListener(v -> {
                swipeRevealLayout.close(true);
                onClickMessenger.blockUser(String.valueOf(messenger.getUserId()), getAdapterPosition()); });

            mReport.setOnClickListener(v -> {
                swipeRevealLayout.close(true);
                // Report passes only the user id, without a position.
                onClickMessenger.reportUser(messenger.getUserId());
            });
        }
    }

    @NonNull
    @Override
    public AdapterMessenger.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from( parent.getContext() ).inflate(R.layout.item_conversation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterMessenger.ViewHolder holder, int position) {
        holder.onBind(baseList.get(position));
    }

    @Override
    public int getItemCount() {
        return baseList.size();
    }
}
