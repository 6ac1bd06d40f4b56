/*
 * Holds one MMS id and the image parts read for it from the MMS part table. loadAttachments must
 * follow setId, because it queries parts by that id. It replaces the list on each call; with
 * loadData false the attachments carry only ids and type, to be filled later by
 * MmsAttachment.loadData.
 */
package com.quavotro.launcher.grandlauncher.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quavotro.launcher.grandlauncher.mms.MmsAttachment;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A message of the phone's MMS store, with its picture parts.
 */
public class DbMessage {

    private long id;
    private final ArrayList<MmsAttachment> attachments = new ArrayList<>();

    public void setId(long id) {
        this.id = id;
    }

    public ArrayList<MmsAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Loads the picture parts of this MMS, and their bytes too when loadData is true.
     */
    public void loadAttachments(Context context, boolean loadData) throws IOException {
        // Cleared first so repeated loads do not duplicate parts.
        attachments.clear();
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[]{"_id", "ct"}, "mid=?", new String[]{String.valueOf(id)}, null)) {
            while (c != null && c.moveToNext()) {
                String type = c.getString(1);
                // Parts of other content types, such as text, are skipped, and a null type counts
                // as non-image.
                if (type == null || !type.startsWith("image/")) continue;
                MmsAttachment a = new MmsAttachment(id, c.getLong(0), type);
                // An IOException on one part stops the loop and leaves the list holding the parts
                // added before it.
                if (loadData) a.loadData(context);
                attachments.add(a);
            }
        }
    }
}
