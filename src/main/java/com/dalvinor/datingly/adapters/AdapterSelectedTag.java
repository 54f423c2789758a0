/*
 * Keeps the tags the user has picked and shows each as a chip that removes itself on click. Tags
 * come either from search results or, when a typed name was not found, as new tags built by
 * AddTag.toCreateNewTag. Every add or remove notifies the view of that single change and then
 * reports the new count through OnSelectedTag. getListTagsFromAPI splits the held list by each
 * tag's isNew flag.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.Tag;

import java.util.ArrayList;
import java.util.List;

public class AdapterSelectedTag extends RecyclerView.Adapter<AdapterSelectedTag.ViewHolder> {

    private List<AddTag> tagList;
    private OnSelectedTag onSelectedTag;

    public AdapterSelectedTag(List<AddTag> tagList, OnSelectedTag onSelectedTag) {
        this.tagList = tagList;
        this.onSelectedTag = onSelectedTag;
    }

    public List<AddTag> getTagList() {
        return tagList;
    }

    public AddTag getLastTag() {
        // The list must be non-empty; on an empty list the index -1 throws.
        return tagList.get(tagList.size() - 1);
    }

    public void setTagList(List<AddTag> tagList) {
        // The given list is held directly, so the add and remove methods below modify the caller's
        // list.
        this.tagList = tagList;
        notifyDataSetChanged();
    }

    public void addSearchedTag(AddTag tag) {
        tagList.add(tag);
        // The new tag is the last element, e.g. with two tags held it lands at index 2 and the
        // reported count is 3.
        notifyItemInserted(tagList.size() - 1);
        onSelectedTag.QtySelectedTags(tagList.size());
    }

    public void addNotFoundSearchedTag(String tagName) {
        tagList.add(AddTag.toCreateNewTag(tagName));
        notifyItemInserted(tagList.size() - 1);
        onSelectedTag.QtySelectedTags(tagList.size());
    }

    @NonNull
    @Override
    public AdapterSelectedTag.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tag, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterSelectedTag.ViewHolder viewHolder, int i) {
        viewHolder.onBind(tagList.get(i));
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(v -> {
                // Removes the tag at this holder's current position, notifies that removal and
                // reports the reduced count.
                tagList.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
                onSelectedTag.QtySelectedTags(tagList.size());
            });
        }
        public void onBind(final AddTag tag) {
            text.setText(tag.getTag().getName());
        }
    }

    /**
     * Passing true collects tags whose isNew() is true, and false collects the rest; list order is
     * kept.
     */
    public List<Tag> getListTagsFromAPI(boolean isForCreate) {
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < tagList.size() ; i++) {
            if (tagList.get(i).isNew() == isForCreate) {
                tags.add(tagList.get(i).getTag());
            }
        }
        return tags;
    }

    public interface OnSelectedTag {
        void QtySelectedTags(int qty);
    }
}
