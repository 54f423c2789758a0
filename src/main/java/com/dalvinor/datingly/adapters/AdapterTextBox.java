/*
 * Shows each ProfileOption's name as a text row, and a tap on a row passes that option's name and
 * id to the callback given at construction. The list is kept as given rather than copied, and the
 * row count follows its size.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.ProfileOption;

import java.util.ArrayList;

/**
 * Single-choice text list, the one-tap twin of AdapterTextCheckBox. A tap reports the option's
 * name and id.
 */
public class AdapterTextBox extends RecyclerView.Adapter<AdapterTextBox.ViewHolder> {

    /**
     * The caller's list, read on each bind, so row positions are its indexes.
     */
    private ArrayList<ProfileOption> list;
    private OnClickTextOption onClickTextOption;

    /**
     * id is an Integer taken straight from ProfileOption, so it can arrive as null.
     */
    public interface OnClickTextOption {
        void onClickSelectedText(String text, Integer id);
    }

    public AdapterTextBox(ArrayList<ProfileOption> list, OnClickTextOption onClickTextOption) {
        this.list = list;
        this.onClickTextOption = onClickTextOption;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_box, parent, false);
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.mText);
        }

        public void onBind(ProfileOption profileOption) {
            mText.setText(profileOption.getName());
            // A new listener is set on every bind, replacing the last one, so a recycled row
            // always reports the option it currently shows.
            itemView.setOnClickListener(v ->
                    onClickTextOption.onClickSelectedText(profileOption.getName(), profileOption.getId()));
        }
    }
}
