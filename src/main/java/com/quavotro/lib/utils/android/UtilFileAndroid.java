/*
 * Static file helpers: finding a mounted removable volume, deleting files with a media-store
 * rescan, moving files with a copy fallback, copying a content Uri into the cache, and a stream
 * copy that closes both ends. copy is the base of moveFile, getPathFromInputStreamUri and
 * MmsAttachment.loadData.
 */
package com.quavotro.lib.utils.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilFileAndroid {

    /**
     * True when a removable external storage (an SD card) is mounted.
     */
    public static boolean isExistsExternalSDCard(Context context) {
        return getRemovableVolume(context) != null;
    }

    /**
     * Package-private so that UtilImage can reach the volume itself; returns the first removable
     * volume that is mounted, or null.
     */
    static StorageVolume getRemovableVolume(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Removable volumes in any state other than MEDIA_MOUNTED, such as unmounted or read-only,
        // are skipped.
        for (StorageVolume volume : sm.getStorageVolumes())
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) return volume;
        return null;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes the file and tells the media store that it is gone.
     */
    public static boolean deleteFile(Context context, String path) {
        boolean result = deleteFile(path);
        // The scan runs even when the delete failed, so the media store follows the file system
        // either way; scanFile returns at once.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return result;
    }

    public static boolean moveFile(String from, String to) throws IOException {
        File source = new File(from);
        // renameTo works only within one file system; across volumes it fails and the bytes are
        // copied instead.
        if (source.renameTo(new File(to))) return true;
        copy(new FileInputStream(source), new FileOutputStream(to));
        // After a copy, the result tells whether the source could be deleted; a failed delete
        // leaves both files in place.
        return deleteFile(from);
    }

    /**
     * Copies the content behind uri to the local file name.extension and returns its path.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String name, String extension) {
        // The name is fixed in the cache directory, so a second call with the same name overwrites
        // the first.
        File file = new File(context.getCacheDir(), name + "." + extension);
        try {
            copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the partial file is removed, but its path is still returned, so callers
            // must check that it exists.
            file.delete();
        }
        return file.getAbsolutePath();
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Declaring the streams as resources closes both even when a read or write throws; callers
        // hand ownership over.
        try (InputStream input = in; OutputStream output = out) {
            // 8 KB buffer; the loop ends when read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            int len;
            while ((len = input.read(buf)) > 0) output.write(buf, 0, len);
        }
    }
}
