/*
 * Holds one gallery image record as Gson maps it from JSON. toArrayString turns a list of these
 * records into a list of their image strings.
 */
package com.dalvinor.datingly.data.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Gallery {

    Integer id;
    @SerializedName("created_datetime")
    private String createdDatetime;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    private String image;
    @SerializedName("is_main")
    private boolean isMain;


    /*Getters*/
    public Integer getId() {

        return id;
    }

    public String getCreatedDatetime() {

        return createdDatetime;
    }

    public String getUpdatedDatetime() {

        return updatedDatetime;
    }

    public String getImage() {

        return image;
    }

    public boolean isMain() {

        return isMain;
    }

    /*Methods*/
    public static ArrayList<String> toArrayString(ArrayList<Gallery> userImages) {
        ArrayList<String> arrayString = new ArrayList<>();
        // Keeps the input order and size. An empty list gives an empty list, a record with a null
        // image gives a null entry, and the list itself must not be null.
        for (int i = 0; i < userImages.size(); i++) {
            arrayString.add(userImages.get(i).getImage());
        }
        return arrayString;
    }
}
