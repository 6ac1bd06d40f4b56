/*
 * Gives the app access to a removable storage volume through the Storage Access Framework and
 * works with files inside the granted document tree. takeCardUriPermission asks the user about the
 * first mounted removable volume, and the activity result must then be handed to
 * runPermissionSdCard, which persists the grant. Later calls locate that grant with
 * getUriPermission and wrap it as a DocumentFile root. They then look for Pictures or DCIM/Camera
 * beneath it, or search the whole tree by name. copyFile and moveFile stream a plain file path
 * into a new document created under a target directory URI.
 */
package com.quavotro.lib.utils.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class UtilSdCard {

    /**
     * Authority used to pick the storage grant out of the app's persisted URI permissions.
     */
    private static final String AUTHORITY_EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    private static final String DIRECTORY_CAMERA = "Camera";

    /**
     * Acts only on RESULT_OK, and data must be non-null in that case. Only the read and write bits
     * of the result intent's flags are kept, since those are the modes the persist call accepts.
     */
    public static void runPermissionSdCard(Context context, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri treeUri = data.getData();

            // Persist URI permissions, so the URI permissions persist against device reboots
            context.grantUriPermission(context.getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            int takeFlags = data.getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        }
    }

    /**
     * Depth-first search that returns the first entry whose name equals fileName. A directory is
     * checked before its children, so a folder can be the match. For example, searching "a.jpg"
     * from root with root/Pictures/a.jpg: root fails, Pictures fails, then a.jpg matches and is
     * returned up the stack. Each directory visited costs one listFiles query to the provider.
     */
    public static DocumentFile findDocumentFile(DocumentFile directory, String fileName) {
        if (directory.isDirectory()) {
            if (fileName.equals(directory.getName())) return directory;
            DocumentFile[] files = directory.listFiles();
            DocumentFile found = null;
            for (DocumentFile file : files) {
                // The assignment inside the condition keeps the match in found, so breaking here
                // returns it.
                if ((found = findDocumentFile(file, fileName)) != null) break;
            }
            return found;
        } else {
            if (fileName.equals(directory.getName())) return directory;
            return null;
        }
    }

    public static boolean isExists(DocumentFile directory, String fileName) {
        return findDocumentFile(directory, fileName) != null;
    }

    /**
     * The source is deleted only after a successful copy. If that deletion fails, the result is
     * false even though the copy already exists at the target.
     */
    public static boolean moveFile(Context context, String fileSource, Uri dirTarget, String fileNameTarget) {
        boolean result = copyFile(context, fileSource, dirTarget, fileNameTarget);
        if (result) {
            result = UtilFileAndroid.deleteFile(fileSource);
        }
        return result;
    }

    public static boolean copyFile(Context context, String fileSource, Uri dirTarget, String fileNameTarget) {
        Uri fileUriTarget;
        try {
            fileUriTarget = DocumentsContract.createDocument(context.getContentResolver(), dirTarget, "*/*", fileNameTarget);
        } catch (FileNotFoundException e) {
            Log.e(UtilSdCard.class.getSimpleName(), "copyFile: ", e);
            return false;
        }

        // try-with-resources closes both streams. An exception while closing is caught below and
        // turns the pending true into false. On any failure the created target document is left in
        // place.
        try (InputStream fis = new FileInputStream(fileSource);
             OutputStream fos = context.getContentResolver().openOutputStream(fileUriTarget, "w")) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }

            return true;
        } catch (FileNotFoundException e) {
            Log.e(UtilSdCard.class.getSimpleName(), "copyFile: ", e);
        } catch (Throwable e) {
            Log.e(UtilSdCard.class.getSimpleName(), "copyFile: ", e);
        }

        return false;
    }

    /**
     * Searches the whole tree, so the first entry with that name anywhere is deleted, whether a
     * file or a directory.
     */
    public static boolean deleteFile(DocumentFile directory, String fileSource) {
        DocumentFile file = findDocumentFile(directory, fileSource);
        return file != null && file.delete();
    }

    public static DocumentFile getDocumentFileRoot(Context context) {
        DocumentFile rootFile = null;
        // Null when no matching persisted grant exists, in which case the root is null as well.
        Uri sdCardUri = getUriPermission(context);

        if (sdCardUri != null) {
            rootFile = DocumentFile.fromTreeUri(context, sdCardUri);
        }

        return rootFile;
    }

    public static boolean isExistsDirPictures(Context context) {
        return getDocumentFilePictures(context) != null;
    }

    public static DocumentFile getDocumentFilePictures(Context context) {
        // Only direct children of the root are checked, and a child must be named exactly
        // "Pictures".
        DocumentFile dirPictures = null, rootFile = getDocumentFileRoot(context);
        if (rootFile != null) {
            for (DocumentFile f : rootFile.listFiles()) {
                String name = f.getName();
                if (!TextUtils.isEmpty(name) && Environment.DIRECTORY_PICTURES.equals(name)) {
                    dirPictures = f;
                    break;
                }
            }
        }
        return dirPictures;
    }

    /**
     * Takes the Camera child of the first DCIM directory that has one. Provider errors are logged
     * and yield null.
     */
    public static DocumentFile getDocumentFileDCIMCamera(Context context) {
        DocumentFile result = null;
        try {
            DocumentFile rootFile = getDocumentFileRoot(context);
            if (rootFile != null) {
                for (DocumentFile f : rootFile.listFiles()) {
                    if (Environment.DIRECTORY_DCIM.equals(f.getName())) {
                        for (DocumentFile ff : f.listFiles()) {
                            if (DIRECTORY_CAMERA.equals(ff.getName())) {
                                result = ff;
                                break;
                            }
                        }

                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(UtilSdCard.class.getSimpleName(), "getDocumentFileDCIMCamera: ", e);
        }
        return result;
    }

    public static void takeCardUriPermission(Activity activity, int requestCode) {
        // Does nothing below N. Only the first removable volume that is mounted, read-only
        // included, gets a request, because of the break below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isRemovable() && isMounted(volume.getState(), false)) {
                    Intent intent = null;

                    // Q and later ask for a document tree of the volume; N to P use the volume
                    // access intent with a null directory, which covers the whole volume.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent = volume.createOpenDocumentTreeIntent();
                    } else {
                        intent = volume.createAccessIntent(null);
                    }

                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (Throwable e) {
                        Log.e(UtilSdCard.class.getSimpleName(), "takeCardUriPermission: ", e);
                    }

                    break;
                }
            }
        }
    }

    /**
     * The first persisted grant from the external storage provider wins, whichever volume it
     * belongs to.
     */
    public static Uri getUriPermission(Context context) {
        Uri sdCardUri = null;
        List<UriPermission> uriPermissions = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission uriPermission : uriPermissions) {
            Uri uri = uriPermission.getUri();
            if (uri.getAuthority() != null && AUTHORITY_EXTERNAL_STORAGE.equals(uri.getAuthority())) {
                sdCardUri = uri;
                break;
            }
        }
        return sdCardUri;
    }

    public static Uri createUriPictures(Context context) {
        Uri uri = null;
        Uri uriRoot = getUriPermission(context);
        if (uriRoot != null) {
            // Passes oneMore false, so "Pictures" is joined straight onto the root document id.
            uri = createUri(uriRoot, Environment.DIRECTORY_PICTURES, false);
        }
        return uri;
    }

    /**
     * Builds the root's document URI and appends nextPath to its string form without encoding. If
     * the string ends in "%3A", passing "Pictures" gives "...%3APictures", and with oneMore true
     * it gives "...%3A%2FPictures", where %2F is an encoded slash.
     */
    public static Uri createUri(Uri uriRoot, String nextPath, boolean oneMore) {
        return Uri.parse(
                DocumentsContract.buildDocumentUriUsingTree(uriRoot, DocumentsContract.getTreeDocumentId(uriRoot)).toString()
                        + (oneMore ? ("%2F" + nextPath) : nextPath)
        );
    }

    public static boolean isPermissionGranted(Context context) {
        // Below N, permission is reported as granted without checking any grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || getUriPermission(context) != null;
    }

    public static boolean isExistsInPictures(Context context, String fileName) {
        DocumentFile dirPictures = getDocumentFilePictures(context);
        return dirPictures != null && findDocumentFile(dirPictures, fileName) != null;
    }

    /**
     * With writable true only MEDIA_MOUNTED passes; otherwise MEDIA_MOUNTED_READ_ONLY is accepted
     * too.
     */
    private static boolean isMounted(String state, boolean writable) {
        boolean rv = true;
        if (writable) {
            rv = Environment.MEDIA_MOUNTED.equals(state);
        } else {
            rv = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
        return rv;
    }

    public static ParcelFileDescriptor getFileDescriptor(Context context, DocumentFile documentFile) throws FileNotFoundException {
        // The file is opened read-only; the caller closes it when done with its descriptor.
        return context.getContentResolver().openFileDescriptor(documentFile.getUri(),"r");
    }

}
