/*
 * Hosts an EffectFragment over one decoded photo and keeps shownBitmap in step with what the
 * fragment produces. The fragment receives the starting bitmap and reports each result through its
 * listener. myClickHandler passes the fragment's own button clicks back to it, and save writes
 * whatever shownBitmap holds at that moment.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.collage.SavedImageHelper;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.util.BitmapUtils;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * Edits one photo (extras selectedImagePath and MAX_SIZE) with an EffectFragment and saves the
 * shown result. The fragment's buttons call myClickHandler here through android:onClick.
 */
public class SquareArtActivity extends AppCompatActivity {

    EffectFragment effectFragment;
    ImageView imageView;
    Bitmap shownBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_art);
        imageView = findViewById(R.id.square_art_image);
        // MAX_SIZE falls back to 1500 when the caller does not pass it.
        shownBitmap = BitmapUtils.decode(getIntent().getStringExtra("selectedImagePath"),
                getIntent().getIntExtra("MAX_SIZE", 1500));
        imageView.setImageBitmap(shownBitmap);

        effectFragment = new EffectFragment();
        effectFragment.setSourceBitmap(shownBitmap);
        effectFragment.setResultListener(new EffectFragment.OnBitmapReadyListener() {
            @Override
            public void onBitmapReady(Bitmap result) {
                // save reads this field, so it exports the latest result, or the decoded original
                // if no result has arrived yet.
                shownBitmap = result;
                imageView.setImageBitmap(result);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(R.id.square_art_effect_container, effectFragment, "effect_fragment").commit();
    }

    public void myClickHandler(View v) {
        if (v.getId() == R.id.square_art_save) {
            save();
        } else {
            // Every id except the save button goes to the fragment.
            effectFragment.myClickHandler(v.getId());
        }
    }

    void save() {
        SavedImageHelper.showSaved(this, shownBitmap);
    }

    @Override
    public void onBackPressed() {
        // The activity only goes back when the fragment's handleBackPress returns false.
        if (!effectFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
