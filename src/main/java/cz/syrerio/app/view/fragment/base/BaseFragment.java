/*
 * Provides the shared base for screens that show one section under a theme, and places ads around
 * that section's content view. Factories build the arguments with initFragment or getArguments: a
 * large section goes through ExtendedDataHolder and a small one into the bundle, and onCreate
 * reads it back the same way. onViewCreated finds the content and header views and sets up the
 * header. It then picks rotating banners, a Google banner or a single section or theme image ad,
 * and pads the content so the ad does not cover it. Closing an ad runs hideAd, which animates the
 * padding back to the values recorded in onViewCreated. The rotation index and closed-ad records
 * live in the AdChecker instance, so they carry over between fragments.
 */
package cz.syrerio.app.view.fragment.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.ObjectHelper;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.ad.AdChecker;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Subclasses supply the content view id and can use setHeader, openLink, the alert dialogs and
 * hideKeyboard.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set once in onCreate from the holder or the bundle; stays null when the fragment has no
     * arguments.
     */
    private Section mSection;
    private Theme mTheme;
    private View mContent;
    private FloatingActionButton mAdClose;
    private FrameLayout mAdContainer;
    private FrameLayout mAdGoogleContainer;
    // The Google banner of the shown view, destroyed with that view
    private AdView mAdView;
    private LinearLayout mAdImageBox;
    private ImageView mAdImage;
    private int mOriginalContentPaddingBottom;
    private int mOriginalContentPaddingTop;
    /**
     * Banners that mBannersRunnable rotates through; setBanner replaces the list, and hideAd
     * checks it is non-empty to record that a rotating banner was closed.
     */
    private ArrayList<Advertisement> mBanners = new ArrayList<>();
    /**
     * Created in onCreate; mBannersRunnable posts itself here, and removeBannersRunnable drops
     * those posts.
     */
    private Handler mBannerHandler;
    private AppBarLayout mHeaderAppBarLayout;
    private ViewGroup mHeader;
    private FirebaseAnalytics mFirebaseAnalytics;

    // args
    public final static String ARG_CODE = "code";
    private static final String ARG_SECTION = "section";
    /**
     * Bundle key for the ExtendedDataHolder key, used only when the section was too large for the
     * bundle.
     */
    private static final String ARG_SECTION_KEY = "section_key";
    private static final String ARG_THEME = "theme";

    /**
     * Both showAlertDialog overloads use this tag and show nothing while a dialog with it is still
     * attached, so only one alert is up at a time.
     */
    private static final String FRAGMENT_DIALOG_TAG = "fragment_dialog";

    /**
     * Shows the banner at the shared rotation index, then reschedules itself. Example: with 3
     * banners and a stored index of 4, i = 4 % 3 = 1, banner 1 is shown and 2 is stored.
     */
    Runnable mBannersRunnable = new Runnable() {
        @Override
        public void run() {
            Advertisement advertisement = null;
            try {
                int i = AdChecker.getInstance().getCurrentBannerIndex() % mBanners.size();
                if (i >= mBanners.size()) {
                    advertisement = mBanners.get(0);
                } else {
                    advertisement = mBanners.get(i);
                }

                setAdToView(advertisement);

                // The stored index is not wrapped here; the modulo on the next run wraps it, even
                // when the next fragment has a different number of banners.
                AdChecker.getInstance().setCurrentBannerIndex(i + 1);

            } finally {
                // Rescheduling sits in finally so it still happens if setAdToView throws, but only
                // once a banner was picked. A duration of 8 gives 8000 ms; with no duration the
                // default is 5000 ms.
                int delay = 5 * 1000;
                if (advertisement != null) {
                    if (advertisement.getDuration() != null) {
                        delay = advertisement.getDuration() * 1000; // 1000 ms = 1 sec
                    }
                    mBannerHandler.postDelayed(mBannersRunnable, delay);
                }
            }
        }
    };

    /**
     * Id of the view in the subclass layout that is faded in and padded around ads; if the layout
     * has no such view, onViewCreated sets up no header and no ad.
     */
    protected abstract int getContentResId();

    /**
     * Attaches the bundle from getArguments and returns the same fragment instance, so subclass
     * factories can return the result directly.
     */
    protected static Fragment initFragment(Fragment fragment, final Section section, Theme theme) {
        Bundle args = getArguments(section, theme);

        fragment.setArguments(args);
        return fragment;
    }

    protected static Bundle getArguments(final Section section, Theme theme) {
        final Bundle args = new Bundle();

        final ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
        // Clears the entry that a screen was handed under the plain key (ArticlesActivity reads it
        // before it makes its fragment).
        extras.removeExtra(ARG_SECTION);
        // sections over 0.5 MB go through the data holder instead of the bundle, each under its
        // own key, which the bundle keeps, so no fragment reads another fragment's section
        if (ObjectHelper.getObjectSize(section) > 500 * 1000) {
            // The hash keeps keys of different sections apart, e.g. a section hashing to 42 is
            // stored under "section_42".
            final String key = ARG_SECTION + "_" + section.hashCode();
            extras.putExtra(key, section);
            args.putString(ARG_SECTION_KEY, key);
        } else {
            args.putSerializable(ARG_SECTION, section);
        }
        // The theme always goes in the bundle, whatever the section's size.
        args.putSerializable(ARG_THEME, theme);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        if (getContext() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        }

        // onViewCreated dereferences mTheme, so a fragment that has a content view must be built
        // with these arguments.
        if (getArguments() != null) {
            final ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
            final String key = getArguments().getString(ARG_SECTION_KEY);
            // A section in the holder under this fragment's key wins over one in the bundle,
            // matching how getArguments stores it.
            if (key != null && extras.hasExtra(key)) {
                mSection = (Section) extras.getExtra(key);
            } else {
                mSection = (Section) getArguments().getSerializable(ARG_SECTION);
            }
            mTheme = (Theme) getArguments().getSerializable(ARG_THEME);
        }

        // A Handler made without a looper binds to the calling thread's looper, which is the main
        // thread here, so banner changes run on the UI thread.
        mBannerHandler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When mContent is null, the header and ad views below are never looked up and stay null.
        mContent = view.findViewById(getContentResId());
        if (mContent != null) {
            // The content's own padding, which each ad pads from and hideAd animates back to.
            mOriginalContentPaddingTop = mContent.getPaddingTop();
            mOriginalContentPaddingBottom = mContent.getPaddingBottom();
            mContent.animate()
                    .setDuration(AppConst.CONTENT_ANIMATION_DURATION)
                    .alpha(1);

            // setAppBarLayoutScrollFlags casts the header's layout params to
            // AppBarLayout.LayoutParams, so a layout with the content view also needs page_header
            // inside the page_header_appbar AppBarLayout.
            mHeaderAppBarLayout = view.findViewById(R.id.page_header_appbar);
            mHeader = view.findViewById(R.id.page_header);
            mAdGoogleContainer = view.findViewById(R.id.ad_google_container);
            mAdContainer = view.findViewById(R.id.ad_container);
            mAdImageBox = view.findViewById(R.id.ad_image_box);
            mAdImage = view.findViewById(R.id.ad_image);
            mAdClose = view.findViewById(R.id.ad_close);


            setAppBarLayoutScrollFlags();
            setAppBarLayoutBehavior();

            // Ads are tried in order: visible rotating banners first. If AdMob is off or
            // loadGoogleAd cannot set up a banner (for example, an empty unit id), the section or
            // theme image ad is used. Otherwise the Google banner shows and the close button is
            // hidden.
            final ArrayList<Advertisement> visibleBanners = getVisibleBanners(mTheme.getBanners());

            if (!visibleBanners.isEmpty()) {
                setBanner(visibleBanners);
            } else if (!mTheme.getAdMobEnabled() || !loadGoogleAd()) {
                setAdToView(getAdvertisement());
            } else if(mAdClose != null) {
                mAdClose.hide();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to the screen logs another screen view.
        setCurrentScreen();
    }

    public Section getSection() {
        return mSection;
    }

    public Theme getTheme() {
        return mTheme;
    }

    public View getContent() {
        return mContent;
    }

    /**
     * Uses the section name as the title, so a section must be set.
     */
    protected void setHeader(View view) {
        setHeader(view, getSection().getName());
    }

    /**
     * The header is hidden only when a section exists and turns it off; with no section it is
     * shown in theme colors. The views are looked up in the passed view, not taken from mHeader.
     */
    protected void setHeader(View view, String headerName) {
        View header = view.findViewById(R.id.page_header);
        TextView title = view.findViewById(R.id.page_title);

        if (getSection() != null && !getSection().getShowHeader()) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            header.setBackgroundColor(ColorUtils.parseColor(getTheme().getHeaderColor()));
            title.setTextColor(ColorUtils.parseColor(getTheme().getHeaderTextColor()));
            title.setText(headerName);
        }
    }

    /**
     * Null or empty URLs do nothing. An address that URLUtils rejects shows a toast. External
     * links open in a custom tab in the header color, and internal links become a section and
     * article redirect.
     */
    protected void openLink(String url) {
        if (url != null && !url.equals("")) {
            url = URLUtils.getValidUrl(url);

            if (url != null) {
                final String internalLink = PageHelper.getInternalLink(url);

                if (internalLink == null) {
                    if (getContext() != null) {
                        CustomTabs.openUrl(getContext(), url, ColorUtils.parseColor(mTheme.getHeaderColor()));
                    } else {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } else {
                    final Pair<Integer, Integer> redirect = PageHelper.getRedirectFromInternalLink(internalLink);

                    // An internal link that resolves to no section is dropped silently.
                    if (redirect.first != null) {
                        // From another activity the redirect is passed as extras to a restarted
                        // MainActivity; inside MainActivity it is applied directly through
                        // onSearch.
                        if (!(getActivity() instanceof MainActivity)) {
                            openMainActivity(redirect);
                        } else {
                            final MainActivity context = (MainActivity) getActivity();

                            if (context != null) {
                                if (redirect.second != null) {
                                    context.onSearch(redirect.first, redirect.second, null, false);
                                } else {
                                    // -1 is passed in place of the article when the redirect names
                                    // only a section.
                                    context.onSearch(redirect.first, -1, null, false);
                                }
                            }
                        }
                    }
                }
            } else {
                if(getContext() != null) {
                    Toasty.info(getContext(), getString(R.string.open_url_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A resource id of 0 gives an empty string, e.g. showAlertDialog(0, R.string.x) shows only a
     * message. getString and getChildFragmentManager throw IllegalStateException on a detached
     * fragment; the catch logs that instead of crashing.
     */
    protected void showAlertDialog(int title, int message) {
        try {
            final FragmentManager fragmentManager = getChildFragmentManager();
            final SyrerioDialogFragment newFragment = SyrerioDialogFragment.newInstance(title != 0 ? getString(title) : "", message != 0 ? getString(message) : "");
            if (fragmentManager.findFragmentByTag(FRAGMENT_DIALOG_TAG) == null) {
                newFragment.show(fragmentManager, FRAGMENT_DIALOG_TAG);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Same as the other overload, but the message is literal text and there is no title.
     */
    protected void showAlertDialog(String message) {
        try {
            final FragmentManager fragmentManager = getChildFragmentManager();
            final SyrerioDialogFragment newFragment = SyrerioDialogFragment.newInstance("", message);
            if (fragmentManager.findFragmentByTag(FRAGMENT_DIALOG_TAG) == null) {
                newFragment.show(fragmentManager, FRAGMENT_DIALOG_TAG);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    protected void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // When nothing has focus, a new View stands in so there is still a view to take a
            // window token from.
            if (view == null) {
                view = new View(activity);
            }
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void openMainActivity(Pair<Integer, Integer> redirect) {
        final Intent intent = new Intent(getContext(), MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one;
        // the article extra may be null when the redirect names only a section.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.putExtra("redirect_section", redirect.first);
        intent.putExtra("redirect_article", redirect.second);
        startActivity(intent);
        if (getActivity() != null) {
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, leaving MainActivity to show the redirect.
            getActivity().finishAffinity();
        }
    }

    /**
     * Only works inside MainActivity, with a non-empty unit id and a Google container in the
     * layout. It returns true as soon as the banner is added and requested, not when an ad
     * arrives.
     */
    private boolean loadGoogleAd() {
        if (getActivity() instanceof MainActivity) {
            String adUnitId = mTheme.getAndroidAdUnitId();

            if (adUnitId != null && !adUnitId.equals("") && mAdGoogleContainer != null) {
                final AdView adView = new AdView(requireContext());
                mAdView = adView;
                // SMART_BANNER lets the ad library size the banner to the screen width.
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(adUnitId);
                mAdGoogleContainer.addView(adView);

                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                adView.getViewTreeObserver().removeOnPreDrawListener(this);
                                // Once the ad has loaded and been measured, only the content's
                                // bottom padding changes, e.g. a 150 px banner gives 150 px of
                                // bottom padding.
                                mContent.setPadding(
                                        mContent.getPaddingStart(),
                                        mContent.getPaddingTop(),
                                        mContent.getPaddingRight(),
                                        adView.getMeasuredHeight());
                                return true;
                            }
                        });
                    }
                });

                return true;
            }
        }

        return false;
    }

    // starts rotating the banners unless they were closed
    private void setBanner(ArrayList<Advertisement> banners) {
        mBanners = banners;

        if (!AdChecker.getInstance().bannerWasClosed()) {
            // The first banner is shown right away on this thread; later ones come from the posts
            // the runnable schedules.
            mBannersRunnable.run();
        } else {
            // hideAd records a closed banner with setClosedBanner; while AdChecker reports one, no
            // rotation starts and the close button is hidden.
            if(mAdClose != null) {
                mAdClose.hide();
            }
        }
    }

    private void removeBannersRunnable() {
        // Removes only pending posts; a run already in progress finishes.
        mBannerHandler.removeCallbacks(mBannersRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending rotation posts that would otherwise touch this fragment's views after
        // destruction. A new view starts the rotation again in onViewCreated.
        removeBannersRunnable();
        // The banner goes with its view; a new view loads a new one.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    /**
     * Called once for a single ad and on every rotation step, so gravity, padding, image and
     * listeners are set again each time.
     */
    private void setAdToView(final Advertisement advertisement) {
        if (advertisement != null) {
            // Ads that AdChecker lists as closed are not shown again, and nothing is set up
            // without the image view or a context.
            if (AdChecker.getInstance().adWasClosed(advertisement) || mAdImage == null || getContext() == null) {
                mAdClose.hide();
                return;
            }

            final FrameLayout.LayoutParams adContainerLayoutParams = (FrameLayout.LayoutParams) mAdContainer.getLayoutParams();
            final FrameLayout.LayoutParams adCloseLayoutParams = (FrameLayout.LayoutParams) mAdClose.getLayoutParams();
            // With the close button hidden by the theme, its layout and click listener are still
            // set below.
            if (!getTheme().getShowAdClose()) {
                mAdClose.hide();
            }
            // A "bottom" ad sits at the bottom edge with the close button at its top end corner
            // and padding above it; a "top" ad mirrors this.
            if (advertisement.getPosition().equals("bottom")) {
                adContainerLayoutParams.gravity = Gravity.BOTTOM;
                adCloseLayoutParams.gravity = Gravity.TOP | Gravity.END;
                mAdContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.ad_container_padding_top_bottom), 0, 0);
            } else if (advertisement.getPosition().equals("top")) {
                adContainerLayoutParams.gravity = Gravity.TOP;
                adCloseLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                mAdContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ad_container_padding_top_bottom));
                // Scroll flag 0 keeps the header fixed while a top ad shows; hideAd restores the
                // flags through setAppBarLayoutScrollFlags.
                final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mHeader.getLayoutParams();
                layoutParams.setScrollFlags(0);
                mHeader.setLayoutParams(layoutParams);
                // After layout, the container's top padding becomes the header's height, so a top
                // ad starts below the header, e.g. a 56 px header gives 56 px.
                mHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                        mAdContainer.setPadding(
                                mAdContainer.getPaddingLeft(),
                                mHeader.getMeasuredHeight(),
                                mAdContainer.getPaddingRight(),
                                mAdContainer.getPaddingBottom());
                        return true;
                    }
                });
            } else {
                // Any other position string hides the container, but the image and listeners are
                // still set.
                mAdContainer.setVisibility(View.GONE);
            }
            mAdContainer.setLayoutParams(adContainerLayoutParams);
            mAdClose.setLayoutParams(adCloseLayoutParams);

            // The image is a file in the app's files directory, e.g. "ad1.png" resolves to
            // <filesDir>/ad1.png. createFromPath returns null when the file cannot be decoded,
            // which leaves the image empty.
            Drawable drawable = Drawable.createFromPath(getContext().getFilesDir() + "/" + advertisement.getImage());
            mAdImage.setImageDrawable(drawable);

            // After layout, this pads the content's own padding, recorded in onViewCreated, by the
            // image height on the ad's side.
            mAdImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mAdImage.getViewTreeObserver().removeOnPreDrawListener(this);

                    int paddingTop = mOriginalContentPaddingTop;
                    int paddingBottom = mOriginalContentPaddingBottom;

                    // For any other position, both paddings stay at the content's own values.
                    if (advertisement.getPosition().equals("bottom")) {
                        paddingBottom = mAdImage.getMeasuredHeight();
                    } else if (advertisement.getPosition().equals("top")) {
                        paddingTop = mAdImage.getMeasuredHeight();
                    }

                    mContent.setPadding(
                            mContent.getPaddingStart(),
                            paddingTop,
                            mContent.getPaddingRight(),
                            paddingBottom);
                    return true;
                }
            });

            String linkUrl = advertisement.getUrl();
            // The ripple foreground appears only when there is a link; the click listener is set
            // anyway, and openLink ignores null or empty URLs.
            if (linkUrl != null && !linkUrl.equals("")) {
                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                mAdImageBox.setForeground(AppCompatResources.getDrawable(getContext(), outValue.resourceId));
            }

            final String url = linkUrl;
            mAdImageBox.setOnClickListener(view -> openLink(url));

            // The listener captures this ad, so closing it records the ad that is currently shown.
            mAdClose.setOnClickListener(view -> hideAd(advertisement));
        } else {
            if(mAdClose != null) {
                mAdClose.hide();
            }
        }
    }

    private Advertisement getAdvertisement() {
        // Tries the section's ad first and falls back to the theme's ad.
        return getAdvertisement(true);
    }

    /**
     * An ad is used only if it is visible and has a non-empty image name. With lookForSectionAd
     * true, a failing section ad leads to one recursive call with false, which checks only the
     * theme. Example: a hidden section ad and a visible theme ad with an image return the theme
     * ad.
     */
    private Advertisement getAdvertisement(boolean lookForSectionAd) {
        Advertisement advertisement = null;

        if (lookForSectionAd && getSection() != null) {
            advertisement = getSection().getAdvertisement();
        } else {
            advertisement = getTheme().getAdvertisement();
        }

        if (advertisement != null) {
            if (advertisement.getImage() != null && !advertisement.getImage().equals("") && advertisement.getVisibility()) {
                return advertisement;
            } else if(lookForSectionAd) {
                return getAdvertisement(false);
            } else {
                return null;
            }
        } else if(lookForSectionAd){
            return getAdvertisement(false);
        } else {
            return null;
        }
    }

    /**
     * Hide ad image
     */
    private void hideAd(final Advertisement advertisement) {
        // Rotation stops first so a pending post cannot show a new banner over the one that is
        // closing.
        removeBannersRunnable();

        int animationId = 0;
        ValueAnimator valueAnimator = null;

        if (advertisement.getPosition().equals("bottom")) {
            animationId = R.anim.slide_down;
            // Animates the padding from its current value back to the content's own value,
            // recorded in onViewCreated.
            valueAnimator = ValueAnimator.ofInt(mContent.getPaddingBottom(), mOriginalContentPaddingBottom);
            valueAnimator.addUpdateListener(animation -> mContent.setPadding(
                    mContent.getPaddingStart(),
                    mContent.getPaddingTop(),
                    mContent.getPaddingEnd(),
                    (Integer) animation.getAnimatedValue()));
        } else if (advertisement.getPosition().equals("top")) {
            animationId = R.anim.slide_up;
            valueAnimator = ValueAnimator.ofInt(mContent.getPaddingTop(), mOriginalContentPaddingTop);
            valueAnimator.addUpdateListener(animation -> mContent.setPadding(
                    mContent.getPaddingStart(),
                    (Integer) animation.getAnimatedValue(),
                    mContent.getPaddingEnd(),
                    mContent.getPaddingBottom()));
            // Restores the header scrolling that setAdToView turned off for a top ad.
            setAppBarLayoutScrollFlags();
        }

        if (valueAnimator != null) {
            valueAnimator.setDuration(getResources().getInteger(R.integer.ad_anim_duration));
            valueAnimator.start();
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }

        // Dragging the header is turned off in setAppBarLayoutBehavior, so content that cannot
        // scroll either way could not bring a collapsed header back; it is expanded here instead.
        ViewParent parent = mContent.getParent();
        if (parent instanceof NestedScrollView) {
            final NestedScrollView scrollView = (NestedScrollView) parent;
            if (!scrollView.canScrollVertically(1) && !scrollView.canScrollVertically(-1)) {
                mHeaderAppBarLayout.setExpanded(true);
            }
        }

        // The container is hidden only when its slide ends; ads in other positions get no
        // animation and their container was already hidden by setAdToView.
        if (animationId != 0) {
            final Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
            mAdContainer.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAdContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // The closed ad is recorded in AdChecker, so later calls to setAdToView, in this or
        // another fragment, skip it.
        AdChecker.getInstance().addClosedAd(advertisement);

        // While banners rotate, closing one marks banners as closed, and setBanner then starts no
        // rotation in later fragments.
        if (mBanners != null && !mBanners.isEmpty()) {
            AdChecker.getInstance().setClosedBanner();
        }

    }

    /**
     * Keeps banners that are visible and have a non-empty image, in their original order; a null
     * list gives an empty one, so onViewCreated moves on to the other kinds of ad.
     */
    private ArrayList<Advertisement> getVisibleBanners(ArrayList<Advertisement> originalBanners) {
        ArrayList<Advertisement> visibleBanners = new ArrayList<>();
        if (originalBanners != null) {
            for (Advertisement banner : originalBanners) {
                if (banner.getVisibility() && banner.getImage() != null && !banner.getImage().equals("")) {
                    visibleBanners.add(banner);
                }
            }
        }
        return visibleBanners;
    }

    /**
     * With a collapsing header, SCROLL with ENTER_ALWAYS lets the header scroll away and come back
     * on any upward scroll. Without it, the header returns only when the content is scrolled back
     * to the top.
     */
    private void setAppBarLayoutScrollFlags() {
        final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mHeader.getLayoutParams();

        if (getTheme().getCollapsingHeader()) {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        } else {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }

        mHeader.setLayoutParams(layoutParams);
    }

    /**
     * Only a CoordinatorLayout child gets the new behavior, which refuses drags so the header
     * moves only with content scrolling.
     */
    private void setAppBarLayoutBehavior() {
        final ViewGroup.LayoutParams layoutParams = mHeaderAppBarLayout.getLayoutParams();

        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });

            ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior(behavior);
        }
    }

    /**
     * Logs a SCREEN_VIEW event with the section name and the subclass's simple name; with no
     * section, nothing is logged.
     */
    private void setCurrentScreen() {
        Section section = getSection();

        if (section != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, section.getName());
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
}
