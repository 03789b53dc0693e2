/*
 * Binds each Article to a row inflated from item_article, reusing recycled rows. The row's
 * description and image are looked up by article id through ArticlesHelper, in the text and image
 * lists given to the constructor. The theme's content text colour is parsed again on every bind.
 * Because rows are recycled, each optional view has its visibility set in both branches.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.page.ArticlesHelper;

import java.util.ArrayList;

/**
 * List adapter for article rows: the article's image (unless images are hidden), its name and,
 * as description, the plain text of its first text.
 */
public class ArticlesAdapter extends ArrayAdapter<Article> {
    /**
     * Texts of all articles, not only those in the list; ArticlesHelper picks a description out of
     * them by article id.
     */
    private final ArrayList<Text> mTexts;
    private final ArrayList<Image> mImages;
    /**
     * Kept as an int flag: only the value 0 shows images.
     */
    private final int mHideImages;
    private final String mDefaultArticleImage;
    private final Theme mTheme;

    /**
     * @param hideImages          0 shows each row's image, any other value hides it
     * @param defaultArticleImage file name shown for articles without an image of their own
     */
    public ArticlesAdapter(Context context, ArrayList<Article> articles, ArrayList<Text> texts,
                           ArrayList<Image> images, int hideImages, String defaultArticleImage, Theme theme) {
        // Resource 0 is passed because getView inflates item_article itself and never uses the
        // parent's default row view.
        super(context, 0, articles);
        mTexts = texts;
        mImages = images;
        mHideImages = hideImages;
        mDefaultArticleImage = defaultArticleImage;
        mTheme = theme;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row keeps whatever the previous article set, so everything below is set again
        // rather than assumed fresh.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_article, parent, false);
        }

        ImageView image = convertView.findViewById(R.id.item_article_image);
        TextView name = convertView.findViewById(R.id.item_article_name);
        TextView description = convertView.findViewById(R.id.item_article_description);

        Article article = getItem(position);

        // A null item returns the row unchanged, so a recycled row would still show its previous
        // contents.
        if (article != null) {
            int textColor = ColorUtils.parseColor(mTheme.getContentTextColor());

            name.setText(article.getName());
            name.setTextColor(textColor);

            String text = ArticlesHelper.getArticleDescription(mTexts, article.getId());
            // Html.fromHtml drops the markup and trim removes the trailing newlines it leaves, so
            // "<p>Hello <b>you</b></p>" is shown as "Hello you".
            if (text != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString().trim());
                description.setTextColor(textColor);
            } else {
                description.setVisibility(View.GONE);
            }

            // Visibility is set in both branches so a recycled row does not keep an earlier
            // setting.
            if (mHideImages == 0) {
                image.setVisibility(View.VISIBLE);
                // Picasso loads asynchronously into the view. The helper is also given the default
                // image name to work with.
                Picasso.get()
                        .load(ArticlesHelper.getArticleImage(getContext(), mImages, mDefaultArticleImage, article.getId()))
                        .into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
