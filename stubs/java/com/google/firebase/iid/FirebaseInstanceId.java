// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not rebuilt). No push
// server is reached: the device's push token is the fixed local token "local-device-token".
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
    private static final String TOKEN = "local-device-token";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> TOKEN);
    }
}
