/*
 * A minimal screen built in code: a masked text field and an OK button. OK compares the entered
 * text with Preferences.getPassword; a match sets RESULT_OK and closes, and a miss shows a toast
 * and keeps the screen. Leaving by back leaves the result at RESULT_CANCELED.
 */
package com.quavotro.launcher.grandlauncher;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavotro.grandsms.R;
import com.quavotro.lib.pref.Preferences;

/**
 * Asks for the password stored in Preferences; the right one finishes with RESULT_OK.
 */
public class PasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gl_password);
        final EditText etPassword = new EditText(this);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button btnOk = new Button(this);
        btnOk.setText(R.string.gl_ok);
        btnOk.setOnClickListener(v -> {
            // The stored password is read on each press, and the comparison is exact and
            // case-sensitive; with no stored password getPassword gives null and equals is false.
            if (etPassword.getText().toString().equals(new Preferences(this).getPassword())) {
                setResult(RESULT_OK);
                finish();
            } else Toast.makeText(this, R.string.gl_password_wrong, Toast.LENGTH_LONG).show();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etPassword);
        layout.addView(btnOk);
        setContentView(layout);
    }
}
