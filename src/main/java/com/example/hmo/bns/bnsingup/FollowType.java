package com.example.hmo.bns.bnsingup;

/** The kinds of rows of the follow picker. */
public enum FollowType {
    TOPIC, CITY, HEADER
}
