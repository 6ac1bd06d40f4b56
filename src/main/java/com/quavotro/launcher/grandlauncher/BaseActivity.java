/*
 * Shared base for the app's screens. onCreate loads the Preferences and the screen size that
 * subclasses read, and onResume and onPause report to MyApplication. Subclasses hook clicks
 * through setOnClickListener, which routes to the overridable onButtonClick, onButtonLongClick and
 * onImageViewClick, and they get the answers of question and list dialogs through a Result. The
 * password flow goes startActivityPassword, then PasswordActivity, then onActivityResult, which
 * calls onPasswordCorrect only for the EnterPasswordOptionsPhoto request with RESULT_OK. The
 * contact picker is started through startActivityContactsForResult, with a TypeResult as the
 * request code.
 */
package com.quavotro.launcher.grandlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavotro.grandsms.R;
import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.ui.MyApplication;
import com.quavotro.lib.ui.OnDialogResult;
import com.quavotro.lib.ui.UtilUI;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The app's screens: settings, messages, questions, the password and the trial.
 */
public class BaseActivity extends Activity {

    /**
     * Key under which ContactsActivity returns the picked number; read it from the result Intent
     * in onActivityResult.
     */
    public static final String EXTRA_PHONE_NUMBER = "com.quavotro.intent.extra.phone_number";

    private static final long TRIAL_DAYS = 30;

    /**
     * Request codes for startActivityForResult. getValue is what comes back to onActivityResult as
     * requestCode, so the values must stay distinct.
     */
    public enum TypeResult {
        EnterPasswordOptionsPhoto(7450),
        NewMms(7437);

        private final int value;

        TypeResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Created in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    protected Preferences pref;
    protected long count;
    protected long id;
    /**
     * Full display size in pixels, taken once in onCreate; this class does not refresh it on
     * rotation.
     */
    protected int screenWidthPx, screenHeightPx;

    /**
     * Non-null only while the wait dialog is up; showPleaseWait and hidePleaseWait use it to pair
     * their calls.
     */
    private ProgressDialog dialogPleaseWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Preferences(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidthPx = metrics.widthPixels;
        screenHeightPx = metrics.heightPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MyApplication.onActivityPause in onPause, so overrides must call super.
        MyApplication.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.onActivityPause();
    }

    /**
     * The one point through which these screens fetch strings: toasts, the wait dialog, list
     * cancel text and options titles all use it, so a subclass override reaches them all.
     */
    public String getStringCustom(int resId) {
        return getString(resId);
    }

    public void toast(int resId, boolean isLong) {
        toast(getStringCustom(resId), isLong);
    }

