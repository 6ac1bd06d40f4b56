/*
 * The test installs the phone-store, card and assistant stubs and copies any given photos before
 * it resolves and builds the launcher activity, so the activity's start-up already sees them. Once
 * the main looper is idle, it walks the window's view tree to print what is shown and draws the
 * window into a PNG file. print and walk share the static thumbnails counter, which print resets
 * before each walk.
 */
package com.quavotro.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavotro.stubs.PhoneStoreProvider;
import com.quavotro.stubs.SdCardProvider;
import com.quavotro.stubs.VoiceAssistantService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone's launcher does, under Robolectric, and shows what its first screen
 * holds (the README's start command). System properties: photos (comma-separated files copied
 * into the phone's Pictures first) and png (where the picture of the window goes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTask work then runs inline on the calling thread, so background loading is done
        // before the screen is inspected.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        PhoneStoreProvider.install();
        SdCardProvider.install(app, new File(app.getFilesDir(), "sdcard"), true);
        VoiceAssistantService.install(app);

        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An unset property defaults to empty, which splits into one blank entry that is skipped;
        // entries are trimmed, so "a.jpg, b.jpg" also works.
        for (String path : System.getProperty("photos", "").split(",")) {
            if (path.isBlank()) continue;
            File photo = new File(path.trim());
            File copy = new File(pictures, photo.getName());
            Files.copy(photo.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Files.copy is not asked to copy attributes here, so the source's modification time
            // is set on the copy afterwards.
            copy.setLastModified(photo.lastModified());
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If the package has no launcher activity, info is null and the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, post-create, resume and visible;
        // idling the main looper then runs whatever those steps posted.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("Started: " + info.activityInfo.name);
        print(window);

        // The decor view has a size only after setup laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Without the png property the picture goes to target/gallery.png, relative to the working
        // directory, and the folder must already exist for the stream to open.
        File png = new File(System.getProperty("png", "target/gallery.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static int thumbnails;

    private static void print(View root) {
        thumbnails = 0;
        walk(root);
        System.out.println("Thumbnails visible: " + thumbnails);
    }

    private static void walk(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped along with all its children.
        if (!view.isShown()) return;
        // Button is tested first because it extends TextView; only views that match neither text
        // branch and hold a drawable count as thumbnails, so empty image views are not counted.
        if (view instanceof Button) System.out.println("Button: " + ((Button) view).getText());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) thumbnails++;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i));
    }
}
