/*
 * Stand-in for Firebase Auth (phone sign-in only). It keeps the codes PhoneAuthProvider sent;
 * signInWithCredential accepts a phone credential only with the code sent for its verification id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final Map<String, String[]> verifications = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    synchronized String addVerification(String phoneNumber, String code) {
        String id = UUID.randomUUID().toString();
        verifications.put(id, new String[]{phoneNumber, code});
        return id;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed."));
        }
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String[] sent = verifications.get(phone.verificationId);
        if (sent == null || !sent[1].equals(phone.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The sms verification code is invalid."));
        }
        verifications.remove(phone.verificationId);
        // The user is only returned and not kept as signed in, unlike Firebase Auth, where the
        // user stays current until sign-out.
        FirebaseUser user = new FirebaseUser(sent[0]);
        return Tasks.forResult(() -> user);
    }
}
