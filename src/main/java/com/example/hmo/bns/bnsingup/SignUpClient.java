package com.example.hmo.bns.bnsingup;

import android.content.Context;

import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.models.User;

import org.json.JSONObject;

/** Sign-up's server calls: the country and language (edition) saved on the user's account. */
public class SignUpClient {

    /** The country saved on user's account, its edition being the user's; null when none or offline. */
    public static CountryModel getUserCountryLanguage(Context context, User user) {
        try {
            Object result = ApiClient.call("getUserCountryLanguage",
                    new JSONObject().put("privatekey", user.getPrivatekey()));
            return result instanceof JSONObject ? CountryModel.fromJson((JSONObject) result) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the country (local) and edition on the signed-in user's account. */
    public static boolean updateUserCountryLanguage(Context context, int local, int edition) {
        try {
            User user = User.getUser(context, true);
            if (user == null) {
                return false;
            }
            return Boolean.TRUE.equals(ApiClient.call("updateUserCountryLanguage", new JSONObject()
                    .put("privatekey", user.getPrivatekey()).put("local", local).put("edition", edition)));
        } catch (Exception e) {
            return false;
        }
    }
}
