/*
 * Checks that GalleryActivity binds the voice assistant only when the assistant is installed, and
 * how a success toast then behaves. With the assistant, the toast is spoken and its talk-done
 * closes the please-wait dialog; without it, the toast text shows and the dialog stays open.
 */
package com.quavotro.launcher.grandlauncher.ui.photo;

import android.app.Dialog;

import com.quavotro.grandsms.R;
import com.quavotro.stubs.VoiceAssistantService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.quavotro.launcher.grandlauncher.ui.photo.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Test
    public void toastIsSpokenAndSuccessTalkDoneHidesPleaseWait() throws Exception {
        VoiceAssistantService assistant = VoiceAssistantService.install(app());
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
        assertTrue(assistant.isSpeakerRunning());

        a.showPleaseWait();
        Dialog wait = ShadowDialog.getLatestDialog();
        a.toast(R.string.gl_action_success, false);
        // Lets the main looper deliver what the toast posted before the dialog is checked.
        idle();
        assertFalse(wait.isShowing());
    }

    @Test
    public void withoutTheAssistantNothingBindsAndToastsShow() throws Exception {
        GalleryActivity a = Phone.<GalleryActivity>launch().get();
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
        a.showPleaseWait();
        a.toast(R.string.gl_action_success, false);
        idle();
        // Expects the default-locale text of gl_action_success.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
