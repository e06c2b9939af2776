/*
 * Stand-in for Firebase Auth's PhoneAuthProvider. verifyPhoneNumber makes a 6-digit code for the
 * number and writes it to the log (tag "FirebaseAuth") as the SMS that would be sent; the callbacks
 * get onCodeSent on the main thread. A number that is not +<digits> fails as an invalid phone.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;

public class PhoneAuthProvider {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!options.phoneNumber.matches("\\+[1-9][0-9]{5,14}")) {
            main.post(() -> options.callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String verificationId = options.auth.addVerification(options.phoneNumber, code);
        Log.i("FirebaseAuth", "SMS to " + options.phoneNumber + ": " + code + " is your verification code.");
        ForceResendingToken token = new ForceResendingToken();
        main.post(() -> options.callbacks.onCodeSent(verificationId, token));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
