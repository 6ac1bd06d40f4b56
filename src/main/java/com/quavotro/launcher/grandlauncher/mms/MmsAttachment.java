/*
 * Describes one image part of an MMS by message id, part id and MIME type. Only these three
 * survive serialization: data is transient, so after deserializing isDataLoaded is false and
 * loadData must be called again with a Context. UtilImage builds gallery file names from the same
 * fields.
 */
package com.quavotro.launcher.grandlauncher.mms;

import android.content.Context;
import android.net.Uri;

import com.quavotro.lib.utils.android.UtilFileAndroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * One picture part of an MMS in the phone's MMS store. Its bytes are read from the store on
 * demand and do not travel with the object.
 */
public class MmsAttachment implements Serializable {

    private final long id;
    private final long partId;
    private final String contentType;
    /**
     * Null until loadData succeeds, so getData gives null before that.
     */
    private transient byte[] data;

    public MmsAttachment(long id, long partId, String contentType) {
        this.id = id;
        this.partId = partId;
        this.contentType = contentType;
    }

    /**
     * The id of the MMS that holds this part.
     */
    public long getId() {
        return id;
    }

    public long getPartId() {
        return partId;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isDataLoaded() {
        return data != null;
    }

    /**
     * Reads the part's bytes from content://mms/part/<part id>.
     */
    public void loadData(Context context) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy closes both streams. A missing part or no access makes openInputStream throw, and
        // data then keeps its previous value.
        UtilFileAndroid.copy(context.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + partId)), out);
        data = out.toByteArray();
    }
}
