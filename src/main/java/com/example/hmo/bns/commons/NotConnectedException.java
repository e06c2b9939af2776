/*
 * A checked exception whose message describes why a server call failed.
 */
package com.example.hmo.bns.commons;

public class NotConnectedException extends Exception {

    public NotConnectedException(String message) {
        super(message);
    }
}
