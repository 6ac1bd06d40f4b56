/*
 * Builds dialogs on an Activity; showDialogList shows a titled item list with one cancel button
 * and reports the choice to an OnDialogResult.
 */
package com.quavotro.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

public class UtilUI {

    private final Activity activity;

    public UtilUI(Activity activity) {
        this.activity = activity;
    }

    /**
     * A list dialog: picking item i gives (Positive, i), the cancel button gives (Negative, null).
     */
    public AlertDialog showDialogList(String title, ArrayList<String> items, String cancelText, final OnDialogResult result) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> result.onResult(OnDialogResult.Type.Positive, which))
                .setNegativeButton(cancelText, (dialog, which) -> result.onResult(OnDialogResult.Type.Negative, null))
                .show();
    }
}
