package cz.syrerio.app.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class ImageDetailActivity extends ThemedImageActivity {
    public static final String EXTRA_IMAGE = "image";
    /**
     * Prefix added to the content description to mark it as a local filesystem path rather than a
     * URL or asset name.
     */
    public static final String IMAGE_INTERNAL_TYPE = "internal:";

    private PhotoView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        initToolbar();

        mImage = findViewById(R.id.image_detail_image);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The theme may be missing from the bundle; whatever is read, including null, goes to
            // setActivityTheme.
            mTheme = (Theme) bundle.getSerializable("theme");
            setActivityTheme(mTheme);

            String imageUrl = bundle.getString(EXTRA_IMAGE);
            if (imageUrl != null) {
                setImage(imageUrl);

                // Returning false leaves the long click unconsumed.
                mImage.setOnLongClickListener(
                    image -> {
                        shareImage(image.getContentDescription().toString());
                        return false;
                    }
                );
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default back animation with a fade out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_detail_image);
    }

    @Override
    public void shareImageImpl() {
        shareImage(mImage.getContentDescription().toString());
    }

    private void setImage(String image) {
        // Requiring a "/" sends any string without a slash to the asset branch, even when WEB_URL
        // accepts it.
        if (Patterns.WEB_URL.matcher(image).matches() && image.contains("/")) {
            mImage.setContentDescription(image);
            Picasso.get().load(image).into(mImage);
        } else {
            if (image.startsWith("file://")) {
                String imagePath = image.substring(7);
                Drawable bitmap = Drawable.createFromPath(imagePath);

                mImage.setContentDescription(IMAGE_INTERNAL_TYPE + imagePath);
                mImage.setImageDrawable(bitmap);
            } else {
                // try-with-resources closes the asset stream. If opening fails, the error is only
                // logged and the view gets neither an image nor a content description.
                try (InputStream inputStream = getAssets().open(image)) {
                    Drawable bitmap = Drawable.createFromStream(inputStream, null);

                    mImage.setContentDescription(image);
                    mImage.setImageDrawable(bitmap);
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
    }
}
