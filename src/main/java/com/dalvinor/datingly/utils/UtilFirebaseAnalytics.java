/*
 * Sends Firebase Analytics events tagged with the current user's id, gender and sexual
 * orientation, plus fields taken from the event's subject. The user and the FirebaseAnalytics
 * instance are fixed at construction. Each sendUserInfo call builds a new Bundle, fills it, and
 * logs it under the given event name.
 */
package com.dalvinor.datingly.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvinor.datingly.data.entities.Group;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.entities.User;

public class UtilFirebaseAnalytics {

    /**
     * Event names passed to logEvent exactly as written. Renaming one reports later events under
     * the new name.
     */
    public static final String EVENT_SHOW_GROUP = "show_chat_group";
    public static final String EVENT_MATCH_COINCIDENCE = "match_coincidende";
    public static final String EVENT_LIKE_POST = "like_post";

    /**
     * Bundle parameter keys. USER_ID and SEXUAL_ORIENTATION describe the sender. USER_ID_EVENT and
     * SEXUAL_ORIENTATION_EVENT describe the other user or the post creator involved in the event.
     */
    private static final String USER_ID = "user_id";
    private static final String GENDER = "gender";
    private static final String SEXUAL_ORIENTATION = "sexual_orientation";
    private static final String GROUP = "group";
    private static final String POST_ID = "post_id";
    private static final String USER_ID_EVENT = "user_of_the_event";
    private static final String SEXUAL_ORIENTATION_EVENT = "sexual_orientation_event";

    private FirebaseAnalytics mFirebaseAnalytics;
    private User user;
    /**
     * Replaced on every sendUserInfo call, so it holds only the parameters of the latest event.
     */
    Bundle bundle;

    public UtilFirebaseAnalytics(Context context, User user) {
        this.user = user;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs nothing when user is null. subject is cast according to event: Post for
     * EVENT_LIKE_POST, User for EVENT_MATCH_COINCIDENCE, Group for EVENT_SHOW_GROUP. A mismatched
     * type throws ClassCastException. A null subject, or any other event name, sends only the user
     * fields.
     */
    public void sendUserInfo(String event, Object subject) {
        bundle = new Bundle();

        if (user == null) {
            return;
        }
        bundle.putString(USER_ID, String.valueOf(user.getId()));
        if (user.getGender() != null) {
            bundle.putString(GENDER, user.getGender().getName());
        }
        if (user.getSexualOrientation() != null) {
            bundle.putString(SEXUAL_ORIENTATION, user.getSexualOrientation().getName());
        }
        if (subject != null) {
            switch (event) {
                case EVENT_LIKE_POST: {
                    Post post = (Post) subject;
                    bundle.putString(POST_ID, String.valueOf(post.getId()));
                    // The post's creator must be present, because its id is read without a null
                    // check.
                    bundle.putString(USER_ID_EVENT, String.valueOf(post.getCreatorUser().getId()));
                    break;
                }
                case EVENT_MATCH_COINCIDENCE: {
                    // This local variable shadows the user field, so up to the break every field
                    // read here belongs to the matched user, not the sender.
                    User user = (User) subject;
                    bundle.putString(USER_ID_EVENT, String.valueOf(user.getId()));
                    if (user.getSexualOrientation() != null)
                        bundle.putString(SEXUAL_ORIENTATION_EVENT, user.getSexualOrientation().getName());
                    break;
                }
                case EVENT_SHOW_GROUP: {
                    Group group = (Group) subject;
                    bundle.putString(GROUP, group.getName());
                    break;
                }
            }
        }
        Log.d("FIREBASE_ANALYTICS", event);
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
