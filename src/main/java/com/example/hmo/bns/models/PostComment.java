package com.example.hmo.bns.models;

import java.io.Serializable;

/** A comment of a post (UserContent), kept with the post when it is passed between screens. */
public class PostComment implements Serializable {

    private static final long serialVersionUID = 1L;
}
