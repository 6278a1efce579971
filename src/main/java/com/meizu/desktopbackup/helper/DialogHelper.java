/*
 * Static builders for the app's loading and alert dialogs, all alert dialogs using the same alert
 * theme. createConfirmDialog calls createAlertDialog, which adds a caution icon and calls
 * createAlertDialogWithIcon. The alert builders create and show the dialog before returning it or
 * returning nothing. createWaitDialog instead returns its loading dialog wrapped in a
 * DelayedDialogHelper without showing it. Listeners are attached only when non-null, except the
 * three-button cancel listener.
 */
package com.meizu.desktopbackup.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;

import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.dialog.LoadingDialog;
import com.meizu.desktopbackup.widget.DelayedDialogHelper;

import flyme.support.v7.app.AlertDialog;

public class DialogHelper {
    
    public final static boolean ENABLED = true;

    /**
     * Back can cancel the loading dialog, but touches outside it cannot. Either way the dismiss
     * listener runs.
     */
    public static DelayedDialogHelper createWaitDialog(Context context, OnDismissListener listener) {
        LoadingDialog dialog = new LoadingDialog(context);

        dialog.setLoadingMessage(context.getResources().getString(R.string.WaitTip));
        dialog.setCancelable(true);
        dialog.setOnDismissListener(listener);
        dialog.setCanceledOnTouchOutside(false);

        return new DelayedDialogHelper(dialog);
    }

    public static AlertDialog createAlertDialog(Context context, String title,
            String msg, DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener cancelListener,
            DialogInterface.OnDismissListener dismissListener) {
        return createAlertDialogWithIcon(context, title, msg, onClickListener,
                cancelListener, dismissListener, R.drawable.mz_ic_popup_caution);
    }

    /**
     * A null or empty title is left off, but only a null message is skipped, so "" still sets an
     * empty message. The dialog has a single OK button wired to onClickListener, and back can
     * cancel it.
     */
    public static AlertDialog createAlertDialogWithIcon(Context context,
            String title, String msg,
            DialogInterface.OnClickListener onClickListener, OnCancelListener cancelListener,
            OnDismissListener dismissListener, int resId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);

        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }

        if (msg != null) {
            builder.setMessage(msg);
        }

        builder.setIcon(resId);
        builder.setPositiveButton(context.getResources()
                .getString(android.R.string.ok), onClickListener);
        builder.setCancelable(true);

        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }

        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }

        final AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * The message goes in as the title with no body, so it shows as a one-line caution prompt with
     * an OK button.
     */
    public static AlertDialog createConfirmDialog(Context context,
            String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener,
            DialogInterface.OnDismissListener dismissListener) {
        return createAlertDialog(context, message, null,
                onClickListener, onCancelListener, dismissListener);
    }

    /**
     * The message is the title, with OK and cancel buttons. No cancel listener is attached, so
     * cancelling with back reaches callers only through dismissListener.
     */
    public static AlertDialog createOkCancelDialog(Context context,
            String msg, DialogInterface.OnClickListener positiveClick,
            DialogInterface.OnClickListener negativeClick,
            OnDismissListener dismissListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);

        builder.setTitle(msg)
                .setPositiveButton(
                        context.getResources().getString(android.R.string.ok),
                        positiveClick);

        builder.setNegativeButton(
                        context.getResources().getString(R.string.cancel),
                        negativeClick);

        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Button labels come from the caller, and the cancelable flag decides whether back can close
     * the dialog. The built dialog is not returned.
     */
    public static void showTwoButtonDialog(Context context, String msg,
            String positiveButtonText, String negativeButtonText,
            DialogInterface.OnClickListener positiveClick,
            DialogInterface.OnClickListener negativeClick,
            final OnDismissListener dismissListener, final boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(msg).setPositiveButton(positiveButtonText,
                positiveClick);
        builder.setNegativeButton(negativeButtonText, negativeClick);
        builder.setCancelable(cancelable);

        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.create().show();
    }

    public static void showThreeButtonDialog(Context context, String title,
            String msg, String positiveButtonText,
            String negativeButtonText,
            DialogInterface.OnClickListener positiveClick,
            DialogInterface.OnClickListener negativeClick,
            DialogInterface.OnCancelListener cancelListener,
            OnDismissListener dismissListener, int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setIcon(resId);
        builder.setMessage(msg).setPositiveButton(positiveButtonText,
                positiveClick);
        builder.setNegativeButton(negativeButtonText, negativeClick);
        builder.setCancelable(true);

        // Set even when null, unlike the dismiss listener below.
        builder.setOnCancelListener(cancelListener);

        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.create().show();
    }

}
