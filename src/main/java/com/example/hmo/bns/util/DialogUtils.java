package com.example.hmo.bns.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.example.hmo.bns.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates, shows and dismisses the app's dialog boxes.
 * <p>
 * Gives the calling user the power of being able to perform an action after a positive or
 * negative interaction with the displayed dialog box.
 * <p>
 * Dialog boxes in this class are able to display different information
 * based on the parameters included in their initialization.
 */
public class DialogUtils {

    /**
     * Creates a confirmation alert dialog box with a cancel and a yes button.
     *
     * @param activityContext activity context to create the dialog box
     * @param message the text to be displayed in the dialoge
     * @param onCancel runnable executed when the cancel button is clicked
     * @param onAgree runnable executed when the yes button is clicked
     *
     * @return configured and complete alert dialog box
     */
    public static AlertDialog createConfirmationDialogue(@NonNull Context activityContext, @NonNull String message,
                                                         @NonNull Runnable onCancel, @NonNull Runnable onAgree) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(activityContext);

        // Inflated with no parent because the builder attaches the view; layout params of the root
        // come from the dialog window.
        @SuppressLint("InflateParams") View dialogboxLayout = inflater.inflate(R.layout.dialogue_confirmation, null);
        TextView title = dialogboxLayout.findViewById(R.id.textViewTitle);
        Button buttonCancel = dialogboxLayout.findViewById(R.id.buttonCancel);
        Button buttonYes = dialogboxLayout.findViewById(R.id.buttonYes);

        title.setText(message);

        // Back press or an outside touch cancels without running either callback, because only the
        // two buttons are wired.
        builder.setCancelable(true);
        // Clicking yes or cancel runs the callback only; the dialog stays open until the caller
        // dismisses it.
        buttonYes.setOnClickListener(v -> onAgree.run());
        buttonCancel.setOnClickListener(v -> onCancel.run());
        builder.setView(dialogboxLayout);

