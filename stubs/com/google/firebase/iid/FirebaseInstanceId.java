// Stand-in for Firebase instance ids, whose server these machines lack: it makes a random token,
// keeps it until deleteInstanceId drops it, and then makes a new one on the next request.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null)
            token = UUID.randomUUID().toString();
        final String current = token;
        return new Task<InstanceIdResult>(() -> current, null);
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
