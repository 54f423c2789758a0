/*
 * Parses group message JSON with Gson and checks that converting a GroupMessage into a Message
 * keeps its content, mime type, sender and creation date. It also checks that a group message
 * whose JSON has no created_datetime reads back an empty string rather than null.
 */
package com.dalvinor.datingly.data.entities;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void aGroupMessageKeepsItsTextSenderAndDateAsAMessage() {
        GroupMessage item = new Gson().fromJson("{\"id\":\"7\",\"content\":\"hello all\",\"mime_type\":\"text/plain\","
                + "\"sending_user\":{\"username\":\"gina\"},\"created_datetime\":\"2020-03-14 15:09\"}", GroupMessage.class);
        // The Message is built from the parsed GroupMessage, so each getter below must return what
        // the group message's JSON held.
        Message message = new Message(item);
        assertEquals("hello all", message.getContent());
        assertEquals("text/plain", message.getMimeType());
        assertEquals("gina", message.getSenderUser().getUsername());
        // Checked first because the equality below would also pass if both sides were empty
        // strings.
        assertFalse(message.getInfo().isEmpty());
        assertEquals(item.getCreatedDatetime(), message.getInfo());
    }

    @Test
    public void aGroupMessageWithoutDateShowsNone() {
        // Only id and content are given, so the getter must turn the absent created_datetime into
        // an empty string.
        assertEquals("", new Gson().fromJson("{\"id\":\"8\",\"content\":\"hi\"}", GroupMessage.class).getCreatedDatetime());
    }
}
