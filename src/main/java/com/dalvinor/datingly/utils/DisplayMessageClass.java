/*
 * Shows short Snackbar messages in a given view with a fixed background color. The view and color
 * are set at construction. The message comes from the first constructor, from setMessage, or from
 * the argument of the second display method.
 */
package com.dalvinor.datingly.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

public class DisplayMessageClass {

    private View container;
    private String message;
    private int colorId;

    public DisplayMessageClass(String message, View container, int colorId){
        this.message = message;
        this.container = container;
        this.colorId = colorId;

    }

    public DisplayMessageClass(View container, int colorId){
        this.container = container;
        this.colorId = colorId;

    }

    /**
     * Uses the stored message, so after the two-argument constructor call setMessage first.
     * colorId goes directly to setBackgroundColor, so it must be a color value, not a resource id.
     * Returning this allows chaining.
     */
    public DisplayMessageClass displayShortMessage(){
        Snackbar snackbar = Snackbar.make(container,message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(colorId);
        snackbar.show();
        return this;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DisplayMessageClass displayShortMessage(String message){
        Snackbar snackbar = Snackbar.make(container,message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(colorId);
        snackbar.show();
        return this;
    }
}
