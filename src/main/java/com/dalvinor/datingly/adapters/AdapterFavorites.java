/*
 * Shows a row of users with profile picture, live status and name, and reports a tap on any row to
 * the host with that user's id and username. setList replaces the whole list and redraws it.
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

public class AdapterFavorites extends RecyclerView.Adapter<AdapterFavorites.ViewHolder> {

    private List<User> list;
    private OnClickUser onClickUser;

    public interface OnClickUser{
        void onClickUser(String id, String username);
    }

    public AdapterFavorites(List<User> list, OnClickUser onClickUser) {
        this.list = list;
        this.onClickUser = onClickUser;
    }

    /**
     * Keeps the given list object itself and redraws every row.
     */
    public void setList(List<User> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messenger_top, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivProfile;
        private TextView tvName;
        private View mState;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivProfile.setClipToOutline(true);
            tvName = itemView.findViewById(R.id.tvName);
            mState = itemView.findViewById(R.id.mState);
            // The listener is set once per holder and looks up the row's current position at tap
            // time, so it still names the right user after the holder is rebound.
            itemView.setOnClickListener(v -> onClickUser.onClickUser(String.valueOf(list.get(getAdapterPosition()).getId()), list.get(getAdapterPosition()).getUsername()));
        }

        public void onBind(User user){
            MyGlide.setProfileImage(ivProfile.getContext(), ivProfile, user.getProfilePicture());
            User.setStatus(mState, user.isLive());
            // A null or empty username hides the name view rather than leaving a blank line.
            if (user.getUsername() != null && !user.getUsername().isEmpty()){
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(user.getUsername());
            }else{
                tvName.setVisibility(View.GONE);
            }
        }
    }
}
