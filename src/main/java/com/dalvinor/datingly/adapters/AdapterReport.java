/*
 * Shows report reasons as rows, each with a check box, and joins the checked ones into one string.
 * Each reason is wrapped in an Option whose check flag is the only record of the user's choice.
 * OptionHolder copies that flag into its box and flips it on every click, and getTypeReports later
 * reads the flags in list order. The row type depends on the position relative to the option count
 * and picks either the check-box layout or the text-input layout.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.datingly.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterReport extends RecyclerView.Adapter<AdapterReport.ViewHolder> {

    private ArrayList<Option> optionList = new ArrayList<>();
    /**
     * While null, getItemCount adds no row beyond the options.
     */
    private String otherDescription = null;
    private final int TYPE_OPTION = 1;
    private final int TYPE_INPUT_DESCRIPTION = 2;

    public AdapterReport(List<String> options) {
        for (String s : options) {
            optionList.add(new Option(s, false));
        }
        notifyDataSetChanged();
    }

    /**
     * Joins the titles of checked options with ", " in list order, e.g. options A, B, C with A and
     * C checked give "A, C"; with none checked it returns an empty string.
     */
    public String getTypeReports() {
        String reports = "";
        for (Option o : optionList) {
            if (o.check) {
                if (reports.isEmpty()) {
                    reports = o.title;
                } else {
                    reports += ", " + o.title;
                }
            }
        }
        return reports;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == TYPE_OPTION) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option, viewGroup, false);
            return new OptionHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_edit_text, viewGroup, false);
            return new InputDescriptionHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The cast relies on onCreateViewHolder having built the holder class that matches this
        // view type.
        if (viewHolder.getItemViewType() == TYPE_OPTION) {
            ((OptionHolder)viewHolder).onBind(optionList.get(i));
        } else {
            ((InputDescriptionHolder)viewHolder).onBind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a position strictly greater than the option count gets the input type, so every
        // index of optionList gets the option type.
        if (position > optionList.size()) {
            return TYPE_INPUT_DESCRIPTION;
        }
        return TYPE_OPTION;
    }

    @Override
    public int getItemCount() {
        return optionList.size() + (otherDescription != null ? 1 : 0);
    }

    private class Option {
        String title;
        boolean check;

        private Option(String title, boolean check) {
            this.title = title;
            this.check = check;
        }

        private void changeCheck() {
            check = !check;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class InputDescriptionHolder extends ViewHolder {

        public InputDescriptionHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void onBind() {

        }
    }

    class OptionHolder extends ViewHolder {
        TextView mText;
        CheckBox check;

        public OptionHolder(@NonNull View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.mText);
            check = itemView.findViewById(R.id.check);
        }

        /**
         * The box is set from the model because a recycled row may still show another option's
         * state; each click toggles the flag, keeping it in step with the box, which flips itself.
         */
        public void onBind(final Option o){
            mText.setText(o.title);
            check.setChecked(o.check);
            check.setOnClickListener(v -> o.changeCheck());
        }

    }
}
