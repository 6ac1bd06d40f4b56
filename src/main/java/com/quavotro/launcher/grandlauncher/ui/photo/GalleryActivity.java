/*
 * Shows images as a paged grid of up to four thumbnails or as one image per page, with a
 * full-screen view, taken from disk, from the attachments of an incoming MMS, or from one image
 * shared with the app. onCreate binds the views, loadFromIntent picks the source type and list,
 * and reloadImages sizes the pages and picks the preview mode. Paging moves through
 * calculatePages, setImages and updateControls, which share indexPage, indexImage, maxPagesCount
 * and maxImagesOnPage. The options button and long clicks lead to send, delete or save actions,
 * and sending goes through a contact pick whose result arrives in onActivityResult.
 */
package com.quavotro.launcher.grandlauncher.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.quavotro.grandsms.R;
import com.quavotro.launcher.grandlauncher.BaseActivity;
import com.quavotro.launcher.grandlauncher.Result;
import com.quavotro.launcher.grandlauncher.mms.MmsAttachment;
import com.quavotro.launcher.grandlauncher.ui.MyButton;
import com.quavotro.lib.utils.android.UtilFileAndroid;
import com.quavotro.lib.utils.android.UtilImage;
import com.quavotro.lib.utils.android.UtilNetworkAndroid;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery activity class to show list of image files in internal storage or external storage or
 * list of attached images to incoming mms.
 */
public class GalleryActivity extends PhotoBaseActivity {
  /**
   * Multi shows up to four thumbnails on each page, and Single shows one image on each page in the
   * slot of the first thumbnail.
   */
  private enum PreviewMode {
    Multi, Single;
  }

  private static final String TAG = GalleryActivity.class.getSimpleName();

  protected static final int REQUEST_CODE_PHOTO = 693260;

  private static final int DEFAULT_MAX_IMAGES_ON_PAGE = 4;

  /**
   * Kept in step with maxImagesOnPage by setPreviewMode, which sets four for Multi and one for
   * Single.
   */
  private PreviewMode previewMode = PreviewMode.Single;

  private TableLayout tlPhotos, tlButtons;
  private TableRow trBackNext, trPhoto2;
  private FrameLayout flPhoto2;
  private ImageView ivPhoto1, ivPhoto2, ivPhoto3, ivPhoto4, ivPhotoSingle;
  private TextView tvHeader;
  private ProgressBar pb1, pb2, pb3, pb4, pbPhotoSingle;
  private MyButton btnBack, btnNext, btnCancel, btnOptions;

  private int indexPage; // Page number
  /**
   * Index in list of the first image on the current page, set by setImages as indexPage times
   * maxImagesOnPage.
   */
  private int indexImage; // Index of image in list
  private int maxPagesCount; // Total pages count
  private int maxImagesOnPage = DEFAULT_MAX_IMAGES_ON_PAGE;

  /**
   * Cleared while the full-screen view is open and set again when it closes, so a tap on the
   * single preview opens full screen only once.
   */
  private boolean canShowFullScreen = true;

