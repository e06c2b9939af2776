package com.example.hmo.bns.util;

/** A url's scheme; toString gives it as written in a url. */
public enum Scheme {
    NON(""), HTTP("http"), HTTPS("https");

    private final String text;

    Scheme(String text) {
        this.text = text;
    }

    public static Scheme fromString(String scheme) {
        for (Scheme s : values()) {
            if (s.text.equalsIgnoreCase(scheme)) {
                return s;
            }
        }
        return NON;
    }

    @Override
    public String toString() {
        return text;
    }
}
