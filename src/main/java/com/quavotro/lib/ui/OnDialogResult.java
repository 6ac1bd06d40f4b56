/*
 * Callback of UtilUI dialogs: Positive comes with data, Negative with null.
 */
package com.quavotro.lib.ui;

public interface OnDialogResult {

    enum Type {
        Positive, Negative
    }

    boolean onResult(Type type, Object data);
}
