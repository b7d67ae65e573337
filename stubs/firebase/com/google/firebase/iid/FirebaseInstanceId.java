// Stand-in for Google's com.google.firebase.iid.FirebaseInstanceId (Firebase instance-ID service,
// which cannot be reached here). getInstance().getInstanceId() gives a real, already completed
// play-services Task holding a token, so the app's OnSuccessListener runs and sends it to the
// school server. The token is made once per install (a random UUID) and kept in the app's
// preferences; the framework's current application gives the Context, as the caller passes none.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
            if (!prefs.contains("token"))
                prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
            token = prefs.getString("token", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Firebase throws IllegalStateException when no default FirebaseApp is initialized; this stub
     * needs none.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
