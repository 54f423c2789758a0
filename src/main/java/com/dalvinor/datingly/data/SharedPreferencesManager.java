/*
 * Persists the signed-in User as Gson JSON in one SharedPreferences file and a VIP flag in a
 * separate file, so each can be cleared without touching the other. Both readers return null or
 * false when the context is null or reading fails, while the writers have no null check. All
 * writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.dalvinor.datingly.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvinor.datingly.data.entities.User;

import java.lang.reflect.Type;

public class SharedPreferencesManager {

    // Shared Preferences Name
    private static final String PREFS_NAME = "DatinglyPreferences";
    private static final String PREFS_IS_VIP = "DatinglyIsVipPreference";

    // Shared Preferences mode
    private static final int MODE = Context.MODE_PRIVATE;

    // Key - Value String
    private static final String USER_DATINGLY = "USER_DATINGLY";
    private static final String IS_VIP_DATINGLY = "IS_VIP_DATINGLY";

    public static User getUser(Context context) {
        if (context == null) {
            Log.e("CONTEXT_IS_NULL", "...");
            return null;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    PREFS_NAME, MODE);
            // A missing entry yields an empty string, which Gson parses to null, so an absent user
            // is returned as null.
            String json = prefs.getString(USER_DATINGLY, "");

            Gson gson = new GsonBuilder().create();
            // A TypeToken for a non-generic class gives the same type as User.class.
            Type type = new TypeToken<User>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e("Shared Preferences:: ", e.getMessage());
            return null;
        }
    }

    public static void setUser(Context context,User user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, MODE).edit();
        Gson gson = new Gson();
        // Gson writes a null user as the text "null", which reads back as null.
        String json = gson.toJson(user);
        editor.putString(USER_DATINGLY, json);
        editor.apply();
    }
    public static void removeUser(Context context) {
        context.getSharedPreferences(PREFS_NAME,
                MODE).edit().remove(USER_DATINGLY).apply();
    }


    public static boolean getIsVip(Context context){
        if (context == null){
            Log.e("CONTEXT_IS_NULL", "..." );
            return false;
        }
        try{
            SharedPreferences prefs = context.getSharedPreferences(PREFS_IS_VIP,MODE);
            // False is the default when no flag has been stored yet.
            return prefs.getBoolean(IS_VIP_DATINGLY, false);
        }catch (Exception e){
            Log.e("PREFS_VIP_NOT_FOUND", e.getMessage());
            return false;
        }


    }
    public static void setIsVip(Context context, Boolean data){
        // Data is unboxed both here and in putBoolean, so a null Boolean throws a
        // NullPointerException.
        Log.d("SETTING_PREFS_VIP", "THIS user is" + (data ? " vip":"n't vip"));
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_IS_VIP, MODE).edit();
        editor.putBoolean(IS_VIP_DATINGLY, data);
        editor.apply();
    }
    public static void removeVip(Context context){
        // Clears only the VIP flag; the stored user is untouched.
        context.getSharedPreferences(PREFS_IS_VIP,MODE).edit().remove(IS_VIP_DATINGLY).apply();
    }
}
