/*
 * Creates an account from a display name and e-mail, prefilled from xname and xemail, with xphoto
 * shown as a round picture. Submit does nothing while either trimmed field is empty. Otherwise
 * DAOG2.createmyAccount runs in a BackgroundTask; on success the dialog closes and the host's
 * postLogin receives the new User. The host must be a LoginAppCompatActivity, because the submit
 * handler casts to it.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.BackgroundTask;
import com.example.hmo.bns.tools.Tools;

/**
 * Signs a user in with a name and an e-mail (prefilled with xname, xphoto, xemail), then hands
 * the account to the host's postLogin.
 */
public class formsignin extends DialogFragment {

    public String xname = "";
    public String xphoto = "";
    public String xemail = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_form_signin);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText name = dialog.findViewById(R.id.signinName);
        final EditText email = dialog.findViewById(R.id.signinEmail);
        name.setText(xname);
        email.setText(xemail);
        // A failed image load is swallowed, so the form still opens without a picture.
        try {
            Glide.with(getActivity()).load(xphoto).circleCrop().into((ImageView) dialog.findViewById(R.id.signinPhoto));
        } catch (Exception e) {
        }
        dialog.findViewById(R.id.signinSubmit).setOnClickListener(v -> {
            final String n = name.getText().toString().trim();
            final String m = email.getText().toString().trim();
            if (n.isEmpty() || m.isEmpty()) {
                return;
            }
            final LoginAppCompatActivity host = (LoginAppCompatActivity) getActivity();
            new BackgroundTask(host) {
                // Stays null unless createmyAccount returns normally; onPostExecute treats null as
                // failure.
                User user;

                @Override
                public void doInBackground() {
                    try {
                        User u = new User();
                        u.setName(n);
                        u.setEmail(m);
                        // The prefilled photo URL becomes the account's photo; this form offers no
                        // way to change it.
                        u.setPhoto(xphoto);
                        DAOG2.createmyAccount(host, u);
                        user = u;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPostExecute() {
                    // Any exception from the account call ends here as a no-connection toast, and
                    // the form stays open for another try.
                    if (user == null) {
                        Tools.showToast(host.getString(R.string.error_no_connexion), host);
                        return;
                    }
                    // The form closes first, and only then does the host receive the user.
                    dismiss();
                    host.postLogin(user);
                }
            }.execute();
        });
        return dialog;
    }
}
