/*
 * Shows one article list screen: header, optional audio player, header image, HTML intro text and
 * a list of child articles. The list comes from the section in the arguments, or from the given
 * article's children when an article is passed. Tapping a row opens an external link, a nested
 * ArticlesActivity, or an ArticlePageActivity. That page gets a new Section holding the texts,
 * images, videos and programs of the chosen article. Articles with a dialog set need the user
 * logged in and active, checked through MainActivity. setDefaultArticleImage and
 * setCustomFragmentClassMap are read when the list is built and when a page opens, so a redirect
 * handled in onCreate needs them set beforehand.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ArticlesTextParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.ObjectHelper;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.page.ArticlesHelper;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.ArticlesActivity;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.ArticlesAdapter;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.AudioPlayerView;
import cz.syrerio.app.view.view.NonScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ArticlesFragment extends BaseFragment {
    private AudioPlayerView mAudioPlayerView;
    /**
     * Null means the list shows the section's own articles; otherwise it shows this article's
     * children and uses this article's hide-images value.
     */
    private Article mArticle;
    private String mDefaultArticleImage;
    private HashMap<String, Class<? extends BaseCustomFragment>> mCustomFragmentClassMap;
    /**
     * Set false when the page starts loading and true when it finishes; the delayed spinner check
     * reads it.
     */
    private boolean mTextLoadingFinished;
    private ProgressBar mTextProgress;

    private static final String ARG_ARTICLE = "article";
    private static final String ARG_REDIRECT_ARTICLE_ID = "redirect_article_id";

    public ArticlesFragment() {
        mArticle = null;

        mTextLoadingFinished = false;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ArticlesFragment.
     */
    public static ArticlesFragment newInstance(Section section, Article article, Theme theme,
                                               int redirectArticleId) {
        // The base class builds the arguments from section and theme; the article and redirect id
        // are added on top.
        ArticlesFragment fragment = new ArticlesFragment();

        Bundle args = getArguments(section, theme);
        args.putSerializable(ARG_ARTICLE, article);
        // Pass -1 for no redirect.
        args.putInt(ARG_REDIRECT_ARTICLE_ID, redirectArticleId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticle = (Article) getArguments().getSerializable(ARG_ARTICLE);

            int redirectArticleId = getArguments().getInt(ARG_REDIRECT_ARTICLE_ID);
            // -1 means no redirect. Otherwise the matching visible child article is opened
            // straight away during onCreate, before any view exists, and only once: the id is
            // cleared so a recreated fragment does not open it again.
            if (redirectArticleId != -1) {
                getArguments().putInt(ARG_REDIRECT_ARTICLE_ID, -1);
                Article redirectArticle = ArticlesHelper.getArticle(getArticles(), redirectArticleId);

                if (redirectArticle != null) {
                    showArticle(redirectArticle);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_articles, container, false);

        setHeader(v);

        ImageView image = v.findViewById(R.id.articles_image);
        WebView text = v.findViewById(R.id.articles_text);
        NonScrollListView pages = v.findViewById(R.id.articles_pages);
        TextView noItems = v.findViewById(R.id.articles_no_items);

        text.getSettings().setAllowFileAccess(true);
        text.getSettings().setJavaScriptEnabled(true);

        mTextProgress = v.findViewById(R.id.text_progress);
        // The spinner is tinted with the theme's content text color.
        mTextProgress.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.parseColor(getTheme().getContentTextColor())));

        mAudioPlayerView = v.findViewById(R.id.audio_player);

        // The audio player keeps its layout visibility unless the section has audio.
        if (getSection().getAudio() != null) {
            mAudioPlayerView.setVisibility(View.VISIBLE);
            mAudioPlayerView.setAudioResourceName(getSection().getAudio());
        }

        // The image and text views each hide themselves when the section has no matching entry for
        // them.
        setImage(image);
        setText(text);
        setPages(pages, noItems);

        return v;
    }

    @Override
    protected int getContentResId() {
        return R.id.articles_content;
    }

    public void setDefaultArticleImage(String image) {
        mDefaultArticleImage = image;
    }

    public void setCustomFragmentClassMap(HashMap<String, Class<? extends BaseCustomFragment>> customFragmentClassMap) {
        mCustomFragmentClassMap = customFragmentClassMap;
    }

    /**
     * Both audio calls are null-safe because they can run before the view has been created.
     */
    public void pauseAudioPlayer() {
        if (mAudioPlayerView != null) {
            mAudioPlayerView.pause();
        }
    }

    public void stopAudioPlayer() {
        if (mAudioPlayerView != null) {
            mAudioPlayerView.release();
        }
    }

    /**
     * Picks the last non-thumbnail image that belongs either to the section itself (article id 0
     * and matching section id) or to an article whose id equals the section id; later matches
     * overwrite earlier ones.
     */
    private void setImage(ImageView imageHolder) {
        int id = getSection().getId();
        String imageName = null;

        for (Image image : PageHelper.getImagesWithoutThumbnail(getSection().getImages())) {
            if ((image.getArticleId() == 0 && image.getSectionId() == id) || image.getArticleId() == id) {
                imageName = image.getContent();
            }
        }

        if (imageName == null) {
            imageHolder.setVisibility(View.GONE);
        }

        if (getContext() != null) {
            String path = getContext().getFilesDir() + "/" + imageName;

            imageHolder.setImageDrawable(Drawable.createFromPath(path));

            imageHolder.setOnClickListener(view -> startImageDetailActivity("file://" + path));
        }
    }

    private void setText(WebView text) {
        int id = getSection().getId();
        Text textContent = null;

        // Same matching as setImage: the last non-null text owned by the section, or with article
        // id equal to the section id, wins.
        for (Text t : getSection().getTexts()) {
            if (t == null) {
                continue;
            }

            if ((t.getArticleId() == 0 && t.getSectionId() == id) || t.getArticleId() == id) {
                textContent = t;
            }
        }

        if (textContent == null || textContent.getContent() == null) {
            text.setVisibility(View.GONE);
        } else {
            text.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (getContext() != null) {
                        String validUrl = URLUtils.getValidUrl(url);

                        if (validUrl != null) {
                            CustomTabs.openUrl(getContext(), validUrl, ColorUtils.parseColor(getTheme().getHeaderColor()));
                        }

                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    mTextLoadingFinished = false;

                    // The spinner appears only if loading takes longer than 250 ms, so quick loads
                    // finish without it showing.
                    new Handler().postDelayed(() -> {
                        if (!mTextLoadingFinished) {
                            mTextProgress.setVisibility(View.VISIBLE);
                        }
                    }, 250);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mTextLoadingFinished = true;

                    // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                    mTextProgress.setVisibility(View.INVISIBLE);
                }
            });

            // The parser takes a list, so the single chosen text is wrapped in one.
            ArrayList<Text> texts = new ArrayList<>(Collections.singletonList(textContent));

            String textPage = new ArticlesTextParser(getTheme(), texts).parse();

            String path = null;
            if (getContext() != null) {
                path = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
            }

            // The files directory is the base URL, so images named in the text resolve to local
            // files.
            text.loadDataWithBaseURL(path, textPage, "text/html", "utf-8", "");
        }
    }

    private void setPages(NonScrollListView list, TextView noItems) {
        // A black divider half a dp tall is drawn between rows.
        list.setDivider(new ColorDrawable(0xFF000000));
        list.setDividerHeight(DimensionsUtils.pxFromDp(getContext(), 0.5f));

        if (getContext() != null) {
            int hideImages;
            // Hide-images comes from the section for a top-level list, or from the parent article
            // for a nested one.
            if (mArticle == null) {
                hideImages = getSection().getHideImages();
            } else {
                hideImages = mArticle.getHideImages();
            }

            ArticlesAdapter adapter = new ArticlesAdapter(getContext(), getArticles(),
                    getSection().getTexts(), getSection().getImages(), hideImages, mDefaultArticleImage, getTheme());

            list.setAdapter(adapter);

            // Only a favorites section shows the empty message; other sections show an empty list
            // with no text.
            if (getSection().getType().equals("favorites")) {
                if (getArticles().isEmpty()) {
                    noItems.setText(getContext().getString(R.string.articles_fav_no_items,
                            ArticlesHelper.getFavoritesTypeText(getContext(), getTheme().getFavoritesType(), true)));
                    noItems.setVisibility(View.VISIBLE);
                } else {
                    noItems.setVisibility(View.GONE);
                }
            }

            // Link-type articles open their link when the external flag is set and are otherwise
            // shown as pages; any other type is shown and also pauses the audio.
            list.setOnItemClickListener((adapterView, view, i, l) -> {
                Article article = adapter.getItem(i);

                if (article != null) {
                    if (article.getType().equals("link")) {
                        if (article.getExternalLink()) {
                            openLink(article);
                        } else {
                            showArticle(article);
                        }
                    } else {
                        showArticle(article);
                        pauseAudioPlayer();
                    }
                }
            });
        }
    }

    /**
     * Without a dialog the link opens directly; with one, the user must be logged in and active,
     * otherwise MainActivity shows the matching dialog. Outside MainActivity the gated cases do
     * nothing.
     */
    private void openLink(Article article) {
        if (article.getDialog() == null || article.getDialog().isEmpty()) {
            openLink(article.getLink());
        } else {
            if (SharedPreferencesManager.getInstance(getContext()).isLoggedIn()) {
                if (getActivity() instanceof MainActivity) {
                    if (((MainActivity) getActivity()).isUserActive()) {
                        openLink(article.getLink());
                    } else {
                        ((MainActivity) getActivity()).showLoginErrorDialog();
                    }
                }
            } else {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showLoginRegisterDialog();
                }
            }
        }
    }

    private void showArticle(Article article) {
        // Child contents are collected by article id, but programs use the article's custom id
        // instead when the type is myProgram.
        ArrayList<Text> texts = ArticlesHelper.getArticleContents(getSection().getTexts(), article.getId());
        ArrayList<Image> images = ArticlesHelper.getArticleContents(getSection().getImages(), article.getId());
        ArrayList videos = ArticlesHelper.getArticleContents(getSection().getVideos(), article.getId());

        int programId = article.getId();
        if (article.getType().equals("myProgram")) {
            programId = article.getCustomId();
        }

        ArrayList programs = ArticlesHelper.getArticleContents(getSection().getPrograms(), programId);

        // The new Section inherits show-header, favorites, lock-scroll and advertisement from the
        // current section and takes everything else from the article.
        Section section = new Section(article, getSection().getShowHeader(), article.getLink(), article.getExternalLink(), article.getCss(),
                texts, images, videos, programs, article.getDialog(),getSection().getFavorites(),
                getSection().getLockScroll(), article.getAudio(), getSection().getAdvertisement());

        // Same login gating as openLink; the articles type opens another list screen, and any
        // other type opens a page screen.
        if (article.getDialog() == null || article.getDialog().isEmpty()) {
            if (article.getType().equals("articles")) {
                startArticlesActivity(article);
            } else {
                startArticlePageActivity(section);
            }
        } else {
            if (SharedPreferencesManager.getInstance(getContext()).isLoggedIn()) {
                if (getActivity() instanceof MainActivity) {
                    if (((MainActivity) getActivity()).isUserActive()) {
                        if (article.getType().equals("articles")) {
                            startArticlesActivity(article);
                        } else {
                            startArticlePageActivity(section);
                        }
                    } else {
                        ((MainActivity) getActivity()).showLoginErrorDialog();
                    }
                }
            } else {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showLoginRegisterDialog();
                }
            }
        }
    }

    private void startImageDetailActivity(String image) {
        Intent i = new Intent(getContext(), ImageDetailActivity.class);

        i.putExtra("theme", getTheme());
        i.putExtra("image", image);

        startActivity(i);
        // The fade transition is applied only while the fragment is attached to an activity.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void startArticlePageActivity(Section section) {
        Intent i = new Intent(getContext(), ArticlePageActivity.class);

        i.putExtra("theme", getTheme());
        i.putExtra("section", section);
        i.putExtra("custom_fragment_class_map", mCustomFragmentClassMap);

        // For a favorites section the activity starts the page for a result with request code 1;
        // otherwise the fragment starts it. If the section is a favorites one and the fragment is
        // detached, nothing starts.
        if (!section.getFavorites()) {
            startActivity(i);
        }
        if (getActivity() != null) {
            if (section.getFavorites()) {
                getActivity().startActivityForResult(i, 1);
            }
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }

    private void startArticlesActivity(Article article) {
        Intent i = new Intent(getContext(), ArticlesActivity.class);

        i.putExtra("theme", getTheme());
        i.putExtra("article", article);
        // The clicked article goes in the intent extras, while the current section goes through
        // putSection.
        putSection(i, getSection());

        startActivity(i);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }

    private ArrayList<Article> getArticles() {
        ArrayList<Article> articles;

        if (mArticle == null) {
            articles = getSection().getArticles();
        } else {
            articles = mArticle.getArticles();
        }

        // The sort reorders the section's or article's own list in place; the returned list is a
        // new one holding only the visible articles, in order.
        articles.sort(Comparator.comparingInt(Article::getOrder));

        ArrayList<Article> articlesFiltered = new ArrayList<>();

        for (Article a : articles) {
            if (a.getVisibility()) {
                articlesFiltered.add(a);
            }
        }

        return articlesFiltered;
    }

    private void putSection(Intent i, Section section) {
        ExtendedDataHolder extras = ExtendedDataHolder.getInstance();

        // Any earlier holder entry is removed first, so a small section never leaves a stale large
        // one behind for the next screen.
        extras.removeExtra("section");
        // Sections measured above 500,000 by ObjectHelper.getObjectSize go through the
        // ExtendedDataHolder singleton instead of the intent extras.
        if (ObjectHelper.getObjectSize(section) > 500_000) {
            extras.putExtra("section", section);
        } else {
            i.putExtra("section", section);
        }
    }
}
