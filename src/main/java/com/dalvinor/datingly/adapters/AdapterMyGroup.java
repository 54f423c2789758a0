/*
 * Shows the user's own groups in a RecyclerView, one row per Group with its name, member count and
 * an unread-message badge. Row taps and taps on the leave icon go to the OnClickMyGroup listener,
 * along with the Group read from the adapter's current list. The listener can then call
 * notifyRemoveGroup to drop a group that was left, which removes it from that same list before
 * notifying the view.
 */
package com.dalvinor.datingly.adapters;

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

public class AdapterMyGroup extends RecyclerView.Adapter<AdapterMyGroup.ViewHolder> {

    /**
     * Shared by every holder's click listeners, so after setList or notifyRemoveGroup a tap
     * resolves against the new contents.
     */
    private ArrayList<Group> list;
    private OnClickMyGroup onClickMyGroup;

    /**
     * Removes from the list first and then notifies, so getItemCount already reports the smaller
     * size when RecyclerView animates the removal; posicion must be a valid index or remove throws
     * IndexOutOfBoundsException.
     */
    public void notifyRemoveGroup(int posicion) {
        list.remove(posicion);
        notifyItemRemoved(posicion);
    }

    public AdapterMyGroup(ArrayList<Group> data, OnClickMyGroup onClickMyGroup) {
        this.list = data;
        this.onClickMyGroup = onClickMyGroup;
    }

    /**
     * Swaps in a new list reference and redraws every row, with no item-level animation.
     */
    public void setList(ArrayList<Group> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mygroup, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.onBind(list.get(i));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static, so its listeners can reach the adapter's list and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProfile;
        private TextView tvName;
        private ImageView ivLess;
        private TextView tvNumMembers;

        private ConstraintLayout messagesQtyLayout;
        private TextView tvMessagesQty;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivProfile.setClipToOutline(true);
            tvName = itemView.findViewById(R.id.tvName);
            ivLess = itemView.findViewById(R.id.ivLess);
            tvNumMembers = itemView.findViewById(R.id.tvNumMembers);
            messagesQtyLayout = itemView.findViewById(R.id.messagesQtyLayout);
            tvMessagesQty = itemView.findViewById(R.id.tvMessagesQty);

            // This row only ever offers leaving, so join is false and no group image view is
            // passed. The position is read at click time so it follows moves; a row on its way out
            // has none, and a tap on it does nothing.
            ivLess.setOnClickListener(view -> { if (getAdapterPosition() != RecyclerView.NO_POSITION) onClickMyGroup.onClickJoinExitGroup(list.get(getAdapterPosition()), getAdapterPosition(), tvName, null, ivLess, false); });
            itemView.setOnClickListener(view -> { if (getAdapterPosition() != RecyclerView.NO_POSITION) onClickMyGroup.onClickGroup(list.get(getAdapterPosition())); });
        }

        public void onBind(Group group) {
            tvName.setText(group.getName());
            tvNumMembers.setText(String.valueOf(group.getJoinedQty()));
            // A null or zero unread count hides the badge, while a count of 3 shows the badge with
            // "3"; both branches set visibility because holders are reused across rows.
            if(group.getUnreadMessagesQty() == null || group.getUnreadMessagesQty() == 0)
                messagesQtyLayout.setVisibility(View.GONE);
            else {
                messagesQtyLayout.setVisibility(View.VISIBLE);
                tvMessagesQty.setText(String.valueOf(group.getUnreadMessagesQty()));
            }

        }
    }

    public interface OnClickMyGroup {
        void onClickGroup(Group item);
        void onClickJoinExitGroup(Group item, int position, TextView tvViewGroup, ImageView ivGroup, ImageView ivJoinExit, boolean join);
    }
}
