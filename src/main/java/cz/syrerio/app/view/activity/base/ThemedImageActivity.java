/*
 * Adds to the themed base a toolbar looked up by id, an up button that acts as back, and a share
 * menu item. Choosing that item calls the subclass's shareImageImpl, which can call shareImage.
 * share then routes the string to one of three intents: web URL text, a file in internal storage,
 * or the app's content provider. initToolbar must run after the content view is set; until then
 * getToolbar returns null.
 */
package cz.syrerio.app.view.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;

import java.io.File;

import timber.log.Timber;

/**
 * Extends ThemedActivity with an image share menu
 */
@SuppressWarnings("WeakerAccess")
public abstract class ThemedImageActivity extends ThemedActivity {

    private Toolbar mToolbar;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_image_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_image) {
            shareImageImpl();
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Initialize the toolbar and hide it in landscape orientation
     */
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the toolbar's own title.
        mToolbar.setTitle("");

        int endPadding = (int) getResources().getDimension(R.dimen.toolbar_container_shrink_padding_end);

        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, endPadding, 0);

        // Orientation is read only when this method runs. Landscape hides the toolbar and goes
        // fullscreen; portrait shows it and leaves fullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getToolbar().setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getToolbar().setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Any failure is logged and swallowed, for example FileProvider rejecting a path outside its
     * configured roots. The user then simply sees no chooser.
     */
    protected void shareImage(String url) {
        try {
            share(url);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Metoda slouží k odeslání url nebo obrázku do jiné aplikace
     *
     * @param url předávaná URL
     */
    private void share(String url) {
        // Branches are tried in order. Only a string that matches Patterns.WEB_URL and contains a
        // slash is shared as plain text.
        if (Patterns.WEB_URL.matcher(url).matches() && url.contains("/")) {
            // Share the URL as text

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        } else if (url.startsWith("internal:")) {
            // Post image from filesystem

            url = url.substring("internal:".length());
            // After the prefix is removed, "internal:img.jpg" becomes the file "img.jpg", wrapped
            // in a FileProvider content URI.
            File file = new File(url);
            Uri contentUri = FileProvider.getUriForFile(this, SyrerioApp.getInstance().getFileProviderAuthority(), file);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        } else {
            // Post image through the app's content provider

            Uri imageUri = Uri.parse("content://" + SyrerioApp.getInstance().getApplicationId() + "/" + url);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        }
    }

    /**
     * Called when the share menu item is chosen.
     */
    abstract public void shareImageImpl();
}
