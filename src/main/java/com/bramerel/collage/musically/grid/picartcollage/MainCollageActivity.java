/*
 * Runs the home screen: each button opens the collage gallery, the saved collections, the
 * image-source selector or the store, most of them through an interstitial ad callback. On first
 * launch a non-cancelable privacy dialog is shown until a marker directory is created by accepting
 * it. Opening fragments or pickers first checks storage permission on API 23+, using request codes
 * that encode the caller's flags. Gallery (102) and camera (54) results become a file path, are
 * size-checked and then open an editor activity chosen by the static frameMode flag. Back presses
 * close the selector, go to a visible fragment, or need a second press within 2 seconds to finish.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.collage.DisplayUtils;
import com.bramerel.collage.musically.grid.collage.FragmentHelper;
import com.bramerel.collage.musically.grid.crop.ImageSizeUtils;
import com.bramerel.collage.musically.grid.catalog.StickerCatalog;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.util.BitmapUtils;
import com.bramerel.collage.musically.grid.helper.ImageLoader;
import com.bramerel.collage.musically.grid.helper.ImageSourceSelector;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import java.io.File;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class MainCollageActivity extends AppCompatActivity
{
    /**
     * Last fragment returned by showCollageFragment, kept so its flags can be set.
     */
    private GalleryFragment collageFragment;
    /**
     * Loads the chosen image; its listener starts the editor once loading completes.
     */
    public ImageLoader galleryHelper;
    /**
     * Created on first use by handleSelection or onBackPressed.
     */
    ImageSourceSelector selector;

    /**
     * One interstitial, loaded in onCreate, shared by every button and handed to the fragments.
     */
    private InterstitialAd interstitialAd;

    /**
     * Static, so it outlives this instance; startSquareArtActivity reads it to choose the editor
     * class.
     */
    private static boolean frameMode = false;
    /**
     * Looked up lazily in onBackPressed; handleSelection looks up the container itself while this
     * is null.
     */
    View selectImageContainer;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);

        // Loads at creation so an ad can be ready by the first tap.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);

        adView = findViewById(R.id.adv_home);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Provide font for title text
        TextView title = findViewById(R.id.txt_fragment_main_title);
        DisplayUtils.applyTitleFont(this, title);

        // Plain layout mode: no shape, no template, no bottom bar, which maps to permission code
        // 112.
        findViewById(R.id.btn_grids).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                BitmapUtils.InterstitialCallback callback = new BitmapUtils.InterstitialCallback()
                {
                    @Override
                    public void onComplete()
                    {
                        showCollageFragment(false, false, false);
                    }
                };
                // The fragment opens in the callback given to showInterstitial together with
                // the interstitial, not straight from the click.
                BitmapUtils.showInterstitial(callback, interstitialAd,
                        MainCollageActivity.this, "MainCollageActivity_LayoutButton");

            }
        });

        // Shows the image-source selector instead of a fragment; with frameMode false the chosen
        // image opens SquareArtActivity.
        findViewById(R.id.btn_templates)
                .setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(final View view)
                    {
                        BitmapUtils.InterstitialCallback callback = new BitmapUtils.InterstitialCallback()
                        {
                            @Override
                            public void onComplete()
                            {
                                int id = view.getId();
                                handleSelection(selectImageContainer,
                                        view, id, ImageSourceSelector.ACTION_SHOW);
                            }
                        };
                        BitmapUtils.showInterstitial(callback, interstitialAd,
                                MainCollageActivity.this, "MainCollageActivity_SquareButton");
                        // Set after showInterstitial returns; it is read only when a picked image
                        // later reaches startSquareArtActivity.
                        frameMode = false;
                    }
                });

        // Shape mode with a bottom bar, which maps to permission code 114.
        findViewById(R.id.btn_shapes).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        BitmapUtils.InterstitialCallback callback = new BitmapUtils.InterstitialCallback()
                        {
                            @Override
                            public void onComplete()
                            {
                                showCollageFragment(true, false, true);
                            }
                        };
                        BitmapUtils.showInterstitial(callback, interstitialAd,
                                MainCollageActivity.this, "MainCollageActivity_ShapeButton");
                    }
                });

        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPlayStore();

            }
        });

        findViewById(R.id.btn_mycollages).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Flags (true, false) give permission code 114.
                showGalleryFragment(true, false);

            }
        });

        // Same action as the grids button, with its own interstitial label.
        View btn_create = findViewById(R.id.btn_create);
        btn_create.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                BitmapUtils.InterstitialCallback callback = new BitmapUtils.InterstitialCallback()
                {
                    @Override
                    public void onComplete()
                    {
                        showCollageFragment(false, false, false);
                    }
                };
                BitmapUtils.showInterstitial(callback, interstitialAd,
                        MainCollageActivity.this, "MainCollageActivity_LayoutCircleButton");
            }
        });


        // A null result means no frames button, so no handler is attached.
        View btnFrames = StickerCatalog.setupFrameButton(this);
        if (btnFrames != null)
            btnFrames.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    BitmapUtils.InterstitialCallback callback = new BitmapUtils.InterstitialCallback()
                    {
                        @Override
                        public void onComplete()
                        {
                            int id = view.getId();
                            handleSelection(selectImageContainer,
                                    view, id, ImageSourceSelector.ACTION_SHOW);
                        }
                    };
                    BitmapUtils.showInterstitial(callback, interstitialAd,
                            MainCollageActivity.this, "MainCollageActivity_FrameButton");
                    // Makes the editor class come from StickerCatalog once an image is picked.
                    frameMode = true;
                }
            });

        // Ready before any picker result arrives; onActivityResult recreates it if it is null.
        initGalleryHelper();

        // Shows the privacy dialog on each launch until the marker exists.
        if (!isThereDir()) {
            ShowDialog();
        }

    }
    /**
     * The directory's existence records that the privacy terms were accepted.
     */
    public boolean isThereDir() {


        String  mPath = this.getFilesDir().getAbsolutePath() + File.separator + "privacyPolicy";

        File projDir = new File(mPath);
        return projDir.exists();
    }
    /**
     * Creates the marker directory and returns true only if it already existed.
     */
    public boolean makeDir() {

        String  mPath = this.getFilesDir().getAbsolutePath() + File.separator + "privacyPolicy";

        File projDir = new File(mPath);
        boolean ifExsist;
        if (!projDir.exists()) {
            projDir.mkdirs();
            ifExsist = false;
        }else{
            ifExsist = true;
        }
        return ifExsist;
    }

    public void  ShowDialog(){
        final Dialog dialog= new Dialog(this);
        dialog.setTitle("Welcome to our software");

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_loading);

        // Back and outside touches cannot close it; only the accept button does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.show();
        TextView textView = dialog.findViewById(R.id.textView3);

        // The anchor becomes clickable through the LinkMovementMethod set below.
        textView.setText(Html.fromHtml(
                "<a href=\"https://policy.example/privacy\">Privacy Policy and Terms</a> "));

        textView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.acceptbtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Writes the marker before closing so isThereDir is true on later launches.
                makeDir();
                dialog.cancel();
            }
        });


    }

    /**
     * Opens the editor once the selected image has been loaded
     */
    class ProcessImageListener implements ImageLoader.ImageLoadListener
    {
        @Override
        public void onImageLoaded()
        {
            processSelectedImage();
        }
    }

    /**
     * Opens the editor only when a size can be read from the selected file.
     */
    private void processSelectedImage()
    {
        Point imgSize = ImageSizeUtils.getImageSize(new File(
                galleryHelper.selectedImagePath), DisplayUtils.getMaxImageSize(this, 1, 1500.0f));
        if (imgSize != null)
        {
            startSquareArtActivity();
        }
    }

    /**
     * Fixed file that is overwritten on each capture; the same Uri is given to the camera and read
     * back in onActivityResult, so both must agree.
     */
    private Uri getCameraImageUri()
    {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
    }

    /**
     * Finds the container when none is passed, creates the selector on first use, then forwards a
     * click (ACTION_CLICK) or shows the selector (ACTION_SHOW).
     */
    void handleSelection(View container, View view, int buttonId, int type)
    {
        if (container == null)
            container = findViewById(R.id.select_image_container);

        if (selector == null)
            initSelector();

        if (selector != null)
        {

            if (type == ImageSourceSelector.ACTION_CLICK)
                selector.onButtonClick(container, view, buttonId);

            if (type == ImageSourceSelector.ACTION_SHOW)
                selector.show(container);

        }

    }

    /**
     * Brings the fragment container to front and shows the gallery fragment
     */
    public void showGalleryFragment(boolean my_collages, boolean myCollags2)
    {
        // Packs both flags into the request code: neither 112, first only 114, second only 115,
        // both 116.
        int permissionFlag = 112;
        if (my_collages && !myCollags2)
            permissionFlag = 114;
        if (!my_collages && myCollags2)
            permissionFlag = 115;
        if (my_collages && myCollags2)
            permissionFlag = 116;
        // Runtime permission is checked only on API 23 and later; without it the method returns
        // without showing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!checkStoragePermission(permissionFlag))
                return;

        // Raises the container so the fragment draws above the home buttons.
        View container = findViewById(getFragmentContainerId());
        container.bringToFront();
        FragmentHelper.showCollection(this, getFragmentContainerId(), interstitialAd, true);


    }

    public void showCollageFragment(boolean isShape, boolean loadTemplate, boolean isBottomBar)
    {
        // Same packing as showGalleryFragment, e.g. (true, false, true) gives 114.
        int permissionFlag = 112;
        if (isShape && !loadTemplate)
            permissionFlag = 114;
        if (!isShape && loadTemplate)
            permissionFlag = 115;
        if (isShape && loadTemplate)
            permissionFlag = 116;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!checkStoragePermission(permissionFlag))
                return;

        View container = findViewById(getFragmentContainerId());
        container.bringToFront();
        collageFragment = FragmentHelper.showGallery(this,
                getFragmentContainerId(), interstitialAd, true);

        collageFragment.setIsShape(isShape);
        collageFragment.setLoadTemplate(loadTemplate);
        collageFragment.setBottomBar(isBottomBar);
        // Template mode leaves the fragment's mode as it was.
        if (!loadTemplate)
            collageFragment.setMode(GalleryFragment.DEFAULT_MODE);
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it starts a rationale
     * dialog or a request, both under the given code, and returns false.
     */
    public boolean checkStoragePermission(int permissionFlag)
    {
        int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // If we should give explanation of requested permissions
            // Show an explanation to the user asynchronously. After the
            // user sees the explanation, try again to request the permission.

            showPermissionRationale(permissionFlag);
            return false;
        }

        // Send permission request
        ActivityCompat.requestPermissions(this,
                new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionFlag);
        return false;
    }

    /**
     * Cannot be dismissed; Ok repeats the request with the same code.
     */
    public void showPermissionRationale(final int requestCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false).setTitle(R.string.permission_education_title)
                .setMessage(R.string.permission_education_message).setPositiveButton("Ok",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // After the user sees the explanation, try again to
                        // request the permission.
                        ActivityCompat.requestPermissions(MainCollageActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);
                    }

                }).show();
    }

    /**
     * The code serves both as the permission request code and as the result code that
     * onActivityResult matches.
     */
    public void pickImageFromGallery(int recuestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!checkStoragePermission(recuestCode))
                return;
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        try
        {
            // Opens a chooser over every app that handles image content.
            startActivityForResult(
                    Intent.createChooser(photoPickerIntent, "Select Picture"),
                    recuestCode);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(this,
                    getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void captureImageFromCamera(int recuestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!checkStoragePermission(recuestCode))
                return;

        // Any failure, such as no camera app, ends in a toast.
        try
        {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    getCameraImageUri());
            startActivityForResult(cameraIntent, recuestCode);
        } catch (Exception e)
        {
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.photo_activity_no_camera),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the selected path, the session flag and the size limit to the editor.
     */
    protected void startSquareArtActivity()
    {
        int maxWidth = DisplayUtils.getMaxImageSize(this, 1, 1500.0f);
        Intent nextScreen = null;
        // Frame mode uses the catalog's activity and falls back to SquareArtActivity when it gives
        // none.
        if (frameMode)
        {
            Class home = StickerCatalog.getFrameActivityClass();
            if (home == null)
                home = SquareArtActivity.class; // Default home activity
            nextScreen = new Intent(getApplicationContext(), home);
        } else
        {
            nextScreen = new Intent(getApplicationContext(), SquareArtActivity.class);
        }

        nextScreen.putExtra("selectedImagePath",
                galleryHelper.selectedImagePath);
        nextScreen.putExtra("isSession", false);

        nextScreen.putExtra("MAX_SIZE", maxWidth);
        DisplayUtils.prepareForNextScreen(this);

        // Code 45; the onActivityResult here acts only on 102 and 54.
        startActivityForResult(nextScreen, 45);
    }

    /**
     * Tries the store app's market scheme first, then the web page, then a toast.
     */
    void openPlayStore()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException e)
        {
            try
            {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + this.getPackageName())));
            } catch (Exception e2)
            {
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void initGalleryHelper()
    {
        galleryHelper = new ImageLoader(this);
        galleryHelper.setImageLoadListener(new ProcessImageListener());
    }

    /**
     * My button handle
     */
    public void myClickHandler(View v)
    {
        int i = v.getId();
        if (i == R.id.select_dialog_button_gallery)
        {
            handleSelection(selectImageContainer, v, i, ImageSourceSelector.ACTION_CLICK);
            pickImageFromGallery(102);
            return;
        } else if (i == R.id.select_dialog_button_camera)
        {
            handleSelection(selectImageContainer, v, i, ImageSourceSelector.ACTION_CLICK);
            captureImageFromCamera(54);
            return;
        } else if (i == R.id.select_image_container)
        {
            handleSelection(selectImageContainer, v, i, ImageSourceSelector.ACTION_CLICK);
            return;
        }
    }

    void initSelector()
    {
        selector = new ImageSourceSelector(this);
    }

    /**
     * Always true, so leaving by back always takes the double press below.
     */
    public boolean shouldExitOnBack()
    {
        return true;
    }

    /**
     * Ends the double-press window by clearing backPressed.
     */
    class ResetBackPressRunnable implements Runnable
    {

        @Override
        public void run()
        {
            backPressed = false;

        }

    }

    /**
     * True for 2 seconds after the first back press on the home screen.
     */
    boolean backPressed = false;
    private final Runnable backPressTask = new ResetBackPressRunnable();
    /**
     * A new handler is created on each first press.
     */
    private Handler backPressHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i)
    {
        super.onActivityResult(requestCode, resultCode, i);

        // Recreates the helper so a result is never handled with a null one.
        if (galleryHelper == null)
            initGalleryHelper();

        // Gallery results go to the helper as an Intent.
        if (requestCode == 102)
        {
            if (resultCode == RESULT_OK)
            {
                galleryHelper.handleGalleryResult(i);
            }
        } else if (requestCode == 54)
        {
            if (resultCode == RESULT_OK)
            {
                // The camera wrote to the fixed Uri, so the path comes from it rather than from
                // the returned Intent.
                Uri selectedImageUri = getCameraImageUri();

                galleryHelper.selectedImagePath = selectedImageUri.getPath();
                if (galleryHelper.selectedImagePath != null)
                {
                    Point imgSize = ImageSizeUtils
                            .getImageSize(new File(galleryHelper.selectedImagePath), DisplayUtils.getMaxImageSize(
                                    this,
                                    1, 1500.0f));
                    // Same size check as processSelectedImage before opening the editor.
                    if (imgSize != null)
                        startSquareArtActivity();

                }

            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Order: close the selector, then a visible collage fragment, then a visible collection,
        // then the exit press.
        if (selectImageContainer == null)
            selectImageContainer = findViewById(R.id.select_image_container);

        if (selector == null)
            initSelector();

        // An open selector is closed first and consumes the press.
        if (selector.hide(selectImageContainer))
            // If something been hide return
            return;

        GalleryFragment collageFragment = FragmentHelper
                .findGalleryFragment(this);

        if (collageFragment != null && collageFragment.isVisible())
        {
            collageFragment.onBackPressed();
            return;
        }

        CollectionFragment galleryFragment = FragmentHelper.findCollectionFragment(this);
        if (galleryFragment != null && galleryFragment.isVisible())
        {
            galleryFragment.onBackPressed();
            return;
        }

        // A second press within the window finishes the activity.
        if (!shouldExitOnBack() || backPressed)
        {
            finish();
            return;
        }
        // First press: set the flag, show a hint, and schedule the reset after 2000 ms.
        backPressed = true;
        Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
        backPressHandler = new Handler();
        backPressHandler.postDelayed(backPressTask, 2000);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the banner together with the activity.
        if (adView != null)
        {
            adView.removeAllViews();
            adView.destroy();
        }
    }

    /**
     * Container for both fragments; subclasses can override it.
     */
    protected int getFragmentContainerId()
    {
        return R.id.montagens_gallery_fragment_container;
    }
}
