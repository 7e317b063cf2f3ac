// Stand-in for Firebase Auth: anonymous sign-in gives one random-uid user for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() { }

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized Task<FirebaseUser> signInAnonymously() {
        if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return Tasks.forResult(currentUser);
    }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized String getUid() { return currentUser == null ? null : currentUser.getUid(); }
}
