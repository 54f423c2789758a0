package com.dalvinor.datingly.ui.camera;

/**
 * One sticker of AdapterSticker: its drawable and whether it is on the photo.
 */
public class StickerItem {
    private boolean wasAdded;
    private Integer resId;

    public StickerItem(boolean wasAdded, Integer resId) {
        this.wasAdded = wasAdded;
        this.resId = resId;
    }

    public boolean getWasAdded() {
        return wasAdded;
    }

    public void setWasAdded(boolean wasAdded) {
        this.wasAdded = wasAdded;
    }

    public int getResId() {
        return resId;
    }
}
