package com.example.hmo.bns.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.hmo.bns.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Utility methods for managing runtime Permissions
 */
public class PermissionsUtil {
    /**
     * Checks all given permission from {@linkplain Activity#onRequestPermissionsResult(int, String[], int[])}
     * to see whether permission was granted or not
     */
    public static boolean isPermissionGranted(@NonNull String[] permissions, @NonNull int[] grantResults,
                                              String permission) {

        // Returns on the first match, so a duplicated permission only counts its first result; an
        // absent permission yields false.
        for (int i = 0; i < permissions.length; i++) {

            if (permission.equals(permissions[i])) {
                // grantResults must be at least as long as permissions, matched by index.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;

            }
        }
        return false;
    }

    /**
     * Requests the fragment passed in the arguments to request for the
     * passed in permission to the user
     *
     * @param fragment           fragment making the request
     * @param requestCode        request id representing the permission being requested
     * @param permission         Permission being requested
     * @param displayRationale   boolean value for displaying rationale for permission request.
     *                           Set to TRUE if given rationale else FALSE
     */
    public static void requestPermission(Fragment fragment, FragmentManager fragmentManager, int requestCode, String permission,
                                         boolean displayRationale) {

        // Rationale should be shown and the caller allows it
        if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(),
                permission) && displayRationale) {

            //Show permission explanation dialog...
            RationaleDialog dialog = RationaleDialog.newInstance(requestCode, permission);
            dialog.requester = fragment;
            dialog.show(fragmentManager, RationaleDialog.TAG);

        } else {

            // Request the permission directly
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }

    }

    /**
     * Requests the {@linkplain AppCompatActivity} passed in the arguments to request for the
     * passed in permission to the user
     *
     * @param activity           Activity making the request
     * @param requestCode        request id representing the permission being requested
     * @param permission         Permission being requested
     * @param displayRationale   boolean value for displaying rationale for permission request.
     *                           Set to TRUE if given rationale else FALSE
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode, String permission,
                                         boolean displayRationale) {

        // Rationale should be shown and the caller allows it
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && displayRationale) {

            //Show permission explanation dialog...
            RationaleDialog.newInstance(requestCode, permission)
                    .show(activity.getSupportFragmentManager(), RationaleDialog.TAG);

        } else {

            // Request the permission directly
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }

    }

    /**
     * Requests the Activity passed in the arguments to request for the passed in permission
     * to the user
     *
     * @param activity           activity making the request
     * @param requestCode        request id representing the permission being requested
     * @param permission         Permission being requested
     * @param displayRationale   boolean value for displaying rationale for permission request.
     *                           Set to TRUE if given rationale else FALSE
     */
    public static void requestPermission(Activity activity, FragmentManager fragmentManager, int requestCode, String permission,
                                                     boolean displayRationale) {

        // Rationale should be shown and the caller allows it
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && displayRationale) {

            //Show permission explanation dialog...
            RationaleDialog.newInstance(requestCode, permission)
                    .show(fragmentManager, RationaleDialog.TAG);

        } else {

            // Request the permission directly
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }

    }

    /**
     * DialogFragment for displaying an explanation for permission request
     */
    public static class RationaleDialog extends DialogFragment {

        //TAG for RationaleDialog fragment
        public static final String TAG = " RationaleDialog";

        //Argument keys
        private static final String ARGUMENT_PERMISSION_REQUEST_CODE = "requestCode";
        /**
         * The key string differs from the constant name; only these constants are used to read and
         * write it.
         */
        private static final String ARGUMENT_PERMISSION = "finish";

        /** The fragment that asked for the permission; null when an activity asked. */
        private Fragment requester;


        /**
         * Requests the permission after the user accepted the rationale
         */
        private void requestPermissionFromRationale(String permission,int requestCode,
                                                    DialogInterface dialog, int which) {
            // A fragment that asked gets the result in its own onRequestPermissionsResult; else
            // it goes to the activity's.
            if (requester != null) requester.requestPermissions(new String[]{permission}, requestCode);
            else ActivityCompat.requestPermissions(requireActivity(), new String[]{permission},requestCode);

        }

        public static RationaleDialog newInstance(int requestCode, String permission) {

            Bundle arguments = new Bundle();
            arguments.putInt(ARGUMENT_PERMISSION_REQUEST_CODE, requestCode);
            arguments.putString(ARGUMENT_PERMISSION, permission);

            RationaleDialog dialog = new RationaleDialog();

            dialog.setArguments(arguments);

            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Arguments are always present when created through newInstance; constructing directly
            // would make this null.
            Bundle arguments = getArguments();
            // -1 is the fallback only if arguments lack the code; newInstance always sets it.
            int requestcode = arguments.getInt(ARGUMENT_PERMISSION_REQUEST_CODE,-1);
            String permission = arguments.getString(ARGUMENT_PERMISSION);

            // The message is fixed to the location rationale regardless of which permission is
            // passed. Choosing no requests nothing.
            return new MaterialAlertDialogBuilder(requireActivity(),R.style.BN_App_MaterialComponents_MaterialAlertDialog)
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok,(dialog, id)->
                            requestPermissionFromRationale(permission,requestcode,dialog,id)
                    )
                    .setNegativeButton(R.string.no, null)
                    .create();
        }
    }
}
