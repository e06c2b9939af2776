/* Stand-in for Firebase's FirebaseTooManyRequestsException (firebase-common): a quota was used up. */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
