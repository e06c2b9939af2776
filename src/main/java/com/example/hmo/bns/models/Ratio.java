package com.example.hmo.bns.models;

/** The kinds of use counted by DBS.incrementRatio (how often each part of the app is opened). */
public class Ratio {

    public static final int TOPICS = 1;
}
