/*
 * Stand-in for the phone's SD card, which Robolectric does not have: a removable volume mounted on
 * a folder, and a DocumentsProvider for com.android.externalstorage.documents over that folder.
 * install() mounts it in Robolectric (the host's part) and, when asked, persists the card's tree
 * permission, as if the user had already granted it.
 */
package com.quavotro.stubs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public class SdCardProvider extends DocumentsProvider {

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
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(SdCardProvider.class).create(info);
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

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE});
        cursor.addRow(new Object[]{VOLUME_ID, VOLUME_ID + ":", Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD, "SD card"});
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        File file = file(documentId);
        if (!file.exists()) throw new FileNotFoundException(documentId);
        MatrixCursor cursor = new MatrixCursor(projection == null ? DOCUMENT_COLUMNS : projection);
        addRow(cursor, file);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? DOCUMENT_COLUMNS : projection);
        File[] files = file(parentDocumentId).listFiles();
        if (files != null) for (File file : files) addRow(cursor, file);
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId);
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(file(parentDocumentId), displayName);
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile())
                throw new FileNotFoundException("cannot create " + file);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return documentId(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!file(documentId).delete()) throw new FileNotFoundException(documentId);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
