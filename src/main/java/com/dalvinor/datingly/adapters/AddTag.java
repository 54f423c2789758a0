/*
 * Wraps a Tag with a flag that tells an existing tag apart from one still to be created from typed
 * text.
 */
package com.dalvinor.datingly.adapters;

import com.dalvinor.datingly.data.entities.Tag;

public class AddTag {
    private Tag tag;
    private boolean isNew;

    public AddTag(Tag tag) {
        this.tag = tag;
        this.isNew = false;
    }

    /**
     * Builds a Tag from the name and marks it new; the public constructor always leaves isNew
     * false.
     */
    public static AddTag toCreateNewTag(String name){
        AddTag t = new AddTag(new Tag(name));
        t.isNew = true;
        return t;
    }

    public Tag getTag() {
        return tag;
    }

    public boolean isNew() {
        return isNew;
    }
}