        AlertDialog alert = builder.create();
        // The window is transparent so only the inflated layout's own background shows, not the
        // default dialog frame; getWindow() is non-null once create() has returned.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alert;
    }

    /**
     * Creates a confirmation alert dialog box in red colour with a cancel and a yes button.
     *
     * @param activityContext activity context to create the dialog box
     * @param message the text to be displayed in the dialoge
     * @param onCancel runnable executed when the cancel button is clicked
     * @param onAgree runnable executed when the yes button is clicked
     *
     * @return configured and complete alert dialog box
     */
    public static AlertDialog createDangerConfirmationDialogue(@NonNull Context activityContext,
                                                               @NonNull String message, @NonNull Runnable onCancel,
                                                               @NonNull Runnable onAgree) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(activityContext);

        // Same as the plain confirmation dialog except for the red layout; the same view ids must
        // exist in both layouts.
        @SuppressLint("InflateParams") View dialogboxLayout = inflater.inflate(R.layout.dialogue_confirmation_red, null);
        TextView title = dialogboxLayout.findViewById(R.id.textViewTitle);
        Button buttonCancel = dialogboxLayout.findViewById(R.id.buttonCancel);
        Button buttonYes = dialogboxLayout.findViewById(R.id.buttonYes);

        title.setText(message);

        builder.setCancelable(true);
        // As above, the dialog is not dismissed here, so the caller must dismiss it in onAgree or
        // onCancel.
        buttonYes.setOnClickListener(v-> onAgree.run());
        buttonCancel.setOnClickListener(v -> onCancel.run());
        builder.setView(dialogboxLayout);

        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alert;
    }

    /**
     * AlertDialog which is prompted when the app has encountered a error.
     * The dialogue displays the error description and a retry button which dismisses
     * the dialogue and runs the given runnable.
     *
     * @param activityContext   The environment to use in order to create the dialogue
     * @param message           The description of what has gone wrong
     * @param onRetry           Runnable executed when the retry button is clicked
     */
    public static AlertDialog createErrorDialogue(@NonNull Context activityContext, @NonNull String message, @NonNull Runnable onRetry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(activityContext);

        @SuppressLint("InflateParams") View dialogboxLayout = inflater.inflate(R.layout.dialogue_error, null);
        TextView errorTxt = dialogboxLayout.findViewById(R.id.textViewMessage);
        errorTxt.setText(message);
        Button retry = dialogboxLayout.findViewById(R.id.buttonRetry);


        // Cancelable is left at the builder default, so back press closes this dialog without
        // calling onRetry.
        builder.setView(dialogboxLayout);

        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Registered after create() because the listener needs the alert instance; dismissing
        // before onRetry lets the retry show a new dialog without stacking on this one.
        retry.setOnClickListener(v -> {
            alert.dismiss();
            onRetry.run();
        });
        return alert;
    }

    /**
     * Creates a new Dialog with a ProgressBar and title inside. Use this when you want to
     * indicate the a process is ongoing.
     *
     * @param context - The activity context to be used to create the dialog
     * @param title - The text that will be displayed in the dialog
     */
    public static AlertDialog createProgressDialogue(@NonNull Context context, @NonNull String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);

        @SuppressLint("InflateParams") View dialogboxLayout = inflater.inflate(R.layout.dialogue_progress, null);
        TextView titleTxt = dialogboxLayout.findViewById(R.id.textViewTitle);
        titleTxt.setText(title);

        builder.setView(dialogboxLayout);

        // Nothing closes this dialog by itself; the caller must dismiss it when the work ends.
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alert;
    }

    /**
     * Creates a new Dialog with a ProgressBar and message inside.
     * Dialog's cancellation state can be controlled with @param cancellable.
     *
     * @param context - The activity context to be used to create the dialog
     * @param title - The title that will be displayed in the dialog
     * @param cancellable - Dictates whether the dialog is cancellable or not
     */
    public static AlertDialog createProgressDialogue(@NonNull Context context, @NonNull String title, boolean cancellable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);

        @SuppressLint("InflateParams") View dialogboxLayout = inflater.inflate(R.layout.dialogue_progress, null);
        TextView titleTxt = dialogboxLayout.findViewById(R.id.textViewTitle);
        titleTxt.setText(title);

        //set cancellable state
        builder.setCancelable(cancellable);

        builder.setView(dialogboxLayout);

        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alert;
    }

    /**
     * Creates a new Dialog with a ProgressBar and message inside.
     * Dialog's cancellation state can be controlled with @param cancellable.
     * Clients are notified when a the user has cancelled the dialog.
     *
     * @param context - The activity context to be used to create the dialog
     * @param title - The title that will be displayed in the dialog
     * @param cancellable - Dictates whether the dialog is cancellable or not
     * @param onCancel - Runnable which will be executed when dialogue is cancelled
     */
    public static AlertDialog createProgressDialogue(@NonNull Context context, @NonNull String title,
                                              boolean cancellable,@NonNull Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        LayoutInflater inflater = LayoutInflater.from(context);

        @SuppressLint("InflateParams") View dialogboxLayout = inflater.inflate(R.layout.dialogue_progress, null);
        TextView titleTxt = dialogboxLayout.findViewById(R.id.textViewTitle);
        titleTxt.setText(title);
        //cancellable state
        builder.setCancelable(cancellable);
        builder.setView(dialogboxLayout);

        final AlertDialog alert = builder.create();
        // Fires on back press or outside touch only when cancellable is true; a plain dismiss()
        // does not call onCancel.
        alert.setOnCancelListener(dialogInterface -> onCancel.run());
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alert;
    }

    /**
     * Dismisses the given Dialog instance from displaying to user, UI-wise.
     *
     * @param dialog - The dialog to be dismissed. Ignored if null
     */

    public static void dismissDialogue(final Dialog dialog) {
       // Exceptions are swallowed so a dismiss after the window's activity is gone cannot crash
       // the caller.
       try{
           if(dialog != null) dialog.dismiss();
       }catch (Exception e){}
    }

    /**
     * shows the Dialog onto the UI if it is not already showing.
     *
     * @param dialog - The dialog to be shown. Ignored if null
     */
    public static void showDialogue(final Dialog dialog){
        try {
            // The isShowing check makes repeated calls idempotent; exceptions, such as showing on
            // a finished activity, are ignored.
            if(dialog != null && !dialog.isShowing()) dialog.show();
        }catch (Exception e){}

    }


    /**
     * Shows an AlertDialog with custom title, an empty neutral button, a list of items from
     * which one can be selected and with a positive option
     *
     * @param context context from which the alert dialog will be shown. Must not be null
     * @param items   array of strings to be used as selectable items of the dialog for the user. Must not be empty and null
     * @param select  a {@linkplain Consumer} which takes the selected index as parameter.
     *                In order to take into consideration the selection, call it in the onClick of the positive option.
     */

    public static void showOptionDialog(@NonNull Context context, String title, boolean cancelable,
                                        @NonNull String[] items, int selectedIndex,
                                        @NonNull Consumer<Integer> select) {
        // Holds the current choice because the lambdas cannot reassign a local; it starts at
        // selectedIndex so pressing OK without touching the list returns the preselected index.
        AtomicInteger indexChosen = new AtomicInteger(selectedIndex);
        // The neutral button has an empty label and a no-op listener. Cancelling the dialog never
        // calls select.
        new MaterialAlertDialogBuilder(context, R.style.BN_App_MaterialComponents_MaterialAlertDialog)
                .setTitle(title).setCancelable(cancelable)
                .setNeutralButton("", ((dialog, which) -> {}))
                .setPositiveButton(R.string.ok, (dialog, which) -> select.accept(indexChosen.get()))
                .setSingleChoiceItems(items, selectedIndex, ((dialog, which) -> indexChosen.set(which)))
                .show();

    }

    /**
     * Shows an AlertDialog with custom title, cancel button, selectable data set of items and positive option
     *
     * @param context         context from which the alert dialog will be shown. Must not be null
     * @param title           the title of the dialog. Must not be null
     * @param cancelable      tells if the dialog will be cancelable when touchinig the screen
     * @param items           array of strings to be used as selectable items of the dialog for the user. Must not be empty and null
     * @param onCancel        runnable executed when the cancel button is clicked
     * @param select          a {@linkplain Consumer} which takes the selected index as parameter.
     *                        In order to take into consideration the selection, call it in the onClick of the positive option.
     */
    public static void showOptionDialog(@NonNull Context context, String title, boolean cancelable,
                                        @NonNull String[] items, int selectedIndex,
                                        @NonNull Runnable onCancel, @NonNull Consumer<Integer> select) {
        // Same selection tracking as the other overload; onCancel runs only for the cancel button,
        // not for back press or outside touch.
        AtomicInteger indexChosen = new AtomicInteger(selectedIndex);
        new MaterialAlertDialogBuilder(context, R.style.BN_App_MaterialComponents_MaterialAlertDialog)
                .setTitle(title).setCancelable(cancelable)
                .setNeutralButton(R.string.label_cancel, (dialog, which) -> onCancel.run())
                .setPositiveButton(R.string.ok, (dialog, which) -> select.accept(indexChosen.get()))
                .setSingleChoiceItems(items, selectedIndex, ((dialog, which) -> indexChosen.set(which)))
                .show();

    }

}
