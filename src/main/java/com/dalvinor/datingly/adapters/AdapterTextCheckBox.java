/*
 * Shows a checklist of profile options in a RecyclerView, with an "All" row at the top and a
 * button row at the bottom, and reports the chosen option ids when the button is pressed. The
 * constructor wraps each option with its checked state and seeds selectedlist with the ids already
 * checked. list and selectedlist are the state that every holder's checkbox listener edits.
 * Toggling "All" rewrites every entry and rebinds all rows. A single row updates only itself, and
 * checks or unchecks the "All" row when the selection becomes full or stops being full. The button
 * hands the current selectedlist to the OnClickButton callback.
 */
package com.dalvinor.datingly.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.ProfileOption;

import java.util.ArrayList;

public class AdapterTextCheckBox extends RecyclerView.Adapter<AdapterTextCheckBox.ViewHolder> {
    /**
     * Position 0 holds the added "All" entry and positions 1..n hold the real options; the button
     * row sits at list.size() and has no entry here.
     */
    private ArrayList<ProfileOptionBoolean> list = new ArrayList<>();
    /**
     * Holds the ids of checked real options only; the "All" entry's id -1 is never added.
     */
    private ArrayList<Integer> selectedlist = new ArrayList<>();
    private final int TYPE_ALL_OPTION = 3;
    private final int TYPE_TEXT = 0;
    private final int TYPE_BUTTON = 1;

    private OnClickButton onClickButton;

    public interface OnClickButton {
        void onClickButton(ArrayList<Integer> selectedIds);
    }

    public AdapterTextCheckBox(ArrayList<ProfileOption> list,
                               ArrayList<ProfileOption> selectedlist,
                               OnClickButton onClickButton) {

        this.list = ProfileOptionBoolean.createFromProfileOption(list, selectedlist);
        // This must run before the "All" entry is inserted, so that its id is not collected.
        this.selectedlist = getIdsFromList(true);

        // "All" starts checked only when every passed option is selected, e.g. 4 selected of 4.
        // The comparison uses the constructor argument, which does not include the new entry.
        this.list.add(0, new ProfileOptionBoolean(new ProfileOption(-1, "All"),
                this.selectedlist.size() == list.size() ));

        this.onClickButton = onClickButton;
    }

    /**
     * Walks the wrapped entries in order and returns the ids whose checked flag equals the
     * argument.
     */
    private ArrayList<Integer> getIdsFromList(boolean isProfileChecked) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < this.list.size(); i++){
            if (this.list.get(i).isProfileOptionChecked() == isProfileChecked){
                list.add(this.list.get(i).getProfileOption().getId());
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount is list.size()+1, so the last position is the button and is tested first;
        // e.g. with 3 options, 0 is All, 1-3 are options and 4 is the button.
        if (position == list.size()) return TYPE_BUTTON;
        if (position == 0) return TYPE_ALL_OPTION;
        return TYPE_TEXT;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BUTTON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button, parent, false);
            return new ButtonHolder(view);
        }
        if (viewType == TYPE_ALL_OPTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
            return new AllHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Button rows need no binding, because their click listener is set once in the constructor
        // and reads selectedlist when clicked.
        switch (holder.getItemViewType()){
            case TYPE_ALL_OPTION:
                ((AllHolder) holder).onBind(null, position);
                break;
            case TYPE_TEXT:
                ((TextHolder) holder).onBind(list.get(position), position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class AllHolder extends ViewHolder{
        private TextView mText;
        private CheckBox check;

        public AllHolder(View itemView) {
            super(itemView);

            check = itemView.findViewById(R.id.check);
            mText = itemView.findViewById(R.id.mText);
        }

        /**
         * The parameter is unused; the row's state comes from list.get(0).
         */
        public void onBind(ProfileOptionBoolean profileOption, int position){
            mText.setText("All");

            // The old listener is removed first, so restoring a recycled checkbox's state does not
            // run it and alter the model.
            check.setOnCheckedChangeListener(null);

            if (list.get(0).isProfileOptionChecked())
                check.setChecked(true);
                else check.setChecked(false);

            check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked){
                    // The model check skips the work when the click already matches the "All"
                    // entry's state.
                    if (!list.get(0).isProfileOptionChecked()){
                        // selectedlist is rebuilt with every real option id, skipping index 0;
                        // every entry, including "All", is marked checked; then all rows rebind.
                        selectedlist.clear();
                        selectedlist = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++){
                            if (i > 0) selectedlist.add(list.get(i).getProfileOption().getId());
                            list.get(i).setProfileOptionChecked(true);
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    // Unchecking "All" clears the whole selection and unchecks every row.
                    if (list.get(0).isProfileOptionChecked()){
                        selectedlist.clear();
                        for (int i = 0; i < list.size(); i++){
                            list.get(i).setProfileOptionChecked(false);
                        }
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    class TextHolder extends ViewHolder{
        private TextView mText;
        private CheckBox check;

        public TextHolder(View itemView) {
            super(itemView);

            check = itemView.findViewById(R.id.check);
            mText = itemView.findViewById(R.id.mText);
        }

        public void onBind(ProfileOptionBoolean profileOptionBoolean, int position){
            // The tag holds the option id as a string.
            mText.setTag(profileOptionBoolean.getProfileOption().getId().toString());
            mText.setText(profileOptionBoolean.getProfileOption().getName());

            check.setOnCheckedChangeListener(null);

            if (profileOptionBoolean.isProfileOptionChecked())
                check.setChecked(true);
                else check.setChecked(false);

            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        // The guard keeps the same id from being added to selectedlist twice.
                        if (!profileOptionBoolean.isProfileOptionChecked()){
                            profileOptionBoolean.setProfileOptionChecked(true);
                            selectedlist.add(profileOptionBoolean.getProfileOption().getId());

                            // list.size()-1 is the number of real options; e.g. with 3 options,
                            // the third selection brings selectedlist to 3 and checks "All".
                            if (selectedlist.size() == list.size() - 1){
                                list.get(0).setProfileOptionChecked(true);
                                notifyItemChanged(0);
                            }
                        }
                    } else {
                        if (profileOptionBoolean.isProfileOptionChecked()){
                            profileOptionBoolean.setProfileOptionChecked(false);

                            // The id is first turned into its index, so that remove(int) removes
                            // that position instead of treating the id itself as an index.
                            int pos = searchPosFromList(profileOptionBoolean.getProfileOption().getId(), selectedlist);
                            selectedlist.remove(pos);

                            // Any deselection means not everything is selected, so "All" is
                            // cleared and only row 0 is redrawn.
                            if (list.get(0).isProfileOptionChecked()){
                                list.get(0).setProfileOptionChecked(false);
                                notifyItemChanged(0);
                            }
                        }
                    }
                }

                // A linear search comparing with equals, so Integer ids match by value; it returns
                // -1 when the id is absent.
                private int searchPosFromList(Integer id, ArrayList<Integer> list) {
                    for (int i = 0; i < list.size(); i++){
                        if (id.equals(list.get(i))) return i;
                    }
                    return -1;
                }
            });

        }
    }

    class ButtonHolder extends ViewHolder{
        private Button btn;

        public ButtonHolder(View itemView) {
            super(itemView);

            btn = itemView.findViewById(R.id.btn);
            // The field is read at click time, so the callback gets the current list, including
            // one replaced by checking "All".
            btn.setOnClickListener(v ->{
                onClickButton.onClickButton(selectedlist);
            });
        }
    }


}
