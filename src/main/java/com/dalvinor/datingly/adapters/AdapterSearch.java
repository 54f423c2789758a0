/*
 * Lists tags found by a search and marks those already chosen. For each row, onBind checks the
 * tag's name against selectedList. A match shows the added label and removes the click handler;
 * otherwise a click passes the row's tag to the OnClickTag callback. setNewSearchList swaps both
 * lists and redraws, while addNewSelectedTag only appends, so visible rows keep their old state
 * until they are bound again.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Tag;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearch extends RecyclerView.Adapter<AdapterSearch.ViewHolder> {

    private List<AddTag> baseList = new ArrayList<>();
    private List<AddTag> selectedList = new ArrayList<>();
    private OnClickTag onClickTag;

    public AdapterSearch(List<AddTag> baseList, OnClickTag onClickTag) {
        // The caller's list object is held as is, so later changes to it appear on the next bind.
        this.baseList = baseList;
        this.onClickTag = onClickTag;
    }

    public void setNewSearchList(List<AddTag> newTags, List<AddTag> mySelectedTag) {
        baseList = newTags;
        selectedList = mySelectedTag;
        notifyDataSetChanged();
    }

    public void addNewSelectedTag(AddTag selectedTag) {
        // Appends to the list last passed to setNewSearchList, so that caller's list grows too; no
        // notify call is made.
        selectedList.add(selectedTag);
    }

    @NonNull
    @Override
    public AdapterSearch.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterSearch.ViewHolder viewHolder, int i) {
        viewHolder.onBind(baseList.get(i));
    }

    @Override
    public int getItemCount() {
        return baseList.size();
    }

    public interface OnClickTag {
        void onClickSearchedTag(AddTag addTag);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAdded,text;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAdded = itemView.findViewById(R.id.tvAdded);
            text = itemView.findViewById(R.id.text);
        }

        public void onBind(final AddTag tag) {
            text.setText(tag.getTag().getName());
            if (existInSelectedList(tag.getTag())) {
                tvAdded.setVisibility(View.VISIBLE);
                // The listener is cleared because a recycled holder may still carry one from an
                // unselected tag.
                itemView.setOnClickListener(null);
                Log.d("ONBIND", "TAG ADDED. NO CLICK");
            } else {
                tvAdded.setVisibility(View.GONE);
                Log.d("ONBIND", "NO SELECTED TAG. CLICK.");
                // The tag is looked up by the holder's position at click time, not taken from the
                // tag bound here.
                itemView.setOnClickListener(v -> onClickTag.onClickSearchedTag(baseList.get(getAdapterPosition())));
            }
        }

        /**
         * Matches by name with a linear scan; the searched tag's name must be non-null, since
         * equals is called on it.
         */
        private boolean existInSelectedList(Tag tag) {
            for (int i = 0; i < selectedList.size(); i++) {
                if (tag.getName().equals(selectedList.get(i).getTag().getName())) {
                    return true;
                }
            }
            return false;
        }
    }

}
