/*
 * Shows a single-choice list of ProfileOption entries in the shared base_dialog layout, using the
 * same argument keys as the other profile dialogs. onCreate reads the title, request name and
 * list, and reorders the list through OptionsCheckDialog.firstToShow so that selected names come
 * first for some request names. onCreateView hands the list to an AdapterTextBox. When the adapter
 * reports a tapped entry, its text and id go to the OnClickSaveOption callback with the request
 * name and this dialog. The dialog does not dismiss itself.
 */
package com.dalvinor.datingly.ui.dialogs.edit_profile;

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
import android.widget.TextView;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.adapters.AdapterTextBox;
import com.dalvinor.datingly.data.entities.ProfileOption;

import java.util.ArrayList;

@SuppressWarnings({"ConstantConditions", "unused"})
public class OptionDialog extends DialogFragment implements AdapterTextBox.OnClickTextOption {

    public interface OnClickSaveOption {
        void saveText(String editText, ArrayList<Integer> profileOptions, String nameRequest, DialogFragment fragment);
    }

    private String title;
    private String nameRequest;
    private ArrayList<ProfileOption> completeList;
    // Set only through newInstance or the setter and not kept in the bundle, so it is null after
    // the system recreates the fragment.
    private OnClickSaveOption onClickSaveOption;

    private TextView mTitle;
    private ImageView mClose;
    private RecyclerView recyclerView;
    private AdapterTextBox adapterTextBox;

    @SuppressWarnings("unused")
    public void setOnClickSaveOption(OnClickSaveOption onClickSaveOption) {
        this.onClickSaveOption = onClickSaveOption;
    }


    @SuppressWarnings("unused")
    public static OptionDialog newInstance(String title, String nameRequest, ArrayList<ProfileOption> textList, OptionDialog.OnClickSaveOption onClickSaveOption) {
        OptionDialog fragment = new OptionDialog();

        Bundle args = new Bundle();
        args.putString("titleEditPtofile", title);
        args.putString("argsEditProfile", nameRequest);
        args.putParcelableArrayList("textListEditProfile", textList);
        fragment.setArguments(args);

        fragment.setOnClickSaveOption(onClickSaveOption);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args     = this.getArguments();
        title           = args.getString("titleEditPtofile");
        nameRequest     = args.getString("argsEditProfile");
        // The reordering happens once here, before onCreateView, so the adapter is built with the
        // final order.
        completeList    = OptionsCheckDialog.firstToShow(args.getParcelableArrayList("textListEditProfile"), nameRequest);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_dialog, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        mTitle = view.findViewById(R.id.mTitle);
        mTitle.setText(title);

        mClose = view.findViewById(R.id.mClose);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager( new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapterTextBox  = new AdapterTextBox(completeList, this);
        recyclerView.setAdapter(adapterTextBox);

        mClose.setOnClickListener( v -> this.dismiss());

        return view;
    }

    @Override
    public void onClickSelectedText(String text, Integer id) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(id);
        onClickSaveOption.saveText(text, list, nameRequest, OptionDialog.this);
    }
}
