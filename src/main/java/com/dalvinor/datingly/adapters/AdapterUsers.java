/*
 * Lists users in a RecyclerView and can show a progress row after them while more users are
 * loading. The list given to the constructor is kept and grown in place by setList. setList
 * announces only the inserted range, or calls emptyList when nothing was ever loaded.
 * notifyLoading sets isLoading, which makes getItemCount and getItemViewType add or drop a
 * trailing progress row at index list.size(). Tapping a user row passes the User at that row's
 * current adapter position to OnClickUser.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.List;

public class AdapterUsers extends RecyclerView.Adapter<AdapterUsers.ViewHolder> {
    private static final Integer TYPE_USER = 0;
    private static final Integer TYPE_PROGRESS_BAR = 1;

    private List<User> list;
    private OnClickUser onClickUser;
    /**
     * When true, one extra row, the progress bar, follows the last user.
     */
    private boolean isLoading = false;

    public interface OnClickUser{
        void onClickUser(User user);
        void emptyList();
    }

    public AdapterUsers(List<User> list, OnClickUser onClickUser) {
        this.list = list;
        this.onClickUser = onClickUser;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The progress row's index equals list.size(), so that is where its insertion or removal is
     * announced. Calls are expected to alternate between true and false, since each call announces
     * a row change whatever the previous state was.
     */
    public void notifyLoading(boolean isLoading){
        this.isLoading = isLoading;

        if (isLoading){
            notifyItemInserted(list.size());
        } else {
            notifyItemRemoved(list.size());
        }

    }

    /**
     * New users are appended, and the inserted range starts at the new size minus the added count;
     * e.g. 10 existing plus 5 new gives start 10 and count 5. An empty batch calls emptyList only
     * when no users are held.
     */
    public void setList(List<User> list){
        if (!list.isEmpty()){
            this.list.addAll(list);

            if (this.list.size() == 0){
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(Math.max(this.list.size() - list.size(), 0), list.size());
            }
        } else {
            if (this.list.isEmpty()) onClickUser.emptyList();
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is boxed so that it is compared with the Integer constant by value.
        if (TYPE_PROGRESS_BAR.equals(viewType)){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ProgressHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new UserHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position while loading is the progress row; otherwise the last position is
        // a user.
        if (position == getItemCount() - 1){
            if (isLoading){
                return TYPE_PROGRESS_BAR;
            }
        }
        return TYPE_USER;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // intValue unboxes the constant, so == compares numbers rather than Integer references.
        if (getItemViewType(position) == TYPE_USER.intValue()){
            ((UserHolder)holder).onBind(list.get(position));
        } else {
            ((ProgressHolder)holder).onBind();
        }
    }

    @Override
    public int getItemCount() {
        return isLoading ? list.size() + 1 : list.size();
    }

    abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class UserHolder extends ViewHolder {
        private ImageView ivProfile;
        private View mState;
        private TextView tvName;

        public UserHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            // Clips the picture to the view's outline, such as the shape of its background.
            ivProfile.setClipToOutline(true);
            tvName = itemView.findViewById(R.id.tvName);
            mState = itemView.findViewById(R.id.mState);

            itemView.setOnClickListener(v -> {
                // The position is read at click time, so the User still matches the row after
                // items shift.
                onClickUser.onClickUser(list.get(getAdapterPosition()));
            });
        }

        public void onBind(User user){
            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, user.getProfilePicture());

            // Shows the username, or the name when the username is null.
            tvName.setText(user.getUsername() == null ? user.getName() : user.getUsername());
            User.setStatus(mState, user.isLive());
        }
    }

    class ProgressHolder extends ViewHolder{

        public ProgressHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void onBind(){

        }
    }
}
