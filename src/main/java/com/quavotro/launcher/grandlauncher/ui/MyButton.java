/*
 * A Button subclass with only the inflation constructor, so it is created from XML and cannot be
 * built from a Context alone.
 */
package com.quavotro.launcher.grandlauncher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, as the layouts inflate it.
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
