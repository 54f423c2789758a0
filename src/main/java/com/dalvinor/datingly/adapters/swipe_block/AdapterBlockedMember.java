/*
 * Binds blocked users to swipeable rows holding a profile picture and a display name. removeItem
 * and restoreItem change the same list object that was handed to the constructor or to setList,
 * and notify only the row that changed, so the RecyclerView animates just that row. The adapter
 * keeps no copy, so the caller's list and the rows on screen stay in step.
 */
package com.dalvinor.datingly.adapters.swipe_block;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.List;

/**
 * Blocked users. A swiped row is removed here and handed to OnSwipeUser.unblockUser, which unblocks
 * the user on the server and calls restoreItem if that fails.
 */
public class AdapterBlockedMember extends RecyclerView.Adapter<AdapterBlockedMember.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller; removeItem and restoreItem edit it in place.
     */
    private List<User> list;
    private OnSwipeUser onSwipeUser;

    public interface OnSwipeUser {
        void unblockUser(User user, int position);
    }

    public AdapterBlockedMember(Context context, List<User> list, OnSwipeUser onSwipeUser) {
        this.context = context;
        this.list = list;
        this.onSwipeUser = onSwipeUser;
    }

    /**
     * Replaces the whole list and redraws every row, with no per-row animation.
     */
    public void setList(List<User> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<User> getList() {
        return list;
    }

    /**
     * Removes the row and asks the listener to unblock its user.
     */
    public void removeItem(int position) {
        // The row is taken out and notified before the listener runs, so it is already gone while
        // the unblock request is under way.
        User user = list.remove(position);
        notifyItemRemoved(position);
        onSwipeUser.unblockUser(user, position);
    }

    /**
     * With the same position removeItem passed on, and no other change since, the user returns to
     * the exact slot it left, e.g. index 2 back to index 2.
     */
    public void restoreItem(User user, int position) {
        list.add(position, user);
        notifyItemInserted(position);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_blocked_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = list.get(position);
        MyGlide.setProfileImage(holder.ivProfile.getContext(), holder.ivProfile, user.getProfilePicture());
        // The username is preferred; when it is null the name is shown instead.
        holder.tvName.setText(user.getUsername() == null ? user.getName() : user.getUsername());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The part of the row that moves with the swipe; the row's background stays behind it.
         */
        public RelativeLayout viewForeground;
        private ImageView ivProfile;
        private TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewForeground = itemView.findViewById(R.id.viewForeground);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            // The picture is clipped to the outline of its view.
            ivProfile.setClipToOutline(true);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
