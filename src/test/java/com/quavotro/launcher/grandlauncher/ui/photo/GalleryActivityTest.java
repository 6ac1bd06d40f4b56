/*
 * Robolectric tests that drive the gallery through its screen: paging the thumbnail grid, the
 * single-photo and full-screen views, newest-first order, deleting, sending a photo as MMS to a
 * picked contact, the cases where sending is refused, a shared image or MMS picture shown alone,
 * and the password on the options. Files and phone state come from the statically imported Phone
 * helpers. Each test first creates its photos and state, then launches or starts the activity and
 * acts through clicks and dialogs. The static helpers in this class are shared; mmsIntent is also
 * used by the SD-card tests.
 */
package com.quavotro.launcher.grandlauncher.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;
import com.quavotro.grandsms.R;
import com.quavotro.launcher.grandlauncher.ContactsActivity;
import com.quavotro.launcher.grandlauncher.PasswordActivity;
import com.quavotro.launcher.grandlauncher.db.DbMessage;
import com.quavotro.launcher.grandlauncher.mms.MmsAttachment;
import com.quavotro.lib.pref.Preferences;
import com.quavotro.stubs.PhoneStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import static com.quavotro.launcher.grandlauncher.ui.photo.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void browsesPagesSinglePhotoAndFullScreen() throws Exception {
        // Five listed photos plus two that should be skipped: one in a dot-named folder and one
        // dot-named file.
        for (int i = 1; i <= 5; i++) photo(pictures(), "p" + i + ".jpg", i * 100000L);
        photo(new File(pictures(), ".hidden"), "h.jpg", 900000L);
        photo(pictures(), ".h.jpg", 900000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();

        assertEquals("Gallery 1/2", text(a, R.id.tvHeader));
        // With five photos, two pages and a fourth grid slot, a page holds four thumbnails.
        assertEquals(View.VISIBLE, visibility(a, R.id.ivPhoto4));
        assertEquals(View.INVISIBLE, visibility(a, R.id.btnBack));
        click(a, R.id.btnNext);
        assertEquals("Gallery 2/2", text(a, R.id.tvHeader));
        // Only p1 is left for page two, so its second slot is invisible; had the two hidden photos
        // been listed, page two would hold three.
        assertEquals(View.INVISIBLE, visibility(a, R.id.ivPhoto2));
        click(a, R.id.btnBack);

        // After going back to page one, the second thumbnail opens that photo alone, and the
        // header switches to photo index over photo count, 2 of 5.
        click(a, R.id.ivPhoto2);
        assertEquals("Gallery 2/5", text(a, R.id.tvHeader));
        assertEquals(View.GONE, visibility(a, R.id.trPhoto2));
        // In the single view a click on the photo goes full screen by hiding the buttons; tapping
        // the full-screen picture brings them back.
        click(a, R.id.ivPhoto1);
        assertEquals(View.GONE, visibility(a, R.id.tlButtons));
        assertEquals(View.VISIBLE, visibility(a, R.id.ivPhotoSingle));
        click(a, R.id.ivPhotoSingle);
        assertEquals(View.VISIBLE, visibility(a, R.id.tlButtons));

        // Cancel steps back one level, from the single photo to grid page one, and only on the
        // grid does it finish the activity.
        click(a, R.id.btnCancel);
        assertEquals("Gallery 1/2", text(a, R.id.tvHeader));
        assertFalse(a.isFinishing());
        click(a, R.id.btnCancel);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyGalleryOffersNoOptions() throws Exception {
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        assertEquals(View.GONE, visibility(a, R.id.btnOptions));
    }

    @Test
    public void photosAreNewestFirst() throws Exception {
        // The subfolder photo is listed too, and order follows the times passed to photo, 300000
        // then 200000 then 100000, not names or folders.
        photo(pictures(), "old.jpg", 100000L);
        photo(new File(pictures(), "trip"), "new.jpg", 300000L);
        photo(pictures(), "mid.png", 200000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        assertEquals("[new.jpg, mid.png, old.jpg]", a.list.stream().map(f -> ((File) f).getName()).toList().toString());
    }

    @Test
    public void deletesPhotoThenClosesOnTheLast() throws Exception {
        File first = photo(pictures(), "a.jpg", 100000L), second = photo(pictures(), "b.jpg", 200000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();

        // From the grid, Options acts on the first listed photo, the newest, which is why b.jpg is
        // the one deleted.
        click(a, R.id.btnOptions);
        clickItem("Delete");
        assertEquals("Delete this Photo?", shadowOf(dialog()).getMessage().toString());
        clickYes();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, a.list.size());

        // A long press on a thumbnail offers the same menu for that photo; deleting the last photo
        // finishes the gallery with RESULT_OK.
        a.findViewById(R.id.ivPhoto1).performLongClick();
        clickItem("Delete");
        clickYes();
        assertFalse(first.exists());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void sendsPhotoAsMmsToPickedContact() throws Exception {
        // Options then Send picks the only photo; the MMS must go to the picked contact's number,
        // carry a JPEG part and end with a "Done" toast.
        readyToSendToAnna();
        photo(pictures(), "a.jpg", 100000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();

        click(a, R.id.btnOptions);
        clickItem("Send");
        SendReq req = pickFirstContact(a);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("+15550001", req.getTo()[0].getString());
        assertNotNull(sentPhoto(req));
    }

    @Test
    public void longPressedThumbnailIsTheOneSent() throws Exception {
        readyToSendToAnna();
        for (int i = 1; i <= 5; i++) photo(pictures(), "p" + i + ".jpg", i * 100000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();

        // With p5 through p2 on page one, the long-pressed second slot is p4, so the JPEG sent
        // must match p4 rather than the first or the newest photo.
        a.findViewById(R.id.ivPhoto2).performLongClick();
        clickItem("Send");
        Bitmap sent = sentPhoto(pickFirstContact(a));
        // The second thumbnail is p4, whose red is 400000 * 37 % 256 = 128; the page's first, p5, has 160.
        assertEquals(128, Color.red(sent.getPixel(5, 5)), 8);
    }

    /** The phone's store with one contact, Anna, in the trial and with mobile data on. */
    static void readyToSendToAnna() {
        PhoneStoreProvider.install();
        // The row is inserted with the raw column names built by contact below.
        app().getContentResolver().insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                contact("Anna", "+15550001"));
        // Installed today puts the app inside its trial, which sendAfterTheTrialShowsTrialDialog
        // leaves by using 31 days.
        installedDaysAgo(0);
        mobileData(true);
    }

    /**
     * Finishes the contact pick the gallery started for a result: clicks row 0, hands the result
     * back to the gallery, then parses the PDU that the shadow SmsManager recorded as the last MMS
     * sent.
     */
    static SendReq pickFirstContact(GalleryActivity a) throws Exception {
        ContactsActivity contacts = startForResult(a);
        shadowOf(contacts.getListView()).performItemClick(0);
        handBack(contacts, a);
        // If nothing was sent the recorded parameters are null and this throws; the cast below
        // needs the PDU to be a send request.
        Uri pdu = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams().getContentUri();
        return (SendReq) new PduParser(read(pdu), true).parse();
    }

    /** The MMS's JPEG part, decoded; null when it has none. */
    static Bitmap sentPhoto(SendReq req) {
        for (int i = 0; i < req.getBody().getPartsNum(); i++) {
            PduPart part = req.getBody().getPart(i);
            // Content types are bytes, compared here as a string; only the first JPEG part is
            // decoded.
            if (new String(part.getContentType()).equals("image/jpeg"))
                return BitmapFactory.decodeByteArray(part.getData(), 0, part.getData().length);
        }
        return null;
    }

    static android.content.ContentValues contact(String name, String number) {
        android.content.ContentValues values = new android.content.ContentValues();
        // display_name and data1 are the raw contacts column names; for the phone data kind, data1
        // holds the number.
        values.put("display_name", name);
        values.put("data1", number);
        return values;
    }

    static byte[] read(Uri uri) throws Exception {
        // The whole stream is read into memory, and try-with-resources closes it even on failure.
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void sendWithoutMobileDataExplainsMms() throws Exception {
        photo(pictures(), "a.jpg", 100000L);
        installedDaysAgo(0);
        // Without mobile data, Send shows the MMS explanation and never starts the contact picker.
        mobileData(false);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        click(a, R.id.btnOptions);
        clickItem("Send");
        assertEquals(a.getString(R.string.gl_info_send_mms), shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
    }

    @Test
    public void sendAfterTheTrialShowsTrialDialog() throws Exception {
        // Past the trial, Send shows the expired dialog and, again, starts no picker.
        installedDaysAgo(31);
        photo(pictures(), "a.jpg", 100000L);
        mobileData(true);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        click(a, R.id.btnOptions);
        clickItem("Send");
        assertEquals(a.getString(R.string.gl_trial_expired), shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
    }

    @Test
    public void sharedImageIsShownAloneWithSend() throws Exception {
        File shared = photo(app().getCacheDir(), "shared.jpg", 100000L);
        photo(pictures(), "a.jpg", 100000L);
        // sendMmsByIntent only starts an intent; that intent is taken from the shadow app and
        // opened in a test-built gallery.
        GalleryActivity.sendMmsByIntent(app(), shared.getPath());
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Clearing the component and resolving again lets the app's own intent filter choose the
        // activity, as it would for an image shared from another app.
        intent.setComponent(null);
        intent.setComponent(app().getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        GalleryActivity a = Phone.<GalleryActivity>start(intent).get();

        // The shared image is shown alone, with Send as the only option, even though the phone's
        // Pictures also holds a.jpg.
        assertEquals(1, a.list.size());
        assertEquals("Photo", text(a, R.id.tvHeader));
        assertEquals("Send", text(a, R.id.btnOptions));
        assertEquals(View.VISIBLE, visibility(a, R.id.ivPhoto1));
        assertTrue(((File) a.list.get(0)).exists());

        // putExtra replaces the stream extra; a missing file still gives one list entry, a File
        // that does not exist.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app().getCacheDir(), "missing.jpg")));
        GalleryActivity unreadable = Phone.<GalleryActivity>start(intent).get();
        assertFalse(((File) unreadable.list.get(0)).exists());
    }

    @Test
    public void passwordGuardsPhotoOptions() throws Exception {
        // With a password set, Options opens no dialog and instead starts the password screen for
        // a result.
        new Preferences(app()).setPassword("1234");
        photo(pictures(), "a.jpg", 100000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        click(a, R.id.btnOptions);
        assertNull(dialog());

        PasswordActivity p = startForResult(a);
        // The password layout is reached by position: the content view's first child holds the
        // field at 0 and the button at 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        EditText et = (EditText) layout.getChildAt(0);
        et.setText("1111");
        layout.getChildAt(1).performClick();
        // A wrong code keeps the screen open; the right one finishes it, and handing its result
        // back opens the options dialog.
        assertFalse(p.isFinishing());
        et.setText("1234");
        layout.getChildAt(1).performClick();
        assertTrue(p.isFinishing());
        handBack(p, a);
        assertEquals("Photo: Options", shadowOf(dialog()).getTitle().toString());
    }

    /** An MMS in the phone's store with one picture; the gallery is opened on its pictures. */
    static Intent mmsIntent() throws Exception {
        PhoneStoreProvider.install();
        // The new message's URI ends in its id, which is used below; the part is inserted under
        // that message's part path and its bytes written through the resolver.
        Uri message = app().getContentResolver().insert(Uri.parse("content://mms/inbox"), new android.content.ContentValues());
        android.content.ContentValues part = new android.content.ContentValues();
        part.put("ct", "image/jpeg");
        Uri partUri = app().getContentResolver().insert(Uri.parse(message + "/part"), part);
        try (java.io.OutputStream out = app().getContentResolver().openOutputStream(partUri)) {
            out.write(java.nio.file.Files.readAllBytes(photo(app().getCacheDir(), "mms.jpg", 1000L).toPath()));
        }
        DbMessage m = new DbMessage();
        m.setId(Long.parseLong(message.getLastPathSegment()));
        m.loadAttachments(app(), false);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        intent.putExtra("com.quavotro.intent.extra.type", "Mms");
        // The attachments are copied into an ArrayList, which the Serializable overload of
        // putExtra accepts.
        intent.putExtra("com.quavotro.launcher.grandlauncher.extra.list", new java.util.ArrayList<>(m.getAttachments()));
        return intent;
    }

    @Test
    public void mmsPictureIsShownSavedThenOpensFullScreen() throws Exception {
        Intent intent = mmsIntent();
        GalleryActivity a = Phone.<GalleryActivity>start(intent).get();
        assertEquals("Photo", text(a, R.id.tvHeader));
        assertEquals(View.VISIBLE, visibility(a, R.id.ivPhoto1));
        // An MMS picture is shown alone, with Save as its only option.
        assertEquals("Save", text(a, R.id.btnOptions));

        // Save then Yes writes exactly one file into the phone's Pictures and hides the Save
        // button.
        click(a, R.id.btnOptions);
        clickYes();
        assertEquals(1, pictures().list().length);
        assertEquals(View.GONE, visibility(a, R.id.btnOptions));

        // The second start reuses the intent; deleting the saved file first lets the direct save
        // call below be checked on its own.
        GalleryActivity again = Phone.<GalleryActivity>start(intent).get();
        pictures().listFiles()[0].delete();
        // The double-brace block is an instance initializer of an anonymous subclass, running
        // setId and loadAttachments as the object is built, so the attachment passed is freshly
        // loaded.
        again.saveMmsToGalleryAsync(new DbMessage() {{ setId(((MmsAttachment) again.list.get(0)).getId()); loadAttachments(app(), false); }}.getAttachments().get(0));
        // The save runs asynchronously, so the looper is idled before its toast and file are
        // checked.
        idle();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pictures().list().length);

        // This start shows the picture full screen, and tapping it closes the activity rather than
        // bringing the buttons back.
        assertEquals(View.GONE, visibility(again, R.id.tlButtons));
        assertEquals(View.VISIBLE, visibility(again, R.id.ivPhotoSingle));
        click(again, R.id.ivPhotoSingle);
        assertTrue(again.isFinishing());
    }
}
