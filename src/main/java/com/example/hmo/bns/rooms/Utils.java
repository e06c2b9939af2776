package com.example.hmo.bns.rooms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.models.User;

/** Helpers shared by the rooms screens. */
public class Utils {

    /** Opens the profile of a user whose photo or row was tapped. */
    public static void onUserImageClick(User user, Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("user", user);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
