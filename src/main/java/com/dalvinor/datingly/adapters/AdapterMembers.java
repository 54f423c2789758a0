/*
 * Shows a pageable list of users, each row with a display name, avatar and live status. While
 * isLoading is set, a progress row trails the list at index list.size(). setList appends pages and
 * notifies the inserted range, and notifyLoading adds or removes the progress row. Row taps go to
 * OnClickMember with the position and the user. The user list is kept by reference, so the
 * caller's ArrayList is the one that grows.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.utils.MyGlide;

import java.util.ArrayList;
import java.util.List;

public class AdapterMembers extends RecyclerView.Adapter<AdapterMembers.ViewHolder>{

    /**
     * Boxed Integers, so onCreateViewHolder compares with equals while the int comparisons
     * elsewhere unbox them to compare values.
     */
    private static final Integer TYPE_MEMBER = 0;
    private static final Integer TYPE_PROGRESS_BAR = 1;
    private List<User> list;
    private OnClickMember onClickMember;
    private boolean isLoading = false;

    public interface OnClickMember {
        void onClickUser(int position, User user);
        void emptyList();
    }

    public AdapterMembers(ArrayList<User> list, OnClickMember onClickMember) {
        this.list = list;
        this.onClickMember = onClickMember;
    }

    static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class MemberHolder extends ViewHolder {
        private TextView tvName;
        private ImageView ivProfile;
        private View mState;

        public MemberHolder(@NonNull View view)  {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            ivProfile = view.findViewById(R.id.ivProfile);
            mState = view.findViewById(R.id.mState);
            // Attached once per holder; it reads getAdapterPosition at tap time, so it reports the
            // row the holder currently shows.
            view.setOnClickListener(v -> onClickMember.onClickUser(getAdapterPosition(), list.get(getAdapterPosition())));
        }

        public void onBind(final User user) {
            // Falls back to the name only when username is null; an empty username is still shown
            // as is.
            tvName.setText(user.getUsername()==null?user.getName():user.getUsername());
            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, user.getProfilePicture());
            User.setStatus(mState, user.isLive());
        }
    }

    public boolean isLoading () {
        return isLoading;
    }

    /**
     * Appends at the end and notifies from the old size, e.g. 15 held plus 5 received notifies
     * positions 15 to 19. An empty page calls emptyList only when nothing is held.
     */
    public void setList (List<User> newList) {
        if (!newList.isEmpty()) {
            this.list.addAll(newList);
            if (this.list.size() == 0) {
                notifyDataSetChanged();
            } else {
                int position = Math.max(this.list.size() - newList.size(), 0);
                notifyItemRangeInserted(position, newList.size());
            }
        } else if (list.isEmpty()) {
            onClickMember.emptyList();
        }
    }

    /**
     * The flag is set first so getItemCount already includes or excludes the progress row at index
     * list.size() that is being notified.
     */
    public void notifyLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) notifyItemInserted(list.size());
        else notifyItemRemoved(list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (TYPE_PROGRESS_BAR.equals(viewType)) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ProgressHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            return new MemberHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, and only while loading, is the progress row.
        return position == getItemCount()-1 && isLoading ? TYPE_PROGRESS_BAR : TYPE_MEMBER;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterMembers.ViewHolder holder, int position) {
        // The int from getItemViewType is compared with the unboxed TYPE_MEMBER value.
        if (getItemViewType(position) == TYPE_MEMBER) ((MemberHolder) holder).onBind(list.get(position));
        else ((ProgressHolder) holder).onBind();
    }

    @Override
    public int getItemCount() {
        return isLoading ? list.size() + 1 : list.size();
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
}
