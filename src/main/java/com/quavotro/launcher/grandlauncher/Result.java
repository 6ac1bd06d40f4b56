/*
 * Callback that BaseActivity.showQuestion and showList use to hand back the user's choice.
 */
package com.quavotro.launcher.grandlauncher;

/**
 * The answer of a question or a list: status (1 for yes, or the picked index) and its data.
 */
public interface Result {
    boolean onResult(int status, Object input);
}
