/*
 * Exercises SMSSystem against the PhoneStoreProvider stub: saving to the inbox and sent boxes,
 * reading them newest first with a limit, and a one-time bulk load guarded by per-key first-run
 * flags.
 */
package com.quavotro.lib.sms;

import com.quavotro.stubs.PhoneStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SMSSystemTest {

    @Test
    public void savesAndReadsBoxesNewestFirstWithLimit() throws Exception {
        PhoneStoreProvider.install();
        SMSSystem sms = new SMSSystem(RuntimeEnvironment.getApplication());
        for (String body : new String[]{"one", "two", "three"}) {
            assertTrue(sms.saveSmsToSystem("+15550001", body, false, true));
            // Spaces the saves out so their times differ and the newest-first order is fixed.
            Thread.sleep(5);
        }
        assertTrue(sms.saveSmsToSystem("+15550002", "sent", true, false));

        // A limit of 2 keeps the two newest inbox messages; the -1 below means no limit.
        ArrayList<HashMap<String, Object>> inbox = sms.readListSmsFromSystem(true, 2);
        assertEquals(2, inbox.size());
        assertEquals("three", inbox.get(0).get("body"));
        assertEquals("two", inbox.get(1).get("body"));
        assertEquals(3, sms.readListSmsFromSystem(true, -1).size());
        ArrayList<HashMap<String, Object>> sent = sms.readListSmsFromSystem(false, -1);
        assertEquals(1, sent.size());
        assertEquals("+15550002", sent.get(0).get("address"));
        // Type 2 is the standard SMS type for a sent message.
        assertEquals(2, sent.get(0).get("type"));
    }

    @Test
    public void loadsOnlyOnTheFirstRun() {
        PhoneStoreProvider.install();
        SMSSystem sms = new SMSSystem(RuntimeEnvironment.getApplication());
        sms.saveSmsToSystem("+15550001", "in", false, true);
        sms.saveSmsToSystem("+15550002", "out", true, false);
        ArrayList<HashMap<String, Object>> loaded = sms.loadListSmsFromSystem();
        assertEquals("[in, out]", loaded.stream().map(m -> m.get("body")).toList().toString());
        // A second load returns nothing, so loading happens only once.
        assertTrue(sms.loadListSmsFromSystem().isEmpty());
        // A fresh instance also sees key 0 as used, so the flag outlives a single SMSSystem
        // object.
        assertFalse(new SMSSystem(RuntimeEnvironment.getApplication()).isFirstRun(0));
        assertTrue(sms.isFirstRun(3));
        assertFalse(sms.isFirstRun(3));
        assertThrows(IllegalArgumentException.class, () -> sms.isFirstRun(-1));
    }
}
