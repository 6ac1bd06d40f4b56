/*
 * Image helpers for the photo and MMS screens. They locate gallery folders on the phone or the SD
 * card, name and check MMS images saved there, decode bitmaps scaled down to a target size, read
 * the EXIF rotation, and free an ImageView's bitmap. The three getBitmap variants share one
 * two-pass pattern: decode bounds only, pick a power-of-two sample size with setSampleSize, then
 * decode the pixels. SD-card paths rely on UtilFileAndroid.getRemovableVolume or on UtilSdCard's
 * document tree.
 */
package com.quavotro.lib.utils.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.storage.StorageVolume;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import com.quavotro.launcher.grandlauncher.mms.MmsAttachment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

public class UtilImage {

    /**
     * The folders that hold the phone's photos (DCIM and Pictures), or the SD card's.
     */
    public static ArrayList<File> getDirsImages(Context context, boolean sdCard) {
        ArrayList<File> dirs = new ArrayList<>();
        // With sdCard true and no card, root is null and the list comes back empty.
        File root = getStorageDirectory(context, sdCard);
        if (root != null) {
            dirs.add(new File(root, Environment.DIRECTORY_DCIM));
            dirs.add(new File(root, Environment.DIRECTORY_PICTURES));
        }
        return dirs;
    }

    /**
     * The phone's external storage, or the SD card's (null without a card).
     */
    private static File getStorageDirectory(Context context, boolean sdCard) {
        // The phone side is the primary external storage.
        if (!sdCard) return Environment.getExternalStorageDirectory();
        StorageVolume volume = UtilFileAndroid.getRemovableVolume(context);
        // null when no removable volume is mounted.
        return volume == null ? null : volume.getDirectory();
    }

    /**
     * Returns a path only; the folder is not created here.
     */
    public static File getDirPublicPictures(Context context, boolean sdCard) {
        return new File(getStorageDirectory(context, sdCard), Environment.DIRECTORY_PICTURES);
    }

    /**
     * true: the phone's gallery folder (a File); false: the SD card's Pictures (a DocumentFile), or
     * null without the card's access.
     */
    public static Object createPathToDirGallery(Context context, boolean phone) {
        if (phone) {
            File dir = getDirPublicPictures(context, false);
            // The result of mkdirs is not checked, and an existing folder is left as it is.
            dir.mkdirs();
            return dir;
        }
        DocumentFile dir = UtilSdCard.getDocumentFilePictures(context);
        DocumentFile root = UtilSdCard.getDocumentFileRoot(context);
        // When the SD card's Pictures folder is missing, it is created through the document tree;
        // with no tree access both stay null.
        if (dir == null && root != null) dir = root.createDirectory(Environment.DIRECTORY_PICTURES);
        return dir;
    }

    /**
     * The same name each time for the same attachment.
     */
    public static String createFileNameMms(MmsAttachment a) {
        String type = a.getContentType();
        // Example: attachment id 12, part 5, type image/jpeg gives mms_12_5.jpeg; the subtype
        // after '/' becomes the extension.
        return "mms_" + a.getId() + "_" + a.getPartId() + "." + type.substring(type.indexOf('/') + 1);
    }

    public static boolean isMmsExistsInGallery(Context context, MmsAttachment a) {
        String name = createFileNameMms(a);
        // Checks the phone's Pictures folder first, then the SD card's document tree, by file name
        // only.
        return new File(getDirPublicPictures(context, false), name).exists() || UtilSdCard.isExistsInPictures(context, name);
    }

    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options, width, height);
        // The second pass decodes with the chosen inSampleSize and returns null if the file cannot
        // be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmap(FileDescriptor fd, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        setSampleSize(options, width, height);
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    public static Bitmap getBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        setSampleSize(options, width, height);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The largest power of two that keeps the picture at least width by height.
     */
    private static void setSampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // Example: a 4000×3000 image with target 1000×700. Sample 2 gives 2000×1500 and sample 4
        // gives 1000×750, both still at least the target; 8 would give 500 wide, below 1000, so
        // the sample stays 4. A zero or negative target keeps 1, full size.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inSampleSize = sample;
        // This must be reset, or the second decode would again read only the bounds and return a
        // null bitmap.
        options.inJustDecodeBounds = false;
    }

    /**
     * The rotation in degrees that the EXIF orientation asks for, 0 to leave as is.
     */
    public static int getOrientationFromExif(String path) throws IOException {
        // ExifInterface throws IOException when the file at the path cannot be read.
        return toDegrees(new ExifInterface(path));
    }

    public static int getOrientationFromExif(FileDescriptor fd) throws IOException {
        return toDegrees(new ExifInterface(fd));
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag reads as normal and gives 0; flipped and transposed orientations also give
        // 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }

    public static Bitmap rotateBitmapFromExif(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With 0 degrees the same bitmap can come back, so recycle the input only when the result
        // is a different object.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Releases the view's bitmap; safe to call again.
     */
    public static void recycle(ImageView view) {
        if (view == null) return;
        Drawable d = view.getDrawable();
        // The drawable is detached before recycling, so the view never draws a recycled bitmap.
        view.setImageDrawable(null);
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            // Only BitmapDrawables are recycled; a bitmap shared with other views becomes unusable
            // there too.
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
    }
}
