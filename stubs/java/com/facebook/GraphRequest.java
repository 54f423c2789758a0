// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x). No Graph server is reached: the "me"
// request answers with the local test account, the requested ones of
//   id    (the access token's user id, see login.LoginManager),
//   name  (system property "datingly.fb.name",  default "Facebook Tester"),
//   email (system property "datingly.fb.email", default "fb.tester@example.com"),
// on the main thread. Without a "fields" parameter it answers id and name.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").replace(" ", "").split(","));
            try {
                if (fields.contains("id")) {
                    me.put("id", accessToken.getUserId());
                }
                if (fields.contains("name")) {
                    me.put("name", System.getProperty("datingly.fb.name", "Facebook Tester"));
                }
                if (fields.contains("email")) {
                    me.put("email", System.getProperty("datingly.fb.email", "fb.tester@example.com"));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