  // File object kept while the password for the options dialog is entered
  private Object fileObjPassword;
  // File object whose options chose Send; the picked contact gets it
  private Object fileObjSend;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_gallery);

    tvHeader = (TextView) findViewById(R.id.tvHeader);

    tlPhotos = (TableLayout) findViewById(R.id.tlPhotos);
    trPhoto2 = (TableRow) findViewById(R.id.trPhoto2);
    flPhoto2 = (FrameLayout) findViewById(R.id.flPhoto2);

    ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
    ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
    ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);
    ivPhoto4 = (ImageView) findViewById(R.id.ivPhoto4);
    ivPhotoSingle = (ImageView) findViewById(R.id.ivPhotoSingle);

    setOnClickListener(ivPhotoSingle);

    pb1 = (ProgressBar) findViewById(R.id.pbPhoto1);
    pb2 = (ProgressBar) findViewById(R.id.pbPhoto2);
    pb3 = (ProgressBar) findViewById(R.id.pbPhoto3);
    pb4 = (ProgressBar) findViewById(R.id.pbPhoto4);
    pbPhotoSingle = (ProgressBar) findViewById(R.id.pbPhotoSingle);

    tlButtons = (TableLayout) findViewById(R.id.tlButtons);
    trBackNext = (TableRow) findViewById(R.id.trBackNext);

    btnBack = (MyButton) findViewById(R.id.btnBack);
    btnNext = (MyButton) findViewById(R.id.btnNext);
    btnCancel = (MyButton) findViewById(R.id.btnCancel);
    btnOptions = (MyButton) findViewById(R.id.btnOptions);

    setOnClickListener(btnBack);
    setOnClickListener(btnNext);
    setOnClickListener(btnCancel);
    setOnClickListener(btnOptions);

    // The list and source type must be loaded before reloadImages, which pages through them.
    loadFromIntent(getIntent());
    reloadImages();
  }

  @Override
  protected void onResume() {
    super.onResume();
    updateControls();

    // Each thumbnail gets its own drawable from its own call instead of sharing one instance.
    if (pref.hasColorsForButton()) {
      Drawable d = getMyButtonBackground(R.drawable.my_background_photo);
      ivPhoto1.setBackground(d);

      d = getMyButtonBackground(R.drawable.my_background_photo);
      ivPhoto2.setBackground(d);

      d = getMyButtonBackground(R.drawable.my_background_photo);
      ivPhoto3.setBackground(d);

      d = getMyButtonBackground(R.drawable.my_background_photo);
      ivPhoto4.setBackground(d);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void updateControls() {
    super.updateControls();
    if (previewMode == PreviewMode.Multi) {
      btnOptions.setVisibility(View.GONE);
    }
    else if (sourceType == SourceType.Mms) {
      // In Single mode indexImage is the shown attachment, and the inherited id field is set to
      // its id.
      MmsAttachment ma = (MmsAttachment) list.get(indexImage);
      id = ma.getId();

      boolean existsMms = UtilImage.isMmsExistsInGallery(this, ma);
      btnOptions.setVisibility(existsMms ? View.GONE : View.VISIBLE);
      if (!existsMms) {
        btnOptions.setText(getStringCustom(R.string.gl_save));
      }
    }
    else if (sourceType == SourceType.FilesFromDisk) {
      btnOptions.setText(getStringCustom(R.string.gl_options));
      // An empty gallery has no photo for the options to act on.
      btnOptions.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }
    else if (sourceType == SourceType.FileFromIntent) {
      btnOptions.setText(getStringCustom(R.string.gl_send));
      btnOptions.setVisibility(View.VISIBLE);
    }

    updateButtonNext();

    // The back and next row is hidden only when everything fits on one page.
    trBackNext.setVisibility(maxPagesCount != 1 ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an Activity. The
   * activity gets the same ACTION_SEND path as an image shared from another app.
   */
  public static void sendMmsByIntent(Context activity, String filePath) {
    Intent intent = new Intent(activity, GalleryActivity.class);
    intent.setAction(Intent.ACTION_SEND);
    intent.setType("image/jpg");
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  /**
   * Set image list and options from Intent object
   * 
   * @param intent
   *          Intent object coming to Gallery Activity
   */
  private void loadFromIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      // A shared image is read through its stream URI and copied into a temporary jpg file, which
      // becomes a list of one File.
      if (Intent.ACTION_SEND.equals(action)) {
        // handle stream sending intent
        String type = intent.getType();
        if (!TextUtils.isEmpty(type) && type.startsWith("image/")) {
          sourceType = SourceType.FileFromIntent;
          String filePath = UtilFileAndroid.getPathFromInputStreamUri(this, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM), "tempPicture", "jpg");

          ArrayList<Object> l = new ArrayList<>();
          l.add(new File(filePath));
          list = l;
        }
      }
      else {
        if (intent.hasExtra("com.quavotro.intent.extra.type")) {
          // The extra holds the name of a SourceType constant, and valueOf throws
          // IllegalArgumentException for any other name.
          sourceType = SourceType.valueOf(intent.getStringExtra("com.quavotro.intent.extra.type"));
        }
        if (sourceType == SourceType.Mms) {
          Bundle b = intent.getExtras();
          list = (ArrayList<Object>) b.getSerializable("com.quavotro.launcher.grandlauncher.extra.list");
        }
      }
    }
  }

  private boolean isMmsExistsInGallery() {
    return UtilImage.isMmsExistsInGallery(this, (MmsAttachment) list.get(indexImage));
  }

  @Override
  public boolean onImageViewClick(ImageView iv) {
    if (iv.getId() == ivPhotoSingle.getId()) {
      if (tlButtons.getVisibility() == View.GONE) {
        // A single MMS image already in the gallery opened straight into full screen, so closing
        // full screen closes the activity.
        if (sourceType == SourceType.Mms && tlButtons.getVisibility() == View.GONE && isMmsExistsInGallery()
            && list.size() == 1) {
          // Exit for MMS that exists in Gallery
          finish();
          return true;
        }

        // Full screen is exited, and canShowFullScreen is set again so the next tap on the preview
        // can reopen it.
        setFullScreen(false);
        canShowFullScreen = true;
      }

      return true;
    }

    return false;
  }

  public void setPreviewMode(PreviewMode mode) {
    previewMode = mode;
    if (previewMode == PreviewMode.Single) {
      // With one image on each page the second row is hidden, and the page count becomes the list
      // size.
      maxImagesOnPage = 1;
      trPhoto2.setVisibility(View.GONE);
      pb2.setVisibility(View.GONE);
      ivPhoto2.setVisibility(View.GONE);
      flPhoto2.setVisibility(View.GONE);
    }
    else {
      // Multi
      maxImagesOnPage = DEFAULT_MAX_IMAGES_ON_PAGE;
      pb2.setVisibility(View.VISIBLE);
      ivPhoto2.setVisibility(View.VISIBLE);
      flPhoto2.setVisibility(View.VISIBLE);
      trPhoto2.setVisibility(View.VISIBLE);
    }

    calculatePages();
  }

  /**
   * Full screen hides the grid, buttons and header and frees the sensor to turn the screen.
   * Leaving it locks the screen to portrait and recycles the bitmap of the single view.
   */
  private void setFullScreen(boolean fullScreen) {
    tlPhotos.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    tlButtons.setVisibility(fullScreen ? View.GONE : View.VISIBLE);

    ivPhotoSingle.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
    tvHeader.setVisibility(!fullScreen ? View.VISIBLE : View.GONE);

    setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    if (!fullScreen) {
      UtilImage.recycle(ivPhotoSingle);
    }
  }

  @Override
  protected void reloadImages() {
    // Only disk galleries are read again, while MMS and shared lists stay as loaded from the
    // intent.
    if (sourceType == SourceType.FilesFromDisk) {
      loadImagesFromDisk();
    }

    // The page count is taken with the page size in use at the moment. With the first size of
    // four, 3 images give one page and open in Single mode as three pages of one image, while 9
    // images give three pages and open as a Multi grid.
    calculatePages();
    if (list.size() == 1 || maxPagesCount < 2) {
      setPreviewMode(PreviewMode.Single);
    }
    else {
      setPreviewMode(PreviewMode.Multi);
    }
    refreshList();

    // A lone MMS attachment already saved to the gallery goes straight to full screen.
    if (sourceType == SourceType.Mms && previewMode == PreviewMode.Single) {
      MmsAttachment ma = (MmsAttachment) list.get(indexImage);
      if (UtilImage.isMmsExistsInGallery(this, ma) && list.size() == 1) {
        setFullScreen(true);
        loadPhotoAsync(ma);
      }
    }
  }

  private void refreshList() {
    calculatePages();
    updateButtonNext();
    setImages();
  }

  /**
   * The page count is the list size divided by the page size and rounded up, never below one. For
   * example, 10 images at 4 a page give 10/4 = 2, plus one for the remainder, which makes 3. An
   * empty list still gives one page. indexPage is then held in range.
   */
  private void calculatePages() {
    maxPagesCount = list.size() / maxImagesOnPage;

    if (maxPagesCount == 0) {
      maxPagesCount = 1;
    }

    if (list.size() > maxImagesOnPage) {
      if (list.size() % maxImagesOnPage != 0) {
        maxPagesCount++;
      }
    }

    indexPage = Math.min(indexPage, maxPagesCount - 1);
    indexPage = Math.max(0, indexPage);
  }

  private void updateButtonNext() {
    // Next is shown only when there are several pages and the current one is not the last.
    boolean enableNext = maxPagesCount > 1;
    if (indexPage >= maxPagesCount - 1) {
      enableNext = false;
    }

    btnNext.setVisibility(enableNext ? View.VISIBLE : View.INVISIBLE);
  }

  private void setImages() {
    // Set first image index
    indexImage = indexPage * maxImagesOnPage;

    // Set images visibility based on current page
    int count = maxImagesOnPage;
    // The last page shows only the remainder. For example, 10 images at 4 a page leave 10 % 4 = 2
    // on page 3.
    if (indexPage + 1 == maxPagesCount) {
      // Last page
      if (list.size() % maxImagesOnPage != 0) {
        count = list.size() % maxImagesOnPage;
      }
    }

    count = Math.min(count, list.size());  // Never more than the list holds

    // Images to load stay hidden behind their progress bars, unused slots keep their space
    for (int i = 0; i < maxImagesOnPage; i++) {
      // A slot that gets an image stays GONE, with its progress bar shown, until loadPhotoAsync
      // fills it. A spare slot on a short last page is INVISIBLE so the grid keeps its shape. An
      // empty list hides every slot and bar.
      getImageView(i).setVisibility(i < count || list.isEmpty() ? View.GONE : View.INVISIBLE);
      getProgressBar(i).setVisibility(i < count && !list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    if (list.isEmpty()) {
      return;
    }

    // Bitmaps of the last page are recycled before new loads start on the same views.
    recycleImages();

    Object file = null;
    for (int i = 0; i < count; i++) {
      // Set image on imageview
      int index = indexImage + i;

      ImageView imageView = getImageView(i);

      file = list.get(index);
      setImageViewListener(i, imageView, getProgressBar(i), file);

      int pageNumber = indexPage + 1;
      StringBuffer sb = new StringBuffer();
      if (sourceType == SourceType.FilesFromDisk) {
        sb.append(getStringCustom(R.string.gl_gallery));
      }
      else if (sourceType == SourceType.Mms || sourceType == SourceType.FileFromIntent) {
        sb.append(getStringCustom(R.string.gl_photo));
      }
      if (maxPagesCount > 1) {
        // The page part is added only for several pages, for example "3/5", and the same text is
        // set on each pass of the loop.
        sb.append(" ").append(pageNumber).append("/").append(maxPagesCount);
      }

      // Set header text
      tvHeader.setText(sb.toString());
    }

    // setImages shows Next for any list of several pages. setNextImages and updateButtonNext hide
    // it on the last page.
    boolean showBack = maxPagesCount > 1;
    if (showBack) {
      btnBack.setVisibility(indexPage == 0 ? View.INVISIBLE : View.VISIBLE);
      btnNext.setVisibility(View.VISIBLE);
    }
    else {
      // Single page
      btnBack.setVisibility(View.INVISIBLE);
      btnNext.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Moves ahead one page if there is one, then updates the buttons and header through
   * updateControls.
   */
  private void setNextImages() {
    if (indexPage < maxPagesCount - 1) {
      indexPage++;
      setImages();
      btnBack.setVisibility(View.VISIBLE);
    }
    if (indexPage == maxPagesCount - 1) {
      btnNext.setVisibility(View.INVISIBLE);
    }

    updateControls();
  }

  private void setPrevImages() {
    if (indexPage > 0) {
      indexPage--;
      setImages();
      btnNext.setVisibility(View.VISIBLE);
    }
    if (indexPage == 0) {
      btnBack.setVisibility(View.INVISIBLE);
      btnNext.setVisibility(View.VISIBLE);
    }

    updateControls();
  }

  /**
   * Maps slot 0 to 3 to its thumbnail view, and any other index gives null, so callers stay below
   * maxImagesOnPage.
   */
  private ImageView getImageView(int index) {
    switch (index) {
    case 0:
      return ivPhoto1;

    case 1:
      return ivPhoto2;

    case 2:
      return ivPhoto3;

    case 3:
      return ivPhoto4;

    default:
      return null;
    }
  }

  private ProgressBar getProgressBar(int index) {
    switch (index) {
    case 0:
      return pb1;

    case 1:
      return pb2;

    case 2:
      return pb3;

    case 3:
      return pb4;

    default:
      return null;
    }
  }

  @Override
  public boolean onButtonClick(android.widget.Button button) {
    super.onButtonClick(button);

    switch (button.getId()) {
    // The action follows the source: a shared image is sent, a disk image opens the options list,
    // and an MMS attachment asks whether to save it to the gallery.
    case R.id.btnOptions:
      if (sourceType == SourceType.FileFromIntent) {
        runSendMms();
      }
      else if (sourceType == SourceType.FilesFromDisk) {
        showOptionsPhoto(list.get(indexImage), false);
      }
      else if (sourceType == SourceType.Mms) {
        MmsAttachment ma = (MmsAttachment) list.get(indexImage);
        showQuestionSaveMmsToGallery(ma);
      }
      break;

    case R.id.btnCancel:
      // Close Gallery
      if (list.size() > 1) {
        // In Single mode each page is one image, so more than four pages means more than four
        // images. Cancel then goes back to the grid instead of closing.
        if (previewMode == PreviewMode.Single && sourceType == SourceType.FilesFromDisk && maxPagesCount > 4) {
          showListMulti();
          break;
        }
      }

      recycleImages();
      finish();
      break;

    case R.id.btnBack:
      setPrevImages();
      break;

    case R.id.btnNext:
      setNextImages();
      break;

    }

    return true;
  }

  @Override
  public boolean onButtonLongClick(Button button) {
    return super.onButtonLongClick(button);
  }

  private void showOptionsPhoto(final Object fileObj, final boolean checkPassword) {
    // The file is kept in fileObjPassword while the password screen is open, and onPasswordCorrect
    // calls this method again with checkPassword true.
    if (canShowPassword(checkPassword)) {
      fileObjPassword = fileObj;
      startActivityPassword(BaseActivity.TypeResult.EnterPasswordOptionsPhoto);
    }
    else {
      final ArrayList<String> items = new ArrayList<String>();
      // Send is offered only on KitKat and later, so the list positions move, and the choice is
      // matched by its label rather than by its index.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        items.add(getStringCustom(R.string.gl_send));
      }
      items.add(getStringCustom(R.string.gl_delete));
      items.add(getStringCustom(R.string.gl_cancel));

      String title = getTitleForOptions(getStringCustom(R.string.gl_photo));

      showList(title, items, new Result() {
        @Override
        public boolean onResult(int indexItem, Object object) {
          // The chosen position arrives as an Integer in object and indexes the list of labels
          // built above.
          int index = (Integer) object;
          String item = items.get(index);
          if (item.equals(getStringCustom(R.string.gl_delete))) {
            showQuestionRemovePhoto(fileObj, list.size() > 1);
          }
          else if (item.equals(getStringCustom(R.string.gl_send))) {
            fileObjSend = fileObj;
            // The file is kept in fileObjSend for onActivityResult, because the contact picker
            // answers later.
            return runSendMms();
          }
          return true;
        }
      });
    }
  }

  /**
   * Sending needs an active trial, a mobile data connection and this app as the default SMS app.
   * When it is not the default, the default-apps settings screen opens. Returns true only when the
   * contact picker was started.
   */
  private boolean runSendMms() {
    if (isTrialExpired()) {
      showDialogTrial(this, true);
      return false;
    }
    else if (!UtilNetworkAndroid.isMobileConnected(this)) {
      showDialogInfoSendMms();
      return false;
    }
    else if (!UtilSystemAndroid.isDefaultSmsApp(this, getPackageName())) {
      toast(R.string.gl_change_default_sms_app, true);
      final int REQUEST_CODE_SETTINGS = 154;
      UtilSystemAndroid.showSettingsDefaultApps(this, REQUEST_CODE_SETTINGS);
    }
    else {
      startActivityContactsForResult(BaseActivity.TypeResult.NewMms, null, null);
      return true;
    }
    return false;
  }

  @Override
  protected void onPasswordCorrect(int typeResultValue) {
    super.onPasswordCorrect(typeResultValue);
    if (typeResultValue == BaseActivity.TypeResult.EnterPasswordOptionsPhoto.getValue()) {
      showOptionsPhoto(fileObjPassword, true);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);

    // Contact picked: send the image whose options chose Send (else the current image) as MMS to
    // its number
    if ((requestCode == BaseActivity.TypeResult.NewMms.getValue() || requestCode == 7438) && resultCode == RESULT_OK) {
      String destAddress = result.getStringExtra(EXTRA_PHONE_NUMBER);
      // fileObjSend is set by the options list, and without it the image at indexImage is sent.
      sendMmsAsync(destAddress, "", fileObjSend != null ? fileObjSend : list.get(indexImage));
    }
  }

  @Override
  protected void onSendMmsStarted() {
    super.onSendMmsStarted();
    // The wait dialog stays up from start to finish of the send, and onSendMmsFinished hides it
    // before showing a toast for the result.
    showPleaseWait();
  }

  @Override
  protected void onSendMmsFinished(Boolean success) {
    super.onSendMmsFinished(success);
    hidePleaseWait();
    if (success) {
      toast(R.string.gl_action_success, false);
    }
    else {
      toast(R.string.gl_action_failed, true);
    }
  }

  /**
   * Loads the image into the given view and sets its click and long click handlers.
   */
  private void setImageViewListener(final int position, final ImageView iv, final ProgressBar pb, final Object data) {
    final ViewHolder vh = new ViewHolder();
    if (data instanceof File) {
      vh.file = (File) data;
    }
    else if (data instanceof DocumentFile) {
      vh.documentFile = (DocumentFile) data;
    }
    else if (data instanceof MmsAttachment) {
      vh.mmsAttachment = (MmsAttachment) data;
    }
    vh.image = iv;
    vh.progress = pb;

    // The square target size comes from the shorter screen side. On a 1080 by 1920 screen a Multi
    // thumbnail gets 540 and a Single preview gets 1080.
    final int w = Math.min(screenWidthPx, screenHeightPx);
    
    vh.width = previewMode != PreviewMode.Single ? w / 2 : w;
    vh.height = vh.width;

    loadPhotoAsync(vh);

    iv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vibrateClick();

        // A thumbnail tap turns to one image a page. With a page size of one the page index is the
        // image index, so indexImage plus the slot position opens that image. refreshList then
        // works out the pages and clamps the index.
        if (previewMode == PreviewMode.Multi) {
          // Show single preview
          canShowFullScreen = true;
          setPreviewMode(PreviewMode.Single);
          indexPage = indexImage + position;
          refreshList();
        }
        else if (previewMode == PreviewMode.Single && canShowFullScreen) {
          // Show full screen
          canShowFullScreen = false;
          setFullScreen(true);
          loadPhotoAsync(data);
        }

      }
    });

    iv.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Long press gives options only for disk or shared files. MMS attachments have none.
        if (sourceType == SourceType.FilesFromDisk || sourceType == SourceType.FileFromIntent) {
          Object fileObj = getFileFromHolder(vh);
          showOptionsPhoto(fileObj, false);
        }
        return true;
      }
    });
  }

  /**
   * Returns the File if set, otherwise the DocumentFile. An MMS-only holder gives null.
   */
  private Object getFileFromHolder(ViewHolder vh) {
    Object fileObj = null;
    if (vh.file != null) {
      fileObj = vh.file;
    }
    else {
      fileObj = vh.documentFile;
    }
    return fileObj;
  }

  /**
   * Load photo asynchronously into the full screen view
   * 
   * @param data
   */
  private void loadPhotoAsync(final Object data) {
    // The full-screen target is a square of the screen height, so the larger side fits after the
    // screen turns.
    ViewHolder vh = new ViewHolder();
    if (data instanceof File) {
      vh.file = (File) data;
    }
    else if (data instanceof DocumentFile) {
      vh.documentFile = (DocumentFile) data;
    }
    else if (data instanceof MmsAttachment) {
      vh.mmsAttachment = (MmsAttachment) data;
      id = vh.mmsAttachment.getId();
    }
    vh.image = ivPhotoSingle;
    vh.width = screenHeightPx;
    vh.height = screenHeightPx;
    vh.progress = pbPhotoSingle;

    loadPhotoAsync(vh);
  }

  private void showListMulti() {
    setPreviewMode(PreviewMode.Multi);
    // After the switch back to four a page, the grid page holds the current image. Image 9 is on
    // page 9/4 = 2.
    indexPage = indexImage / maxImagesOnPage;
    refreshList();
  }

  @Override
  protected void onLoadPhotoFinished() {
    // updateControls changes views, so it is posted to the UI thread whatever thread reports the
    // load as done.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateControls();
      }
    });
  }

  @Override
  public void finish() {
    // Bitmaps are recycled both on finish and on destroy, so they are freed whichever way the
    // activity ends.
    recycleImages();
    super.finish();
  }

  @Override
  protected void onDestroy() {
    recycleImages();
    super.onDestroy();
  }

  private void recycleImages() {
    UtilImage.recycle(ivPhoto1);
    UtilImage.recycle(ivPhoto2);
    UtilImage.recycle(ivPhoto3);
    UtilImage.recycle(ivPhoto4);
    UtilImage.recycle(ivPhotoSingle);
  }
}
