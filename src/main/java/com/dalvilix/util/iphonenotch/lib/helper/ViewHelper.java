/*
 * Static helpers that build and show MaterialDialog dialogs and a Snackbar right away, using the
 * Context or Activity passed in. Every dialog is built with cancelable(false), so back presses and
 * outside taps do not close it and the buttons must be used. The error dialog adds a neutral
 * button that opens an email chooser with the recipient, subject and body filled from string
 * resources. The alert overloads differ only in whether the content is a resource id or a String,
 * and whether the positive button label is fixed or supplied by the caller.
 */
package com.dalvilix.util.iphonenotch.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dalvilix.util.iphonenotch.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Class is used as a static helper to quickly create commonly used views
 *
 */
public class ViewHelper {

    /**
     * errorTitle and errorMessage are string resource ids.
     */
    public static void displayErrorDialog(final Context context, int errorTitle, int errorMessage) {

        // context must be able to host a dialog window, such as an Activity, and the same context
        // later starts the email chooser.
        new MaterialDialog.Builder(context)
                .title(errorTitle)
                .content(errorMessage)
                .iconRes(R.drawable.dialog_status_error)
                .cancelable(false)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .neutralText(R.string.dialog_button_contact_dev)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.dev_email)});
                        // String.format places the app name into the subject resource's format
                        // placeholder. If the subject string has no placeholder, it is used
                        // unchanged.
                        email.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.app_email_subject_error), context.getString(R.string.app_name)));
                        email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_email_body_error));

                        // The message/rfc822 type limits the chooser to apps that handle email
                        // messages.
                        email.setType("message/rfc822");

                        // The chooser shows a picker titled by app_complete_action instead of
                        // sending straight to a default app.
                        context.startActivity(Intent.createChooser(email, context.getString(R.string.app_complete_action)));
                    }
                }).show();
    }

    /**
     * titleText and contentText are string resource ids, and icon is a drawable resource id.
     */
    public static void displayAlertDialog(Context context, int titleText, int contentText, int icon) {
        new MaterialDialog.Builder(context)
                .title(titleText)
                .content(contentText)
                .iconRes(icon)
                .cancelable(false)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Closes the dialog explicitly when OK is pressed.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same as the previous overload, but takes the content as ready-made text, such as a message
     * built at run time.
     */
    public static void displayAlertDialog(Context context, int titleText, String contentText, int icon) {
        new MaterialDialog.Builder(context)
                .title(titleText)
                .content(contentText)
                .iconRes(icon)
                .cancelable(false)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * positiveText is a string resource id that replaces the default OK label.
     */
    public static void displayAlertDialog(Context context, int titleText, int contentText, int icon, int positiveText) {
        new MaterialDialog.Builder(context)
                .title(titleText)
                .content(contentText)
                .iconRes(icon)
                .cancelable(false)
                .positiveText(positiveText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void displaySnack(Activity activity, final int errorMessage, final String actionMessage, final int duration) {
        // Anchored to android.R.id.content, the activity's root content view, so the activity must
        // already have its content set. errorMessage is a string resource id, and duration takes
        // Snackbar's LENGTH_* constants.
        Snackbar.make(activity.findViewById(android.R.id.content), errorMessage, duration)
                .setAction(actionMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Snackbar dismisses itself once its action is clicked.
                    }
                })
                .show();
    }

}