    public void toast(String text, boolean isLong) {
        Toast.makeText(this, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showPleaseWait() {
        // A second call while the dialog is showing does nothing, so only one wait dialog exists;
        // hidePleaseWait can be called without one.
        if (dialogPleaseWait == null)
            dialogPleaseWait = ProgressDialog.show(this, null, getStringCustom(R.string.gl_please_wait), true);
    }

    public void hidePleaseWait() {
        if (dialogPleaseWait != null) dialogPleaseWait.dismiss();
        dialogPleaseWait = null;
    }

    /**
     * Empty hook for subclasses to refresh their views.
     */
    protected void updateControls() { }

    /**
     * Yes gives status 1, No status 0.
     */
    public void showQuestion(String message, final Result result) {
        // The Result's return value is ignored and either button closes the dialog; dismissing it
        // with back or an outside touch calls neither.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.gl_yes, (dialog, which) -> result.onResult(1, null))
                .setNegativeButton(R.string.gl_no, (dialog, which) -> result.onResult(0, null))
                .show();
    }

    public String getStringQuestionDelete(String what) {
        return getString(R.string.gl_question_delete, what);
    }

    /**
     * Clicks go to onButtonClick or onImageViewClick, long clicks on buttons to onButtonLongClick.
     */
    public void setOnClickListener(View view) {
        // A view that is neither a Button nor an ImageView still gets a listener, which ignores
        // its clicks.
        view.setOnClickListener(v -> {
            if (v instanceof Button) onButtonClick((Button) v);
            else if (v instanceof ImageView) onImageViewClick((ImageView) v);
        });
        // The return value of onButtonLongClick decides whether the long click is consumed; with
        // the default false, a normal click follows when the finger is released.
        if (view instanceof Button) view.setOnLongClickListener(v -> onButtonLongClick((Button) v));
    }

    /**
     * By default this gives tactile feedback and reports the click as unhandled; overrides that
     * call super keep the vibration.
     */
    public boolean onButtonClick(Button button) {
        vibrateClick();
        return false;
    }

    public boolean onButtonLongClick(Button button) {
        return false;
    }

    public boolean onImageViewClick(ImageView imageView) {
        return false;
    }

    /**
     * The drawable, tinted with the button colour when one is set.
     */
    public Drawable getMyButtonBackground(int resId) {
        // mutate keeps the colour filter from spreading to other users of the same drawable
        // resource.
        Drawable d = getDrawable(resId).mutate();
        // Without a stored colour the drawable keeps its own colours.
        if (pref.hasColorsForButton()) d.setColorFilter(pref.getColorButton(), PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    /**
     * The Result gets the picked index, as status and as an Integer.
     */
    public void showList(String title, ArrayList<String> items, final Result result) {
        // Picking item i calls result with status i and data Integer i; Cancel returns true
        // without calling result.
        new UtilUI(this).showDialogList(title, items, getStringCustom(R.string.gl_cancel), new OnDialogResult() {
            @Override
            public boolean onResult(Type type, Object data) {
                // For Positive, UtilUI always passes the index as an Integer, so the cast holds.
                return type != Type.Positive || result.onResult((Integer) data, data);
            }
        });
    }

    public String getTitleForOptions(String title) {
        return title + ": " + getStringCustom(R.string.gl_options);
    }

    public void vibrateClick() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // vibrate takes milliseconds, so this is a 30 ms pulse; devices without a vibrator give no
        // feedback.
        if (vibrator != null && vibrator.hasVibrator()) vibrator.vibrate(30);
    }

    /**
     * True when a password is set and has not been checked yet.
     */
    public boolean canShowPassword(boolean passwordChecked) {
        // A null or empty stored password counts as none set, so the password screen is skipped.
        return !passwordChecked && !TextUtils.isEmpty(pref.getPassword());
    }

    public void startActivityPassword(TypeResult type) {
        // The answer comes back in onActivityResult with the type's value as the request code.
        startActivityForResult(new Intent(this, PasswordActivity.class), type.getValue());
    }

    /**
     * Called from onActivityResult with the request code after PasswordActivity has returned
     * RESULT_OK.
     */
    protected void onPasswordCorrect(int typeResultValue) { }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only EnterPasswordOptionsPhoto results are forwarded; other request codes, such as
        // NewMms or a contact pick, are left to subclass overrides.
        if (requestCode == TypeResult.EnterPasswordOptionsPhoto.getValue() && resultCode == RESULT_OK)
            onPasswordCorrect(requestCode);
    }

    /**
     * The trial runs for TRIAL_DAYS from the app's first install.
     */
    public boolean isTrialExpired() {
        long installed = UtilSystemAndroid.getAppFirstInstallTimeMillis(this);
        // Example: with TRIAL_DAYS 30 the limit is 2,592,000,000 ms; an install 31 days ago gives
        // 2,678,400,000 ms, so the result is true. Exactly 30 days is not yet expired, because the
        // test is strictly greater.
        return System.currentTimeMillis() - installed > TimeUnit.DAYS.toMillis(TRIAL_DAYS);
    }

    /**
     * The dialog is shown on the given activity rather than on this one; with cancelable false it
     * can only be closed through OK.
     */
    public void showDialogTrial(Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.gl_trial_expired)
                .setPositiveButton(R.string.gl_ok, null)
                .setCancelable(cancelable)
                .show();
    }

    public void showDialogInfoSendMms() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.gl_info_send_mms)
                .setPositiveButton(R.string.gl_ok, null)
                .show();
    }

    /**
     * Opens the contact picker; its number comes back in EXTRA_PHONE_NUMBER.
     */
    public void startActivityContactsForResult(TypeResult type, String action, Bundle extras) {
        // action and extras are optional; null leaves the Intent without them.
        Intent intent = new Intent(this, ContactsActivity.class);
        if (action != null) intent.setAction(action);
        if (extras != null) intent.putExtras(extras);
        startActivityForResult(intent, type.getValue());
    }
}
