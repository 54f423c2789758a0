package com.dalvinor.datingly.data.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A group category built by Gson. color is a "#RRGGBB" string for Color.parseColor.
 */
public class Category {

    private Integer id;
    private String name;
    private String icon;
    @SerializedName("background_image")
    private String backgroundImage;
    private String color;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getColor() {
        return color;
    }
}
