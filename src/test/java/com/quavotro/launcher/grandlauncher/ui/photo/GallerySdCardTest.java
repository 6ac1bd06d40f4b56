/*
 * Robolectric tests of the gallery with a stubbed SD card kept under the app's files folder. Card
 * photos are listed with the phone's in one newest-first list, counts include only picture files,
 * and with the save-to-card preference on, a saved MMS picture and a newly taken photo go to the
 * card's Pictures folder. When the card permission has been released, a taken photo stays put and
 * the activity asks for card access; the answer it receives is stored. Each test that needs the
 * card installs the provider on this folder before starting the gallery.
 */
package com.quavotro.launcher.grandlauncher.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import com.quavotro.grandsms.R;
import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilSdCard;
import com.quavotro.stubs.SdCardProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.quavotro.launcher.grandlauncher.ui.photo.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GallerySdCardTest {

    /**
     * A field initializer, so each test gets a File for the same folder under the app's files
     * directory.
     */
    private final File card = new File(app().getFilesDir(), "sdcard");

    private static String name(Object photo) {
        // The gallery's list mixes File entries for phone photos with DocumentFile entries for
        // card photos; any other type fails the cast.
        return photo instanceof File ? ((File) photo).getName() : ((DocumentFile) photo).getName();
    }

    @Test
    public void listsAndCountsCardPhotosAmongThePhonesNewestFirst() throws Exception {
        SdCardProvider.install(app(), card, true);
        photo(pictures(), "phone-old.jpg", 100000L);
        photo(new File(card, "Pictures"), "card-mid.jpg", 200000L);
        photo(new File(card, "DCIM/Camera"), "card-new.jpg", 300000L);
        photo(pictures(), "phone-new.jpg", 400000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();

        // Order follows the times given to photo across both stores and across the card's Pictures
        // and DCIM/Camera folders.
        assertEquals("[phone-new.jpg, card-new.jpg, card-mid.jpg, phone-old.jpg]",
                a.list.stream().map(GallerySdCardTest::name).toList().toString());
        click(a, R.id.btnNext);
        // The check only asks for a decoded bitmap in the first slot, whichever photo it then
        // shows.
        assertTrue(((ImageView) a.findViewById(R.id.ivPhoto1)).getDrawable() instanceof BitmapDrawable);
        // The count lands in a private long field, read by reflection; 4 means the card photos are
        // counted as well.
        a.reloadPhotosCount();
        assertEquals(4L, (long) ReflectionHelpers.getField(a, "count"));
    }

    @Test
    public void phonePhotosAreCountedWithoutCard() throws Exception {
        photo(pictures(), "a.jpg", 100000L);
        photo(new File(pictures(), "trip"), "b.png", 200000L);
        photo(pictures(), "notes.txt", 300000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        // Two of the three files count: the PNG in a subfolder does, the text file does not.
        a.reloadPhotosCount();
        assertEquals(2L, (long) ReflectionHelpers.getField(a, "count"));
    }

    @Test
    public void savedMmsPictureGoesToTheCard() throws Exception {
        SdCardProvider.install(app(), card, true);
        new Preferences(app()).setFlagSaveToSdCard(true);
        GalleryActivity a = Phone.<GalleryActivity>start(GalleryActivityTest.mmsIntent()).get();
        click(a, R.id.btnOptions);
        clickYes();
        // With the save-to-card flag on, the saved picture lands in the card's Pictures, the
        // phone's Pictures stays empty, and Save is hidden as before.
        assertEquals(1, new File(card, "Pictures").list().length);
        assertEquals(0, pictures().list().length);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.btnOptions).getVisibility());
    }

    @Test
    public void takenPhotoMovesToTheCardsPictures() throws Exception {
        SdCardProvider.install(app(), card, true);
        new Preferences(app()).setFlagSaveToSdCard(true);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        // The test sets the fields that the capture-result handler reads, then delivers the result
        // directly; the file is moved under fileNamePhoto into the card's Pictures and is gone
        // from the cache.
        a.urlPhoto = photo(app().getCacheDir(), "shot.jpg", 1000L).getPath();
        a.fileNamePhoto = "shot.jpg";
        a.onActivityResult(PhotoBaseActivity.TAKE_PHOTO_CODE, Activity.RESULT_OK, null);
        assertTrue(new File(card, "Pictures/shot.jpg").exists());
        assertFalse(new File(a.urlPhoto).exists());
    }

    @Test
    public void cardAccessIsAskedAndTheAnswerTaken() throws Exception {
        SdCardProvider.install(app(), card, true);
        new Preferences(app()).setFlagSaveToSdCard(true);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // With the tree permission released, the capture result leaves the file where it is and
        // asks for card access with request code 191.
        app().getContentResolver().releasePersistableUriPermission(SdCardProvider.treeUri(), flags);
        a.urlPhoto = photo(app().getCacheDir(), "shot.jpg", 1000L).getPath();
        a.onActivityResult(PhotoBaseActivity.TAKE_PHOTO_CODE, Activity.RESULT_OK, null);
        assertTrue(new File(a.urlPhoto).exists());
        assertEquals(191, shadowOf(a).peekNextStartedActivityForResult().requestCode);

        // The answer carries the tree URI and grant flags; receiving it stores that URI as the
        // card permission and turns isSaveToSdCard on.
        Intent answer = new Intent().setData(SdCardProvider.treeUri()).addFlags(flags);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        assertEquals(SdCardProvider.treeUri(), UtilSdCard.getUriPermission(a));
        assertTrue(a.isSaveToSdCard);
    }
}
