/*
 * Static helpers for two-button alert dialogs and for formatting the current time zone offset. The
 * listener's positive and negative clicks fall through by default to yes and no hooks, so an
 * implementer overrides whichever pair it prefers.
 */
package com.app.activatelocate.util;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

public class DialogUtil {
    public static AlertDialog mDialog;

    public interface AlertDialogInterface {
        interface TwoButtonDialogClickListener {
            /**
             * Overriding this directly means onYesButtonClick is no longer called, unless the
             * override calls it.
             */
            default void onPositiveButtonClick() {
                onYesButtonClick();
            }

            default void onNegativeButtonClick() {
                onNoButtonClick();
            }

            default void onYesButtonClick() {
            }

            default void onNoButtonClick() {
            }
        }
    }

    public static void showOkCancelDialog(Context context, String title, String message, AlertDialogInterface.TwoButtonDialogClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onPositiveButtonClick())
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onNegativeButtonClick()).show();
    }

    public static void showTwoButtonDialog(Context context, String message, String positiveText, String negativeText, AlertDialogInterface.TwoButtonDialogClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveText, (d, w) -> listener.onPositiveButtonClick())
                .setNegativeButton(negativeText, (d, w) -> listener.onNegativeButtonClick()).show();
    }

    /**
     * The offset is taken in minutes at the current instant, so daylight saving is included, and
     * is formatted like an ISO 8601 suffix. For example, 330 minutes gives "+05:30", -240 gives
     * "-04:00", and 0 gives "Z".
     */
    public static String getCurrentTimezoneOffset() {
        int m = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return m == 0 ? "Z" : String.format(Locale.US, "%c%02d:%02d", m < 0 ? '-' : '+', Math.abs(m) / 60, Math.abs(m) % 60);
    }
}
