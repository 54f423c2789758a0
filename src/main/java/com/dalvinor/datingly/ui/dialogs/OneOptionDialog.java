package com.dalvinor.datingly.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterTextBox;
import com.dalvinor.datingly.data.entities.ProfileOption;

import java.util.ArrayList;
import java.util.Arrays;

public class OneOptionDialog extends DialogFragment implements AdapterTextBox.OnClickTextOption {

    /**
     * Argument keys shared by newInstance and onCreate; changing one key breaks the other's
     * lookup.
     */
    public static final String NAME_TITLE = "nameTitle";
    public static final String NAME_LIST = "nameList";
    public static final String NAME_ID = "nameId";

    private TextView mTitle;
    private String title;
    private ArrayList<ProfileOption> completeList;
    private String id;
    private ImageView mClose;
    private AdapterTextBox adapterTextBox;
    private RecyclerView recyclerView;

    public void setOnClickOption(OnClickOption onClickOption) {
        this.onClickOption = onClickOption;
    }

    private OnClickOption onClickOption;

    public interface OnClickOption {
        void onClickOption(String option, String id, DialogFragment dialogFragment);
    }

    /**
     * Empty public constructor, which the framework uses when it recreates the fragment; callers
     * create the dialog through newInstance.
     */
    public OneOptionDialog() {}

    /**
     * Title, list and id go into the arguments and survive recreation. The listener is only a
     * field, so a recreated dialog has none and closes in onCreate.
     */
    public static OneOptionDialog newInstance(String title,
                                              ArrayList<ProfileOption> completeList,
                                              String id, OnClickOption onClickOption) {
        OneOptionDialog dialog = new OneOptionDialog();
        Bundle args = new Bundle();
        args.putString(NAME_TITLE, title);
        args.putParcelableArrayList(NAME_LIST, completeList);
        args.putString(NAME_ID, id);
        dialog.setArguments(args);
        dialog.setOnClickOption(onClickOption);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has no listener, so it is closed.
        if (onClickOption == null) dismiss();
        // Arguments are set only by newInstance, so a dialog built with the bare constructor has
        // none here.
        Bundle args = getArguments();
        title = args.getString(NAME_TITLE);
        completeList = args.getParcelableArrayList(NAME_LIST);
        id = args.getString(NAME_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.base_dialog, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        mTitle = view.findViewById(R.id.mTitle);
        // A null or empty title removes the title view from the layout (GONE), so the list moves
        // up into its place.
        if (title != null && !title.isEmpty()) {
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        RelativeLayout mLayout = view.findViewById(R.id.mLayout);
        mClose = view.findViewById(R.id.mClose);

        // Clears the container's padding so that the list reaches the dialog's edges.
        mLayout.setPadding(0,0,0,0);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapterTextBox = new AdapterTextBox(completeList, this);
        recyclerView.setAdapter(adapterTextBox);

        mClose.setOnClickListener(v -> dismiss());

        return view;
    }

    /*
     * Listeners
     */
    @Override
    public void onClickSelectedText(String optionSelected, Integer idInt) {
        // The adapter's idInt is not forwarded; the listener always receives the id that was
        // passed to newInstance.
        onClickOption.onClickOption(optionSelected, id, this);
    }

    public static String getTagXml() {
        return "base_dialog";
    }

    /**
     * Turns each string of the array resource into a ProfileOption with 0 as its first argument,
     * keeping the order; an array {"A","B"} gives two options, A and then B.
     */
    public static ArrayList<ProfileOption> getProfileOptionArrayList(int resource, Context context) {
        ArrayList<String> strings = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(resource)));
        ArrayList<ProfileOption> profileOptions = new ArrayList<>();
        for (int i = 0; i < strings.size(); i++) {
            profileOptions.add(new ProfileOption(0, strings.get(i)));
        }
        return profileOptions;
    }
}
