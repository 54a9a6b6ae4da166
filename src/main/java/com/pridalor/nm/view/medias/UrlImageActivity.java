/*
 * Shows one image full screen from a URL passed in the launching intent's extras, and lets the
 * user save it. A URL ending in .gif is loaded through Lib.loadAnimatedImage; any other URL goes
 * through Picasso, whose callback hides the spinner and shows an error dialog on failure. Saving
 * happens in two steps. First the shown drawable is written to the app cache as PNG or GIF and its
 * Uri kept in fileImageUri. Then observerImage is asked to open a document tree, and when its live
 * data delivers a location, the observer set up in onCreate hands both Uris to
 * observerImage.saveFile.
 */
package com.pridalor.nm.view.medias;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.FileLocationHelper;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class UrlImageActivity extends AppCompatActivity  {

    private String imageUrl = "";
    private String imageName = "";
    private ProgressBar progressBar;
    private FileLocationHelper observerImage;
    /**
     * Cache copy from the latest save tap; the location observer reads it later, so it must be set
     * before openDocumentTree is called.
     */
    private Uri fileImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_url_image);
        progressBar = findViewById(R.id.progressbar);
        final PhotoView photoView = findViewById(R.id.photo_view);
        ImageView close = findViewById(R.id.btn_close);
        ImageView save = findViewById(R.id.iv_post);
        Lib.fadeOut(photoView);
        // One helper, built with this activity's result registry and tied to its lifecycle, serves
        // both the picker request in saveFile and the result observed below.
        observerImage = new FileLocationHelper(this, this.getActivityResultRegistry());
        getLifecycle().addObserver(observerImage);
        observerImage.getUriLocationFileString().observe(this, uri -> {
            // An empty location string is ignored, so no copy is attempted.
            if (uri.isEmpty())
                return;
            // Copies the cache file recorded in fileImageUri to the chosen location; only a
            // non-null result shows the saved confirmation.
            File file = observerImage.saveFile(Uri.parse(uri), fileImageUri);
            if (file != null) {
                Lib.ShowSimpleAlertDialog(this, null, LocStringUtil.getString(this, R.string.IMG_HAS_BEEN_SAVED_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG));
            }
        });
        Picasso.get().load(R.drawable.ic_close_border).into(close);
        try {
            int color = Branding.clientColor;
            // The brand colour falls back to white when it is 0 or equals ltGray6; for example, a
            // clientColor of 0 tints the spinner white.
            if (color == ContextCompat.getColor(this, R.color.ltGray6) || color == 0) {
                color = Color.WHITE;
            }
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundleObject = getIntent().getExtras();
        if (bundleObject != null) {
            imageUrl = bundleObject.getString("ImageUrl");
            imageName = bundleObject.getString("ImageName");
            // Extras are read once and then cleared; a missing ImageUrl key leaves imageUrl null,
            // and the check below then skips loading.
            bundleObject.clear();
        }

        if (imageUrl != null && imageUrl.length() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            // The extension is the text from the last dot, so "pic.GIF" gives ".GIF", which
            // matches case-insensitively and takes the animated path.
            int lastDotIndex = imageUrl.lastIndexOf(".");
            if ((imageUrl.substring(lastDotIndex)).equalsIgnoreCase(".gif")) {
                // On this path the spinner is hidden and the view faded in right after the call,
                // without waiting for any load callback.
                Lib.loadAnimatedImage(this, photoView, imageUrl);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                Lib.fadeIn(photoView);
            } else {
                // Both outcomes hide the spinner and fade the view back in; the null checks cover
                // a callback that arrives after onDestroy has cleared progressBar.
                Picasso.get().load(imageUrl).into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Lib.fadeIn(photoView);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Shows a dialog whose button closes this screen.
                        onErrorLoadingImage();
                        Lib.fadeIn(photoView);
                    }
                });
            }
        } else {
            Lib.fadeIn(photoView);
        }

        close.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                UrlImageActivity.this.onBackPressed();
            }
        });

        save.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                    // GIFs are written as their raw byte buffer so the saved file stays animated.
                    // A bitmap is re-encoded as PNG. With no image loaded (yet), nothing is saved.
                    if (photoView.getDrawable() instanceof GifDrawable) {
                        saveFile(((GifDrawable)photoView.getDrawable()).getBuffer());
                    } else if (photoView.getDrawable() instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                        saveFile(bitmap);
                    }
            }
        });
    }

    private void saveFile(Bitmap bitmap) {
        try {
            // The cache Uri is stored before the picker opens because the observer reads it when a
            // location arrives; if saveBitmap returned null, Uri.fromFile throws and the catch
            // skips the picker.
            fileImageUri = Uri.fromFile(saveBitmap(bitmap));
            observerImage.openDocumentTree();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveFile(ByteBuffer gifBuffer) {
        try {
            fileImageUri = Uri.fromFile(saveGif(gifBuffer));
            observerImage.openDocumentTree();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released on destroy; the Picasso callbacks check for null before touching it.
        progressBar = null;
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Plays the same transition pair on exit that onCreate plays on entry.
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onErrorLoadingImage() {
        // The clicked view's tag holds the dialog, which is cancelled before going back.
        Lib.ShowAlertDialog(this, null, LocStringUtil.getString(this, R.string.ERROR_MSG), LocStringUtil.getString(this, R.string.OK_LBL_TAG), v -> {
            ((Dialog) v.getTag()).cancel();
            onBackPressed();
        });
    }

    private File saveBitmap(Bitmap bitmap) {
        String filePath = getApplicationContext().getCacheDir().toString();
        // Spaces and both slash kinds become underscores, so the name stays one file name inside
        // the cache directory; for example, "my pic/1" becomes "my_pic_1". The cleaned value is
        // written back to imageName, so later saves reuse it.
        if (imageName != null && !imageName.isEmpty()) {
            imageName = imageName.replace(" ", "_");
            imageName = imageName.replace("/", "_");
            imageName = imageName.replace("\\", "_");
        }
        // Saving under the same name again overwrites this cache file; PNG is lossless, so the
        // quality argument of 100 has no effect.
        File file = new File(filePath, imageName + ".png");
        try (OutputStream outStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File saveGif(ByteBuffer gifBuffer) {
        String filePath = getApplicationContext().getCacheDir().toString();
        if (imageName != null && !imageName.isEmpty()) {
            imageName = imageName.replace(" ", "_");
            imageName = imageName.replace("/", "_");
            imageName = imageName.replace("\\", "_");
        }
        // Uses the same naming as saveBitmap, but with a .gif suffix so the copied bytes keep
        // their format.
        File file = new File(filePath, imageName + ".gif");
        try (OutputStream outStream = new FileOutputStream(file)) {
            // The array is sized by capacity rather than remaining, so the whole buffer is copied
            // whatever its current position.
            byte[] b = new byte[gifBuffer.capacity()];
            // read the whole buffer from the start without moving the original's position
            ((ByteBuffer)gifBuffer.duplicate().clear()).get(b);
            outStream.write(b, 0, b.length);
            outStream.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
