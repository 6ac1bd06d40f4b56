/*
 * Shared base for photo screens: gathers image files from phone storage directories and, when
 * enabled and permitted, from an SD card through document trees; it also loads scaled,
 * EXIF-rotated bitmaps into view holders off the main thread, and saves, deletes or sends photos
 * as MMS. The SD-card flags computed by refreshSdCard decide which sources listing, counting and
 * saving use, so onCreate computes them and onActivityResult recomputes them after a card
 * permission grant. Background work runs on AsyncTask's thread pool, and results return on the
 * main thread through toasts and overridable hooks such as onLoadPhotoFinished, reloadImages,
 * onSendMmsStarted and onSendMmsFinished. MMS carrier settings are loaded at creation and read
 * when sending.
 */
package com.quavotro.launcher.grandlauncher.ui.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;

import com.quavotro.grandsms.R;
import com.quavotro.launcher.grandlauncher.Result;
import com.quavotro.launcher.grandlauncher.SpeechBaseActivity;
import com.quavotro.launcher.grandlauncher.db.DbMessage;
import com.quavotro.launcher.grandlauncher.mms.MmsAttachment;
import com.quavotro.lib.utils.android.UtilFileAndroid;
import com.quavotro.lib.utils.android.UtilImage;
import com.quavotro.lib.utils.android.UtilSdCard;
import com.quavotro.lib.utils.core.UtilArray;
import com.quavotro.lib.utils.core.UtilFile;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoBaseActivity extends SpeechBaseActivity {

    /**
     * Request code for the camera capture result; onActivityResult routes it to savePhotoToSdCard.
     */
    protected static final int TAKE_PHOTO_CODE = 34592;

    /**
     * True only when an external SD card exists, the preference enables it and, on Android N and
     * later, card permission is granted; set by refreshSdCard.
     */
    protected boolean isSdCardOn;
    /**
     * Same gating as isSdCardOn but driven by the save-to-card preference; runSavePhotoToSdCard
     * moves a photo only when this is true.
     */
    protected boolean isSaveToSdCard;
    /**
     * Path of the captured photo that runSavePhotoToSdCard moves; set to null when the capture
     * result is not RESULT_OK.
     */
    protected String urlPhoto;
    protected String dirPhoto;
    /**
     * Name the moved photo gets in its target directory.
     */
    protected String fileNamePhoto;

    /**
     * Selects which ViewHolder field loadPhotoAsync reads: file or documentFile for the disk and
     * intent sources, mmsAttachment for Mms.
     */
    protected SourceType sourceType = SourceType.FilesFromDisk;
    /**
     * After loadImagesFromDisk this holds File and DocumentFile entries mixed, index-aligned with
     * listSortByTime.
     */
    protected ArrayList<?> list;
    /**
     * Last-modified times, one per entry of list and in the same order, so both can be sorted
     * together.
     */
    protected ArrayList<Long> listSortByTime;
    /**
     * Loaded in initSettingsMms and possibly replaced once APN defaults finish initializing;
     * sendMms reads it.
     */
    private SettingsMms settings;
    /**
     * Non-null while a send is running, which makes sendMmsAsync ignore further calls until it is
     * cleared.
     */
    private AsyncTask<Void,Void,Boolean> taskSendMms;

    public enum SourceType {
        FilesFromDisk,
        FileFromIntent,
        Mms
    }

    private static final String TAG = PhotoBaseActivity.class.getSimpleName();
    /**
     * Non-null while a gallery save runs; saveMmsToGalleryAsync ignores calls until onPostExecute
     * clears it.
     */
    private AsyncTask<Void,Void,Throwable> taskSaveToGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSettingsMms();

        refreshSdCard();
    }

    protected void refreshSdCard() {
        isSdCardOn = UtilFileAndroid.isExistsExternalSDCard(this) && pref.isFlagSdCardOn();
        isSaveToSdCard = UtilFileAndroid.isExistsExternalSDCard(this) && pref.isFlagSaveToSdCard();
        // On Android N and later both flags additionally require the SD card permission, so either
        // flag can stay false even when the preference is on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean isEnabled = UtilSdCard.isPermissionGranted(this);

            isSdCardOn = isSdCardOn && isEnabled;
            isSaveToSdCard = isSaveToSdCard && isEnabled;
        }
    }

    @Override
    public void onSpeakerTalkDone(String stringTalkDoneIdentifier) {
        super.onSpeakerTalkDone(stringTalkDoneIdentifier);

        // Talk-done identifiers arrive as the decimal string of the spoken text's hashCode, so
        // this matches only after the success message has been spoken.
        if(stringTalkDoneIdentifier.equals(String.valueOf(getStringCustom(R.string.gl_action_success).hashCode()))) {
            hidePleaseWait();
            finishActivity(160);
        }
    }

    protected void loadImagesFromDisk() {
        // Reset first because the recursive helper appends a timestamp here for each file it adds,
        // in the same order.
        listSortByTime = new ArrayList<Long>();
        ArrayList<File> listPhone = new ArrayList<File>();
        ArrayList<Object> list = new ArrayList<Object>();

        for(File dir : UtilImage.getDirsImages(this, false))
            listPhone.addAll(loadImagesFromDisk(dir));

        // Phone files go in first, matching the order in which the helper appended their
        // timestamps; SD card entries then add item and time together.
        list.addAll(listPhone);
        if(isSdCardOn) for(DocumentFile file : getListPhotosFromSdCard()) {
            list.add(file);
            listSortByTime.add(file.lastModified());
        }

        this.list = list;

        // Sorts the timestamps and reorders list in step with them, so each entry keeps its own
        // time.
        UtilArray.sortBubble(listSortByTime, list, true);
    }

    /**
     * Depth-first walk that skips directories whose names start with a dot and collects accepted
     * picture files, appending each file's timestamp to listSortByTime as a side effect.
     */
    private ArrayList<File> loadImagesFromDisk(File dir) {
        Log.d(TAG, "loadImagesFromDisk: dir=" + dir);
        ArrayList<File> list = new ArrayList<File>();
        if(dir == null) return list;

        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; this yields an empty
        // result instead of failing.
        if(files == null) return list;

        for(int i=0; i<files.length; i++)
            if(files[i].isDirectory()) {
                if(files[i].getName().startsWith("."))
                    Log.w(TAG, "loadImagesFromDisk: ignore dir=" + files[i].getName());
                else list.addAll(loadImagesFromDisk(files[i]));
            }
            else if(!isFileAccepted(files[i].getName())) continue;
            else {
                Log.d(TAG, "loadImagesFromDisk: file=" + files[i].getName());
                list.add(files[i]);
                listSortByTime.add(files[i].lastModified());
            }

        return list;
    }

    /**
     * Counts phone photos, then SD card photos through plain directories, and stores the sum in
     * count.
     */
    protected void reloadPhotosCount() {
        long countPhone = 0;

        // Reset up front so a failure partway through does not leave a stale total.
        count = 0;

        for(File dir : UtilImage.getDirsImages(this, false))
            countPhone += getPhotosCount(dir);

        Log.d(TAG, "reloadPhotosCount: count=" + countPhone);

        long countSdCard = 0;
        if (isSdCardOn) {
            for(File dir : UtilImage.getDirsImages(this, true))
                countSdCard += getPhotosCount(dir);
            // The document-tree listing is used only when the plain-file walk of the card found
            // nothing, so the two card sources are never added together.
            if(countSdCard == 0)
                countSdCard += getPhotosCountFromSdCard();
        }

        count = countPhone + countSdCard;
    }

    private long getPhotosCountFromSdCard() {
        return getListPhotosFromSdCard().size();
    }

    /**
     * List all the photos from SD card with 1 filter: picture extension that need to be accepted.
     *
     * @return              Photos list
     */
    private List<DocumentFile> getListPhotosFromSdCard() {
        ArrayList<DocumentFile> list = new ArrayList<DocumentFile>();
        // Without card permission the document tree cannot be read, so an empty list is returned.
        if(!UtilSdCard.isPermissionGranted(this)) return list;

        DocumentFile picturesFolder = UtilSdCard.getDocumentFilePictures(this);
        // A missing folder counts as empty rather than failing.
        DocumentFile[] filesDocument = picturesFolder == null? new DocumentFile[0] : picturesFolder.listFiles();

        DocumentFile cameraFolder = UtilSdCard.getDocumentFileDCIMCamera(this);
        DocumentFile[] filesCamera = cameraFolder == null?  new DocumentFile[0] : cameraFolder.listFiles();

        // Pictures entries come before DCIM/Camera entries, and only the direct children of each
        // folder are listed, with no recursion into subfolders.
        List<DocumentFile> listDocumentPictures = Arrays.asList(filesDocument);
        List<DocumentFile> listDocumentCamera = Arrays.asList(filesCamera);
        List<DocumentFile> listPhotos = new ArrayList<DocumentFile>();
        listPhotos.addAll(listDocumentPictures);
        listPhotos.addAll(listDocumentCamera);

        for(DocumentFile file : listPhotos) if(isFileAccepted(file.getName()))
            list.add(file);
        return list;
    }

    /**
     * Recursive count using the same name filter as loadImagesFromDisk; dir must not be null,
     * since listFiles is called on it directly.
     */
    protected long getPhotosCount(File dir) {
        long count = 0;

        File[] files = dir.listFiles();
        if(files == null) return count;
        
        for(int i=0; i<files.length; i++)
            if(files[i].isDirectory()) count += getPhotosCount(files[i]);
            else if(isFileAccepted(files[i].getName())) count++;

        return count;
    }

    /**
     * To accept some welcome extensions: picture extensions.
     * - jpg
     * - jpeg
     * - png
     * - bmp
     * - gif
     *
     * @param fileName      File Name
     * @return              true if the file is a visible picture file
     */
    private static boolean isFileAccepted(String fileName) {
        // Hidden names are rejected and matching is case-sensitive: "scan.png" passes, while
        // "IMG.JPG" and ".thumb.jpg" do not.
        if(fileName == null) return false;

        if(fileName.startsWith(".")) return false;

        return fileName.endsWith(".jpg") || fileName.endsWith("jpeg") ||
                fileName.endsWith("png") || fileName.endsWith("bmp") ||
                fileName.endsWith("gif");
    }

    /**
     * Returns without starting a task when there is nothing to load; otherwise the progress bar is
     * shown, the bitmap is decoded in the background and applied on the main thread.
     */
    public void loadPhotoAsync(final ViewHolder holder) {
        System.gc();

        // For the disk sources, at least one of file or documentFile must exist on storage.
        if(sourceType == SourceType.FilesFromDisk || sourceType == SourceType.FileFromIntent) {
            if((holder.file == null || !holder.file.exists())
                    && (holder.documentFile == null || !holder.documentFile.exists())) return;
        }
        else if(sourceType == SourceType.Mms) {
            // The Mms source needs an attachment on the holder.
            if(holder.mmsAttachment == null) return;
            if(holder.mmsAttachment == null && id <= 0) return;
        }

        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(holder != null && holder.progress != null)
                    holder.progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bmp = null;
                try {
                    if(sourceType == SourceType.FilesFromDisk || sourceType == SourceType.FileFromIntent) {
                        String path;
                        int orientation = 0;
                        // documentFile takes precedence when both are set; SD card documents are
                        // read through a file descriptor, which is closed after decoding and the
                        // EXIF read.
                        if(holder.documentFile != null) {
                            ParcelFileDescriptor pfd = UtilSdCard.getFileDescriptor(PhotoBaseActivity.this, holder.documentFile);
                            FileDescriptor fd = pfd.getFileDescriptor();
                            bmp = UtilImage.getBitmap(fd, holder.width, holder.height);
                            // PNG files skip the EXIF lookup, so orientation stays 0 and no
                            // rotation happens.
                            if(!holder.documentFile.getName().endsWith("png"))
                                orientation = UtilImage.getOrientationFromExif(fd);
                            pfd.close();
                        }
                        else {
                            path = holder.file.getAbsolutePath();
                            bmp = UtilImage.getBitmap(path, holder.width, holder.height);
                            if(!path.endsWith("png")) orientation = UtilImage.getOrientationFromExif(path);
                        }

                        // A non-zero EXIF orientation replaces the decoded bitmap with a rotated
                        // copy.
                        if(orientation != 0) bmp = UtilImage.rotateBitmapFromExif(bmp, orientation);
                    }
                    else if(sourceType == SourceType.Mms && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        MmsAttachment a = holder.mmsAttachment;
                        if(a == null) {
                            DbMessage message = new DbMessage();
                            message.setId(id);
                            message.loadAttachments(PhotoBaseActivity.this, true);
                            if(!message.getAttachments().isEmpty())
                                a = (MmsAttachment) message.getAttachments().get(0);
                        }
                        if(a.getData() == null) a.loadData(PhotoBaseActivity.this);

                        if(a != null && a.getData() != null)
                            bmp = UtilImage.getBitmap(a.getData(), holder.width, holder.height);
                    }
                }
                catch (Throwable t) {
                    // Any failure is logged and yields a null bitmap, which onPostExecute reports
                    // with an error toast.
                    Log.e(TAG, "loadPhotoAsync: ", t);
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Set even when null, which clears the previous image; on failure the progress bar
                // stays visible.
                holder.image.setImageBitmap(bitmap);
                if(bitmap != null) {
                    if(holder.progress != null)
                        holder.progress.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                }
                else toast(R.string.gl_error_photo, true);
                // Called after both success and failure so subclasses can continue either way.
                onLoadPhotoFinished();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hook for subclasses, empty by default.
     */
    protected void onLoadPhotoFinished() { }

    /**
     * Called after a confirmed delete when reloading was requested; the default does nothing.
     */
    protected void reloadImages() { }

    protected void saveMmsToGalleryAsync(final MmsAttachment a) {
        if(taskSaveToGallery != null) return;

        taskSaveToGallery = new AsyncTask<Void,Void,Throwable>() {
            @Override
            protected Throwable doInBackground(Void... params) {
                return saveMmsToGallery(a);
            }

            @Override
            protected void onPostExecute(Throwable t) {
                super.onPostExecute(t);

                try {
                    if (t == null) toast(R.string.gl_action_success, false);
                    else toast(R.string.gl_error_photo, true);
                    updateControls();
                } finally {
                    // Cleared in finally so an exception from toast or updateControls cannot block
                    // later saves.
                    taskSaveToGallery = null;
                }
            }
        };
        taskSaveToGallery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the attachment into the phone gallery directory, then moves it to the SD card gallery
     * when both card flags are set; it returns the error instead of throwing so the background
     * task can report it.
     */
    private Throwable saveMmsToGallery(MmsAttachment a) {
        try {
            if (!a.isDataLoaded()) a.loadData(this);
            // With true the gallery path is used as a File; with false the result is moved into
            // only when it is a DocumentFile.
            File file = (File) UtilImage.createPathToDirGallery(this, true);
            String fileName = UtilImage.createFileNameMms(a);
            file = new File(file, fileName);
            UtilFile.writeToFile(file, a.getData());

            if (isSdCardOn && isSaveToSdCard) {
                Object obj = UtilImage.createPathToDirGallery(this, false);
                if (obj instanceof DocumentFile) {
                    DocumentFile dir = (DocumentFile) obj;
                    // A failed move leaves the file in the phone gallery and shows a toast, but
                    // the method still returns null, counting as success.
                    if (!UtilSdCard.moveFile(this, file.getAbsolutePath(), dir.getUri(), file.getName()))
                        toast(R.string.gl_error_write_sd_card, true);
                }
            }
        } catch(Throwable t) {
            Log.e(TAG, "saveMmsToGallery: ", t);
            return t;
        }
        return null;
    }

    @SuppressLint("NewApi")
    private void executeTask(AsyncTask<ViewHolder, Void, Bitmap> task, ViewHolder holder) {
        // Honeycomb and later run the task on the thread pool; older versions fall back to
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
        else task.execute(holder);
    }

    protected void showQuestionSaveMmsToGallery(final MmsAttachment a) {
        String message = getStringCustom(R.string.gl_question_save_to_gallery);
        showQuestion(message, new Result() {
            @Override
            public boolean onResult(int status, Object input) {
                // Only status 1 starts the save; any other answer just closes the question.
                if(status == 1) saveMmsToGalleryAsync(a);
                return true;
            }
        });
    }

    protected void showQuestionRemovePhoto(final Object obj, final boolean isReloadImages) {
        String message = getStringQuestionDelete(getStringCustom(R.string.gl_photo));
        showQuestion(message, new Result() {
            @Override
            public boolean onResult(int status, Object input) {
                if(status == 1) {
                    // Files are deleted through the utility by path and documents directly; any
                    // other object deletes nothing but still reaches the reload or finish step.
                    if (obj instanceof File) {
                        File file = (File) obj;
                        UtilFileAndroid.deleteFile(getApplicationContext(), file.getAbsolutePath());
                    } else if (obj instanceof DocumentFile)
                        ((DocumentFile) obj).delete();

                    if(isReloadImages) reloadImages();
                    else {
                        // Without reloading, the screen closes and reports RESULT_OK to its
                        // caller.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                return true;
            }
        });
    }

    private void initSettingsMms() {
        settings = SettingsMms.get(this);
        // Default APNs are initialized only before Lollipop and only when no MMSC is configured.
        if(TextUtils.isEmpty(settings.getMmsc()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            initApns();
    }

    private void initApns() {
        ApnUtils.initDefaultApns(this, new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                // After APN initialization the settings are loaded again with true, replacing the
                // earlier instance.
                settings = SettingsMms.get(PhotoBaseActivity.this, true);
            }
        });
    }

    public void sendMmsAsync(final String phoneNumber, final String message, final Object photo) {
        if(taskSendMms != null) return;

        // The task clears taskSendMms both on cancel and after completion, so a new send is
        // possible afterwards.
        taskSendMms = new AsyncTask<Void,Void,Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onSendMmsStarted();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return sendMms(phoneNumber, message, photo);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                taskSendMms = null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                try {
                    super.onPostExecute(success);
                    onSendMmsFinished(success);
                }
                finally {
                    // Cleared in finally so an exception in the finished hook cannot block future
                    // sends.
                    taskSendMms = null;
                }
            }
        };
        taskSendMms.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void onSendMmsStarted() { }

    protected void onSendMmsFinished(Boolean success) { }

    /**
     * Builds sending settings from the MMS settings with system sending enabled, and attaches the
     * photo decoded at a requested 1024 by 1024 when it is a File or DocumentFile. Any other photo
     * type sends the text alone, and any error returns false; sendMmsAsync calls this off the main
     * thread.
     */
    public boolean sendMms(String number, String message, Object photo) {
        try {
            Settings sendSettings = new Settings();
            sendSettings.setMmsc(settings.getMmsc());
            sendSettings.setProxy(settings.getMmsProxy());
            sendSettings.setPort(settings.getMmsPort());
            sendSettings.setUseSystemSending(true);

            Transaction sendTransaction = new Transaction(this, sendSettings);
            com.klinker.android.send_message.Message mmsMessage = new com.klinker.android.send_message.Message(message, number);
            Bitmap bitmap = null;
            if(photo instanceof File)
                bitmap = UtilImage.getBitmap(((File) photo).getAbsolutePath(), 1024, 1024);
            else if(photo instanceof DocumentFile) {
                ParcelFileDescriptor pfd = UtilSdCard.getFileDescriptor(this, (DocumentFile) photo);
                bitmap = UtilImage.getBitmap(pfd.getFileDescriptor(), 1024, 1024);
                // The descriptor is closed once the bitmap is decoded, since decoding has finished
                // reading it.
                pfd.close();
            }
            if(bitmap != null) mmsMessage.setImage(bitmap);

            sendTransaction.sendNewMessage(mmsMessage, 0L);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 191 is the request code runSavePhotoToSdCard passes to takeCardUriPermission; the grant
        // is processed here and the card flags are recomputed from it.
        switch (requestCode) {
            case TAKE_PHOTO_CODE:
                savePhotoToSdCard(resultCode);
                break;
            case 191:
                UtilSdCard.runPermissionSdCard(this, resultCode, data);
                refreshSdCard();
                break;
        }
    }

    private void savePhotoToSdCard(int resultCode) {
        // A cancelled or failed capture clears urlPhoto so no stale path is moved later.
        if (resultCode != RESULT_OK) {
            urlPhoto = null;
            return;
        }

        runSavePhotoToSdCard();
    }

    /**
     * Moves the captured photo only when isSaveToSdCard is set; otherwise it stays at urlPhoto.
     * Any error is logged and reported with a toast.
     */
    private void runSavePhotoToSdCard() {
        try {
            if (isSaveToSdCard) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Without a stored card permission the move is abandoned and permission is
                    // requested; the photo stays where the camera wrote it.
                    if (UtilSdCard.getUriPermission(this) == null) {
                        toast(R.string.gl_no_permissions, true);
                        UtilSdCard.takeCardUriPermission(PhotoBaseActivity.this, 191);
                        return;
                    }
                    DocumentFile directoryPhotos = UtilSdCard.getDocumentFilePictures(this);
                    // Creates a Pictures directory at the card root when none exists yet.
                    if(directoryPhotos == null)
                        directoryPhotos = UtilSdCard.getDocumentFileRoot(this).createDirectory(Environment.DIRECTORY_PICTURES);
                    UtilSdCard.moveFile(this, urlPhoto, directoryPhotos.getUri(), fileNamePhoto);
                } else {
                    String path = UtilImage.getDirPublicPictures(this, true).getAbsolutePath();
                    File dir = new File(path);
                    // Guarantees one separator before the name, e.g. ".../Pictures" plus "IMG.jpg"
                    // becomes ".../Pictures/IMG.jpg".
                    if (!path.endsWith(File.separator))
                        path += File.separator;
                    if (!dir.exists())
                        dir.mkdirs();
                    path += fileNamePhoto;
                    UtilFileAndroid.moveFile(urlPhoto, path);
                }
            }
        } catch (Throwable t) {
            Log.e(getClass().getSimpleName(), "onActivityResult: ", t);
            toast(getStringCustom(R.string.gl_error_write_sd_card), true);
        }
    }

    /**
     * Per-item view state read by loadPhotoAsync; width and height are the requested decode size,
     * and which source field applies depends on sourceType.
     */
    public static class ViewHolder {
        ImageView image;
        ProgressBar progress;
        File file;
        DocumentFile documentFile;
        MmsAttachment mmsAttachment;
        int width, height;
        int position;
    }
}
