/*
 * Shows a multiple-choice list of ProfileOption entries in the shared base_dialog layout, with
 * some entries already checked. newInstance puts the title, request name, full list and previously
 * selected list into the arguments and keeps the callback in a field. onCreate reads them back and
 * reorders the full list, and onCreateView gives both lists to an AdapterTextCheckBox. When the
 * adapter reports its button, the selected ids go to OnClickSaveCheckList with null text.
 * OptionDialog also uses the static helpers firstToShow and contains.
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
import com.dalvinor.datingly.adapters.AdapterTextCheckBox;
import com.dalvinor.datingly.data.entities.ProfileOption;

import java.util.ArrayList;

@SuppressWarnings({"unused", "ConstantConditions"})
public class OptionsCheckDialog extends DialogFragment implements AdapterTextCheckBox.OnClickButton {

    // Bundle key under which newInstance stores the previously selected options and onCreate reads
    // them back.
    public static final String NAME_PREVIOUS_LIST      = "previousList";

    public interface OnClickSaveCheckList {
        void saveText(String editText, ArrayList<Integer> profileOptions, String nameRequest, DialogFragment fragment);
    }

    private String title;
    private String nameRequest;
    private ArrayList<ProfileOption> completeList;
    // Passed to the adapter alongside completeList, without reordering.
    private ArrayList<ProfileOption> previousSelectedList;
    private OnClickSaveCheckList onClickSaveCheckList;

    private TextView mTitle;
    private ImageView mClose;
    private RecyclerView recyclerView;
    private AdapterTextCheckBox adapterTextCheckBox;

    public void setOnClickSaveCheckList(OnClickSaveCheckList onClickSaveCheckList) {
        this.onClickSaveCheckList = onClickSaveCheckList;
    }

    public static OptionsCheckDialog newInstance(
        String title                                    , String nameRequest,
            ArrayList<ProfileOption> textList           , ArrayList<ProfileOption> previousSelectedList,
                OptionsCheckDialog.OnClickSaveCheckList onClickSaveCheckList) {

        OptionsCheckDialog fragment = new OptionsCheckDialog();

        Bundle args = new Bundle();
        args.putString("titleEditPtofile", title);
        args.putString("argsEditProfile", nameRequest);
        args.putParcelableArrayList("textListEditProfile", textList);
        args.putParcelableArrayList(NAME_PREVIOUS_LIST, previousSelectedList);
        fragment.setArguments(args);

        fragment.setOnClickSaveCheckList(onClickSaveCheckList);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has no listener, so it is closed.
        if (onClickSaveCheckList == null) dismiss();

        Bundle args         = this.getArguments();
        title               = args.getString("titleEditPtofile");
        nameRequest         = args.getString("argsEditProfile");
        completeList        = firstToShow(args.getParcelableArrayList("textListEditProfile"), nameRequest);
        previousSelectedList= args.getParcelableArrayList(NAME_PREVIOUS_LIST);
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
        adapterTextCheckBox = new AdapterTextCheckBox(completeList, previousSelectedList, this);
        recyclerView.setAdapter(adapterTextCheckBox);

        mClose.setOnClickListener( v -> this.dismiss());

        return view;
    }

    // For the listed request names, moves each entry whose name contains one of the given words to
    // the front of a copy. Any other request name gets the original list back, not a copy. Each
    // match is removed at its index and inserted at 0, so the last match ends up first: [A,
    // English, B, Hispanic] becomes [Hispanic, English, A, B].
    public static ArrayList<ProfileOption> firstToShow(ArrayList<ProfileOption> list, String requestName) {
        ArrayList<ProfileOption> copiedList = new ArrayList<>(list);

        switch (requestName) {
            case "ethnicity":
            case "ethnicitySeekingFor":
            case "nationality":
            case "nationalitySeekingFor":
            case "language": {

                for(int i = 0; i< list.size(); i++) {
                    String name = list.get(i).getName();
                    if(contains(name, "English", "American", "Hispanic", "African American")) {
                        // Moving a match from index i to 0 leaves every index above i unchanged,
                        // so later values of i still point at the same entries as in list.
                        copiedList.remove(i);
                        copiedList.add(0, list.get(i));
                    }
                }

                return copiedList;
            }
            default: {
                return list;
            }
        }
    }

    // Substring test, case-sensitive, so "American" also matches a name such as "African
    // American".
    public static boolean contains(String source, String ... subItems){
        for(String subItem : subItems){
            if(source.contains(subItem)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClickButton(ArrayList<Integer> selectedIds) {
        onClickSaveCheckList.saveText(null, selectedIds, nameRequest, OptionsCheckDialog.this);
    }
}
