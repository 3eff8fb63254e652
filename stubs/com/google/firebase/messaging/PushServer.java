// Stand-in of the Firebase Cloud Messaging service: it delivers the pushes the devices send to a phone's token.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

/**
 * Sends a push (its data, key → value) to the install whose token it names: this phone's app gets
 * it as the broadcast "com.google.android.c2dm.intent.RECEIVE" with the data as extras, on its
 * main thread. Any other token is a phone that is not here.
 */
public class PushServer {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** True when the token is this phone's, which then gets the push. */
    public static boolean send(String token, Map<String, String> data) {
        if (!FirebaseInstanceId.getInstance().getToken().equals(token)) {
            return false;
        }
        final Context context = FirebaseApp.getInstance().getApplicationContext();
        final Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }
}
