/*
 * Tests UtilSdCard against SdCardProvider, a stub document tree backed by a folder under filesDir,
 * so every DocumentFile change can be checked on plain files. One test finds, copies, moves and
 * deletes files; the other walks through the permission request and stores the granted tree uri.
 */
package com.quavotro.lib.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.documentfile.provider.DocumentFile;

import com.quavotro.lib.utils.android.UtilFileAndroid;
import com.quavotro.lib.utils.android.UtilSdCard;
import com.quavotro.stubs.SdCardProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilSdCardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File card = new File(app.getFilesDir(), "sdcard");

    private File file(File dir, String name) throws Exception {
        dir.mkdirs();
        // Each file holds its own name as content, so a copy can be traced back to its source.
        return Files.write(new File(dir, name).toPath(), name.getBytes()).toFile();
    }

    @Test
    public void treeFindCopyMoveDelete() throws Exception {
        file(new File(card, "DCIM/Camera"), "cam.jpg");
        new File(card, "Pictures").mkdirs();
        // The last argument decides whether the tree permission starts out granted.
        SdCardProvider.install(app, card, true);
        assertTrue(UtilFileAndroid.isExistsExternalSDCard(app));
        assertTrue(UtilSdCard.isPermissionGranted(app));

        DocumentFile root = UtilSdCard.getDocumentFileRoot(app);
        assertEquals("Camera", UtilSdCard.getDocumentFileDCIMCamera(app).getName());
        // cam.jpg sits two folders down, so the search goes into subfolders.
        assertEquals("cam.jpg", UtilSdCard.findDocumentFile(root, "cam.jpg").getName());
        assertNull(UtilSdCard.findDocumentFile(root, "none.jpg"));

        DocumentFile pictures = UtilSdCard.getDocumentFilePictures(app);
        File local = file(app.getCacheDir(), "a.jpg");
        assertTrue(UtilSdCard.copyFile(app, local.getPath(), pictures.getUri(), "copy.jpg"));
        // Copying keeps the source; moving, below, removes it.
        assertTrue(local.exists());
        assertTrue(UtilSdCard.moveFile(app, local.getPath(), pictures.getUri(), "moved.jpg"));
        assertFalse(local.exists());
        // The moved file still holds a.jpg's content under its new name.
        assertEquals("a.jpg", new String(Files.readAllBytes(new File(card, "Pictures/moved.jpg").toPath())));
        assertTrue(UtilSdCard.isExistsInPictures(app, "moved.jpg"));

        assertTrue(UtilSdCard.deleteFile(root, "cam.jpg"));
        assertFalse(new File(card, "DCIM/Camera/cam.jpg").exists());
        // A second delete finds nothing and returns false.
        assertFalse(UtilSdCard.deleteFile(root, "cam.jpg"));
    }

    @Test
    public void permissionIsAskedForTheCardAndTaken() {
        SdCardProvider.install(app, card, false);
        assertFalse(UtilSdCard.isPermissionGranted(app));
        // Without the permission, there is no root to return.
        assertNull(UtilSdCard.getDocumentFileRoot(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UtilSdCard.takeCardUriPermission(activity, 191);
        // The request code passed in comes back on the started request, so the activity can match
        // its result.
        assertEquals(191, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        UtilSdCard.runPermissionSdCard(app, Activity.RESULT_CANCELED, null);
        // A cancelled result grants nothing.
        assertFalse(UtilSdCard.isPermissionGranted(app));
        UtilSdCard.runPermissionSdCard(app, Activity.RESULT_OK, new Intent().setData(SdCardProvider.treeUri())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        // An OK result with read and write flags stores the picked tree uri.
        assertEquals(SdCardProvider.treeUri(), UtilSdCard.getUriPermission(app));
    }
}
