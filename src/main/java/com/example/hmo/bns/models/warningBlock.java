/*
 * Builds the feed's warning card from app resources: a title, a description and a color resolved
 * for the given context, chosen by type.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.example.hmo.bns.R;

/** The feed's warning card: 1 asks to complete the profile, 2 asks to sign in. */
public class warningBlock {

    private String title;
    private String description;
    private int color;

    public static warningBlock getWarningBlock(int type, Context context) {
        warningBlock block = new warningBlock();
        // Only type 1 gives the complete-profile card; any other value, for example 0, 2 or 5,
        // gives the sign-in card.
        if (type == 1) {
            block.title = context.getString(R.string.warning_complete_profile_title);
            block.description = context.getString(R.string.warning_complete_profile_description);
            // ContextCompat.getColor resolves the color resource to an int using the context's
            // theme.
            block.color = ContextCompat.getColor(context, R.color.warning_complete_profile);
        } else {
            block.title = context.getString(R.string.warning_login_title);
            block.description = context.getString(R.string.warning_login_description);
            block.color = ContextCompat.getColor(context, R.color.warning_login);
        }
        return block;
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getColor() { return color; }
}
