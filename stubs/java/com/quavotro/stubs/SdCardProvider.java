/*
 * Stand-in for the phone's SD card, which Robolectric does not have: a removable volume mounted on
 * a folder, and the documents provider com.android.externalstorage.documents over that folder
 * (the document queries, files, and the create and delete calls of DocumentsContract).
 * install() mounts it in Robolectric (the host's part) and, when asked, persists the card's tree
 * permission, as if the user had already granted it.
 */
package com.quavotro.stubs;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public class SdCardProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String VOLUME_ID = "1234-5678";

    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    private static File root;

    /** The tree URI of the whole card, as the system's folder picker hands it out. */
    public static Uri treeUri() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, VOLUME_ID + ":");
    }

    /** Mounts the card on folder; granted: its tree permission is already persisted. */
    public static void install(Application app, File folder, boolean granted) {
        root = folder;
        root.mkdirs();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(VOLUME_ID, root, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).setFsUuid(VOLUME_ID).build());
        Robolectric.buildContentProvider(SdCardProvider.class).create(AUTHORITY);
        if (granted) app.getContentResolver().takePersistableUriPermission(treeUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File file(String documentId) {
        return new File(root, documentId.substring(documentId.indexOf(':') + 1));
    }

    private static String documentId(File file) {
        String path = root.toURI().relativize(file.toURI()).getPath();
        return VOLUME_ID + ":" + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
    }

    private static void addRow(MatrixCursor cursor, File file) {
        String name = file.getName();
        String type = file.isDirectory() ? Document.MIME_TYPE_DIR
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId(file))
                .add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_MIME_TYPE, type == null ? "application/octet-stream" : type)
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                        | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
    }

    /** A document, or with ".../children" the documents in a folder. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? DOCUMENT_COLUMNS : projection);
        File file = file(DocumentsContract.getDocumentId(uri));
        if ("children".equals(uri.getLastPathSegment())) {
            File[] files = file.listFiles();
            if (files != null) for (File child : files) addRow(cursor, child);
        } else if (file.exists()) addRow(cursor, file);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.createDocument and deleteDocument. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A non-empty folder cannot be deleted here, while the real storage provider deletes its
        // contents first; a create whose name already exists throws instead of getting a unique
        // name as the real one does.
        Uri uri = extras.getParcelable("uri");
        File file = file(DocumentsContract.getDocumentId(uri));
        Bundle out = new Bundle();
        try {
            if ("android:deleteDocument".equals(method)) {
                if (!file.delete()) throw new IOException("cannot delete " + file);
            } else if ("android:createDocument".equals(method)) {
                File child = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !child.mkdir() : !child.createNewFile())
                    throw new IOException("cannot create " + child);
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, documentId(child)));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // The real DocumentsProvider answers getType with the document's MIME type; here every URI
        // gives null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // DocumentsProvider itself throws UnsupportedOperationException for insert, update and
        // delete; this stub returns null or 0 instead.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
