package com.example.hmo.bns.rooms.model;

/** The media catalogues of the chat's chooser; toInt() is the type number the server stores. */
public enum EmojiType {
    GIF(1), STICKER(2), EMOJI(3);

    private final int value;

    EmojiType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
