// Replacement for the maker's AlertManager library (not served): shows support AlertDialogs with an
// OK button or Yes/No buttons, and remembers which messages are on screen. Call on the main thread.
package com.belmemex.alertmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.Map;
import java.util.WeakHashMap;

public class AlertManager {

    /** Alerts on screen, with their messages. */
    private static final Map<AlertDialog, String> shownAlerts = new WeakHashMap<>();

    private final Context context;

    private AlertManager(Context context) {
        this.context = context;
    }

    public static AlertManager manager(Context context) {
        return new AlertManager(context);
    }

    public void showAlert(String message) {
        showAlert(message, null);
    }

    public void showAlert(int messageResId) {
        showAlert(context.getString(messageResId), null);
    }

    public void showAlert(int messageResId, DialogInterface.OnClickListener okListener) {
        showAlert(context.getString(messageResId), okListener);
    }

    public void showAlert(String message, DialogInterface.OnClickListener okListener) {
        show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener), message);
    }

    public void showAlertYesNo(int messageResId, DialogInterface.OnClickListener yesListener) {
        showAlertYesNo(context.getString(messageResId), yesListener, null);
    }

    public void showAlertYesNo(String message, DialogInterface.OnClickListener yesListener) {
        showAlertYesNo(message, yesListener, null);
    }

    public void showAlertYesNo(String message, DialogInterface.OnClickListener yesListener,
                               DialogInterface.OnClickListener noListener) {
        show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, yesListener)
                .setNegativeButton(android.R.string.no, noListener), message);
    }

    /**
     * True while an alert with this message is showing.
     */
    public boolean isAlertDisplayed(String message) {
        for (Map.Entry<AlertDialog, String> alert : shownAlerts.entrySet()) {
            if (alert.getValue().equals(message) && alert.getKey().isShowing()) {
                return true;
            }
        }
        return false;
    }

    private void show(AlertDialog.Builder builder, String message) {
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> shownAlerts.remove(d));
        shownAlerts.put(dialog, message);
        dialog.show();
    }
}
