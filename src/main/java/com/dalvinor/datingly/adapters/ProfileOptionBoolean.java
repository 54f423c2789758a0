/*
 * Pairs a ProfileOption with a mutable checked flag so a list can track which options are
 * selected; createFromProfileOption builds these pairs from all options and the selected subset.
 */
package com.dalvinor.datingly.adapters;

import com.dalvinor.datingly.data.entities.ProfileOption;

import java.util.ArrayList;

public class ProfileOptionBoolean {
    private ProfileOption profileOption;
    private boolean profileOptionChecked;

    public ProfileOptionBoolean(ProfileOption profileOption, boolean profileOptionChecked) {
        this.profileOption = profileOption;
        this.profileOptionChecked = profileOptionChecked;
    }

    /**
     * Keeps the order of list and checks each option whose id appears in selectedList; selected
     * options absent from list are ignored. For example, ids [1,2,3] with selected [2] give false,
     * true, false.
     */
    public static ArrayList<ProfileOptionBoolean> createFromProfileOption(ArrayList<ProfileOption> list,
                                                                          ArrayList<ProfileOption> selectedList){

        ArrayList<ProfileOptionBoolean> result = new ArrayList<>();

        for (int i = 0; i < list.size(); i++){
            result.add(new ProfileOptionBoolean(list.get(i), isThereInList(list.get(i).getId(), selectedList)));
        }

        return result;
    }

    /**
     * Compares ids with equals, so Integer values match by value; an empty list gives false.
     */
    private static boolean isThereInList(Integer id, ArrayList<ProfileOption> list) {
        for (int i = 0; i < list.size(); i++){
            if (id.equals(list.get(i).getId())) return true;
        }
        return false;
    }

    public void setProfileOption(ProfileOption profileOption) {
        this.profileOption = profileOption;
    }

    public void setProfileOptionChecked(boolean profileOptionChecked) {
        this.profileOptionChecked = profileOptionChecked;
    }

    public ProfileOption getProfileOption() {
        return profileOption;
    }

    public boolean isProfileOptionChecked() {
        return profileOptionChecked;
    }
}
