/*
 * Lists groups with their name, member count and a plus or minus icon. Tapping an icon hands the
 * group, its position and the row's views to the host through onClickJoinExitGroup.
 * notifityGroupAdded takes those same views to flip the icons and rewire the name tap, and
 * removeGroup drops a row by position. Tapping a group name reports the group through
 * onClickGroup.
 */
package com.dalvinor.datingly.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Group;

import java.util.ArrayList;

public class AdapterGroup extends RecyclerView.Adapter<AdapterGroup.ViewHolder> {

    private Context context;
    private ArrayList<Group> list;
    private OnClickGroup onClickGroup;

    public interface OnClickGroup{
        void onClickGroup(Group group);
        void onClickJoinExitGroup(Group group, int position, TextView tvName, ImageView ivPlus, ImageView ivLess, boolean show);
    }

    public AdapterGroup(OnClickGroup onClickGroup, ArrayList<Group> list, Context context) {
        this.onClickGroup = onClickGroup;
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list object and redraws every row.
     */
    public void setList(ArrayList<Group> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Removes the group at the given adapter position and animates only that row away.
     */
    public void removeGroup(int position){
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Updates one row in place without a rebind: the name tap now sends the group after
     * setJoined(show); show true displays the minus icon, false the plus icon.
     */
    public void notifityGroupAdded(Group group, TextView tvName, ImageView ivPlus, ImageView ivLess, boolean show){
        tvName.setOnClickListener(v -> {
            onClickGroup.onClickGroup(group.setJoined(show));
        });
        if (show){
            ivLess.setVisibility(View.VISIBLE);
            ivPlus.setVisibility(View.GONE);
        }else{
            ivLess.setVisibility(View.GONE);
            ivPlus.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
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

        private TextView tvNameGroup;
        private TextView tvNumMembers;
        private ConstraintLayout mContainerItem;
        private ImageView ivLess;
        private ImageView ivPlus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNameGroup = itemView.findViewById(R.id.tvNameGroup);
            tvNumMembers = itemView.findViewById(R.id.tvNumMembers);
            mContainerItem = itemView.findViewById(R.id.mContainerItem);
            ivLess = itemView.findViewById(R.id.ivLess);
            ivPlus = itemView.findViewById(R.id.ivPlus);
            ivPlus.setClipToOutline(true);
            // The plus icon passes show true and the minus icon false; both read the current
            // adapter position at tap time.
            ivPlus.setOnClickListener(v -> {
                onClickGroup.onClickJoinExitGroup(list.get(getAdapterPosition()), getAdapterPosition(), tvNameGroup,ivPlus, ivLess, true);
            });
            ivLess.setOnClickListener(v -> {
                onClickGroup.onClickJoinExitGroup(list.get(getAdapterPosition()), getAdapterPosition(), tvNameGroup,ivPlus, ivLess, false);
            });
        }

        public void onBind(Group group){
            // Set on every bind and reading the position at tap time, so it replaces any listener
            // notifityGroupAdded attached earlier.
            this.tvNameGroup.setOnClickListener(view -> onClickGroup.onClickGroup(list.get(getAdapterPosition())));
            this.tvNameGroup.setText(group.getName());
            this.tvNumMembers.setText(group.getJoinedQty().toString());
            // Joined groups show the minus icon, the same state notifityGroupAdded produces for
            // show true.
            if (group.isJoined()){
                this.ivPlus.setVisibility(View.GONE);
                this.ivLess.setVisibility(View.VISIBLE);
            }else{
                this.ivPlus.setVisibility(View.VISIBLE);
                this.ivLess.setVisibility(View.GONE);
            }
        }
    }

}
