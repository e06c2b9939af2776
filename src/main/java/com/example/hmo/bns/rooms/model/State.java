package com.example.hmo.bns.rooms.model;

/** Where a create or update of a room stands. */
public enum State {
    NON,
    LOADING,
    SUCCESS,
    ERROR
}
