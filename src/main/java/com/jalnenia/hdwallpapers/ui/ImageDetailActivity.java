/*
 * Shows a swipeable pager of wallpapers taken from the shared photo list in AppController. Each
 * page is an ImageDetailFragment built from one photo's URL, and all pages load through a single
 * cached ImageFetcher. On start it requests a medium-rectangle AdMob ad shown in an overlay whose
 * close button appears after a five-second countdown. Once that overlay is closed, dismissed or
 * fails, a bottom banner is requested in portrait, falling back from AdMob to Facebook to
 * Millennial Media inline to StartApp as each one fails. Lifecycle and configuration callbacks
 * pause, resume, remove and destroy these ad views and the fetcher's cache.
 */
package com.jalnenia.hdwallpapers.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnenia.hdwallpapers.FullScreenViewActivity;
import com.jalnenia.hdwallpapers.R;
import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Wallpaper;
import com.jalnenia.hdwallpapers.util.ImageCache;
import com.jalnenia.hdwallpapers.util.ImageFetcher;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that onClick can open the pager's current wallpaper in
 * FullScreenViewActivity.
 */
public class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Int extra holding the page index to open; when it is absent, the -1 default leaves the pager
     * on its first page.
     */
    public static final String KEY_EXTRA_IMAGE = "com.jalnenia.hdwallpapers.extra_image";
    public static final String KEY_EXTRA_SUBTITLE = "com.jalnenia.hdwallpapers.extra_subtitle";
    /**
     * Directory name passed to ImageCacheParams for the fetcher's cache.
     */
    private static final String IMAGE_CACHE_DIR = "images";
    private ImagePagerAdapter mAdapter;
    private ViewPager mPager;
    private ImageFetcher mImageFetcher;

    private Toolbar mToolbar;
    private String mSubtitle;

    private LinearLayout admobFbMmSaLinearLayout;

    /**
     * Set once in onCreate from AppController; the adapter's page count, getItem and onClick all
     * index into it by pager position.
     */
    private ArrayList<Wallpaper> photosList;

    private RelativeLayout relativeBannerLayout;
    private LinearLayout linearLayoutBannerContainer;
    private CountDownTimer countDownTimer;
    private ImageView bannerImageViewClose;
    private TextView timerTextView;

    /**
     * Becomes true once the medium-rectangle overlay is gone (closed, failed or dismissed) and
     * false when it loads. A return to portrait requests a bottom banner only while it is true, so
     * the bottom banner does not appear alongside a visible overlay.
     */
    private boolean isRelativeBannerLayoutNotPresent = false;

    /**
     * Used only by changeOrientation to post the delayed release of the forced landscape.
     */
    private Handler screenRotationHandler;

    private AdView admobMediumRectAdView;
    private AdView admobBottomAdView;
    /**
     * Fallback banners; each field is nulled by its remove or destroy method, so a new request
     * always replaces the old view instead of stacking a second one.
     */
    private com.facebook.ads.AdView fbAdView;
    private InlineAd inlineAd;
    private Banner startAppBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Lifts all StrictMode thread checks above Gingerbread, so disk or network work on the
        // main thread raises no policy violation; this is set before super.onCreate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        screenRotationHandler = new Handler();

        mSubtitle = getIntent().getStringExtra(KEY_EXTRA_SUBTITLE);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_image_detail_activity);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.default_activity_title);
        getSupportActionBar().setSubtitle(mSubtitle);

        // Starting in landscape hides the toolbar and goes fullscreen, the same state
        // onConfigurationChanged sets on a turn to landscape.
        final int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                break;
            default:
                break;
        }

        relativeBannerLayout = (RelativeLayout) findViewById(R.id.relative_banner_layout);
        admobFbMmSaLinearLayout = (LinearLayout) findViewById(R.id.admob_fb_mm_sa_linear_layout);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Half the longer screen side, e.g. 1080x1920 px gives 960, is the size handed to the
        // ImageFetcher for every page.
        int size = Math.max(height, width) / 2;

        photosList = AppController.getInstance().getPhotosList();

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        mImageFetcher = new ImageFetcher(this, size);

        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

        // The count is captured once here, so later changes to photosList's size do not change the
        // number of pages.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), photosList.size());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        // Keeps two pages on each side of the current one alive, so neighbouring images are
        // already loaded when swiped to.
        mPager.setOffscreenPageLimit(2);

        bannerImageViewClose = (ImageView) findViewById(R.id.banner_imageViewClose);
        // The overlay stays hidden until the medium-rectangle ad reports onAdLoaded.
        relativeBannerLayout.setVisibility(View.GONE);
        linearLayoutBannerContainer = (LinearLayout) findViewById(R.id.banner_container_linear_layout);

        timerTextView = (TextView) findViewById(R.id.timer_text_view);

        admobMediumRectAdView = new AdView(this);
        admobMediumRectAdView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        admobMediumRectAdView.setAdUnitId("YOUR_ADMOB_MEDIUM_RECT_AD_UNIT_ID");
        // The ad view is attached to the overlay's container before loading, so the overlay only
        // has to be made visible once the ad arrives.
        linearLayoutBannerContainer.addView(admobMediumRectAdView);

        // Closing the overlay removes and destroys the rectangle ad, marks the overlay as gone and
        // starts the bottom-banner chain if the screen is in portrait.
        bannerImageViewClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                linearLayoutBannerContainer.removeView(admobMediumRectAdView);
                relativeBannerLayout.setVisibility(View.GONE);
                destroyAdmobMediumRectAdView();
                isRelativeBannerLayoutNotPresent = true;
                loadAdmobBottomAdViewInPortraitOrientation();
            }
        });

        // Counts down 5000 ms in 1000 ms ticks. Each tick shows the whole seconds left by integer
        // division, e.g. 3200 ms shows "3", and onFinish swaps the number for the close button.
        countDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerTextView.setVisibility(View.VISIBLE);
                timerTextView.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                bannerImageViewClose.setVisibility(View.VISIBLE);
                timerTextView.setVisibility(View.GONE);
            }
        };

        admobMediumRectAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing the overlay and starting the countdown both wait for a loaded ad, so the
                // timer never runs over an empty box.
                relativeBannerLayout.setVisibility(View.VISIBLE);
                countDownTimer.start();
                isRelativeBannerLayoutNotPresent = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed rectangle ad takes the same teardown as the close button, so the
                // bottom-banner chain still starts even though the overlay was never shown.
                linearLayoutBannerContainer.removeView(admobMediumRectAdView);
                relativeBannerLayout.setVisibility(View.GONE);
                destroyAdmobMediumRectAdView();
                isRelativeBannerLayoutNotPresent = true;
                loadAdmobBottomAdViewInPortraitOrientation();
            }

            @Override
            public void onAdClosed() {
                // Dismissal after the ad was opened ends the overlay the same way as a failure or
                // a close.
                linearLayoutBannerContainer.removeView(admobMediumRectAdView);
                relativeBannerLayout.setVisibility(View.GONE);
                destroyAdmobMediumRectAdView();
                isRelativeBannerLayoutNotPresent = true;
                loadAdmobBottomAdViewInPortraitOrientation();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        // Issues the only request for the rectangle ad; it is never reloaded after being
        // destroyed.
        loadAdmobMediumRectAdView();

        // Set the current item based on the extra passed in to this activity
        final int extraCurrentItem = getIntent().getIntExtra(KEY_EXTRA_IMAGE, -1);
        // Without the extra the pager stays on page 0.
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }
    }

    /**
     * Run from the change-orientation menu item. It forces sensor landscape, then after 2000 ms
     * hands control back to the full sensor, so the device can rotate freely again.
     */
    private void changeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Release the forced landscape after a short delay so the sensor decides again
        screenRotationHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }, 2000);
    }

    /**
     * Bottom banners exist only in portrait; in landscape this does nothing, matching
     * onConfigurationChanged, which removes all banners in landscape.
     */
    private void loadAdmobBottomAdViewInPortraitOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                createAndRequestAdmobBottomAdView();
                break;
            default:
                break;
        }
    }

    /**
     * Second step of the bottom chain, reached when the AdMob banner fails. Any earlier Facebook
     * view is cleared first, and its own failure moves on to the Millennial Media inline ad.
     */
    private void createAndRequestFbAdView() {
        admobFbMmSaLinearLayout.setVisibility(View.VISIBLE);
        removeAndDestroyFbAdView();
        fbAdView = new com.facebook.ads.AdView(this, "YOUR_FB_PLACEMENT_ID", requireAdSizeForFbAdView());
        // The tag lets removeAndDestroyFbAdView check whether this view is still in the container
        // before removing it.
        fbAdView.setTag("fb_ad_view");
        admobFbMmSaLinearLayout.addView(fbAdView);
        fbAdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                removeAndDestroyFbAdView();
                createAndRequestMMInlineAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        fbAdView.loadAd();
    }

    /**
     * First step of the bottom-banner chain. It replaces any previous AdMob banner, sizes it from
     * the screen in dp, and on failure destroys itself and falls through to Facebook.
     */
    private void createAndRequestAdmobBottomAdView() {
        admobFbMmSaLinearLayout.setVisibility(View.VISIBLE);
        removeAndDestroyAdmobBottomAdView();
        admobBottomAdView = new AdView(this);
        admobBottomAdView.setAdSize(requireAdSizeForAdmobBottomAdView());
        admobBottomAdView.setAdUnitId("YOUR_ADMOB_BOTTOM_BANNER_AD_UNIT_ID");
        admobBottomAdView.setTag("admob_ad_view");
        admobFbMmSaLinearLayout.addView(admobBottomAdView);

        admobBottomAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                removeAndDestroyAdmobBottomAdView();
                createAndRequestFbAdView();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

        });

        AdRequest adRequest = new AdRequest.Builder().build();
        admobBottomAdView.loadAd(adRequest);
    }

    /**
     * Converts the screen size from px to dp and picks the largest size that fits. For example,
     * 1080x1920 px at density 3.0 is 360x640 dp, which fails the 728 and 468 width tests and
     * passes 320x100, giving LARGE_BANNER. Widths under 320 dp keep SMART_BANNER.
     */
    private com.google.android.gms.ads.AdSize requireAdSizeForAdmobBottomAdView() {
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float heightPixels = outMetrics.heightPixels / density;
        float widthPixels = outMetrics.widthPixels / density;
        if (widthPixels >= 728 && heightPixels >= 90)
            adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
        else if (widthPixels >= 468 && heightPixels >= 60)
            adSize = com.google.android.gms.ads.AdSize.FULL_BANNER;
        else if (widthPixels >= 320 && heightPixels >= 100)
            adSize = com.google.android.gms.ads.AdSize.LARGE_BANNER;
        else if (widthPixels >= 320 && heightPixels >= 50)
            adSize = com.google.android.gms.ads.AdSize.BANNER;
        return adSize;
    }

    /**
     * Same thresholds as the AdMob version, but Facebook offers only two heights: 468 dp or wider
     * gives BANNER_HEIGHT_90 and everything else stays at BANNER_HEIGHT_50. For example, 800x1280
     * dp gives 90.
     */
    private com.facebook.ads.AdSize requireAdSizeForFbAdView() {
        com.facebook.ads.AdSize adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float heightPixels = outMetrics.heightPixels / density;
        float widthPixels = outMetrics.widthPixels / density;
        if (widthPixels >= 728 && heightPixels >= 90)
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        else if (widthPixels >= 468 && heightPixels >= 60)
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        else if (widthPixels >= 320 && heightPixels >= 50)
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        return adSize;
    }

    /**
     * Third step of the chain. If createInstance throws MMException, the exception is swallowed
     * and the request below runs only when inlineAd is non-null.
     */
    private void createAndRequestMMInlineAd() {
        admobFbMmSaLinearLayout.setVisibility(View.VISIBLE);
        destroyMMInlineAd();
        try {
            inlineAd = InlineAd.createInstance("wallpaper_view_pager_banner", admobFbMmSaLinearLayout);
            inlineAd.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestFailed(InlineAd ad,
                                            InlineAd.InlineErrorStatus errorStatus) {
                    // runOnUiThread makes the StartApp view work run on the main thread, whichever
                    // thread delivered this failure.
                    destroyMMInlineAd();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            createAndRequestStartAppBanner();
                        }
                    });

                }

                @Override
                public void onRequestSucceeded(InlineAd ad) {
                }

                @Override
                public void onExpanded(InlineAd ad) {
                }

                @Override
                public void onClicked(InlineAd ad) {
                }

                @Override
                public void onCollapsed(InlineAd ad) {

                }

                @Override
                public void onAdLeftApplication(InlineAd ad) {

                }

                @Override
                public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {

                }

                @Override
                public void onResize(InlineAd ad, int width, int height) {

                }
            });

        } catch (MMException e) {
        }
        if (inlineAd != null) {// Make request
            // Asks the inline ad to refresh every 30000 ms (30 s).
            inlineAd.setRefreshInterval(30000);
            InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().setAdSize(requireInlineAdSize());
            inlineAd.request(inlineAdMetadata);
        }
    }

    /**
     * Last step of the chain. Its listener callbacks are empty, so nothing follows it whether it
     * loads or fails.
     */
    private void createAndRequestStartAppBanner() {
        admobFbMmSaLinearLayout.setVisibility(View.VISIBLE);
        removeStartAppBanner();
        startAppBanner = new Banner(this, new BannerListener() {

            @Override
            public void onReceiveAd(View view) {

            }

            @Override
            public void onFailedToReceiveAd(View view) {

            }

            @Override
            public void onClick(View view) {

            }
        });
        admobFbMmSaLinearLayout.addView(startAppBanner);
    }

    /**
     * Same dp thresholds as the other sizers; both 320-wide tiers map to BANNER, and BANNER is
     * also the default for narrower screens.
     */
    private InlineAd.AdSize requireInlineAdSize() {
        InlineAd.AdSize adSize = InlineAd.AdSize.BANNER;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float heightPixels = outMetrics.heightPixels / density;
        float widthPixels = outMetrics.widthPixels / density;
        if (widthPixels >= 728 && heightPixels >= 90)
            adSize = InlineAd.AdSize.LEADERBOARD;
        else if (widthPixels >= 468 && heightPixels >= 60)
            adSize = InlineAd.AdSize.FULL_BANNER;
        else if (widthPixels >= 320 && heightPixels >= 100)
            adSize = InlineAd.AdSize.BANNER;
        else if (widthPixels >= 320 && heightPixels >= 50)
            adSize = InlineAd.AdSize.BANNER;
        return adSize;
    }

    private void destroyMMInlineAd() {
        // Destroys only a live ad; after that the field is null, so the next create starts fresh.
        if ((inlineAd != null) && (!inlineAd.isDestroyed())) { //destroy
            inlineAd.destroy();
            inlineAd = null;
        }
    }

    private void removeAndDestroyFbAdView() {
        // Removal happens only when the tagged view is found in the container, and destroy only
        // when the field is set, so calling this with no Facebook ad does nothing.
        if (admobFbMmSaLinearLayout.findViewWithTag("fb_ad_view") != null) {
            admobFbMmSaLinearLayout.removeView(fbAdView);
        }
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
    }

    private void removeAndDestroyAdmobBottomAdView() {
        // Same pattern as the Facebook cleanup, keyed on the "admob_ad_view" tag.
        if (admobFbMmSaLinearLayout.findViewWithTag("admob_ad_view") != null) {
            admobFbMmSaLinearLayout.removeView(admobBottomAdView);
        }
        if (admobBottomAdView != null) {
            admobBottomAdView.destroy();
            admobBottomAdView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher resume work that onPause told it to cut short.
        mImageFetcher.setExitTasksEarly(false);
        if (admobMediumRectAdView != null) {
            admobMediumRectAdView.resume();
        }
        if (admobBottomAdView != null) {
            admobBottomAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the AdMob views before super.onPause, then tells the fetcher to stop early and
        // writes its cache out.
        if (admobMediumRectAdView != null) {
            admobMediumRectAdView.pause();
        }
        if (admobBottomAdView != null) {
            admobBottomAdView.pause();
        }
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        // Closes the image cache and releases every ad type before the activity goes away; each
        // release method skips ads that were never created.
        mImageFetcher.closeCache();
        destroyAdmobMediumRectAdView();
        removeAndDestroyAdmobBottomAdView();
        removeAndDestroyFbAdView();
        destroyMMInlineAd();
        removeStartAppBanner();
        super.onDestroy();
    }

    private void loadAdmobMediumRectAdView() {
        // The rectangle view is null once it has been closed, dismissed or failed, so this does
        // nothing then.
        if (admobMediumRectAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            admobMediumRectAdView.loadAd(adRequest);
        }
    }

    private void destroyAdmobMediumRectAdView() {
        if (admobMediumRectAdView != null) {
            admobMediumRectAdView.destroy();
            admobMediumRectAdView = null;
        }
    }

    private void removeStartAppBanner() {
        if (startAppBanner != null) {
            // Hides the banner before detaching it from the container and dropping the reference.
            startAppBanner.hideBanner();
            admobFbMmSaLinearLayout.removeView(startAppBanner);
            startAppBanner = null;
        }
    }

    /**
     * The main adapter that backs the ViewPager. A subclass of
     * FragmentStatePagerAdapter, which creates and destroys the
     * fragments on the fly instead of keeping them all in memory.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count fixed at construction from photosList's size.
         */
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds each page from the URL of the photo at that position.
            // FragmentStatePagerAdapter may call this again for a page that was destroyed earlier.
            return ImageDetailFragment.newInstance(photosList.get(position).getUrl());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape goes fullscreen and strips every bottom banner, and the banner container is
        // hidden. The overlay is not touched here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
            removeAndDestroyAdmobBottomAdView();
            removeAndDestroyFbAdView();
            destroyMMInlineAd();
            removeStartAppBanner();
            admobFbMmSaLinearLayout.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            // Returning to portrait restarts the chain from AdMob, but only after the overlay is
            // gone.
            if (isRelativeBannerLayoutNotPresent == true) createAndRequestAdmobBottomAdView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Full screen is delegated to an ImageDetailFragment; the orientation item runs
            // changeOrientation, and any other item goes to the superclass.
            case R.id.menu_item_full_screen:
                imageViewClick();
                break;
            case R.id.menu_item_change_orientation:
                changeOrientation();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_detail_activity_actions, menu);
        return true;
    }

    /**
     * Returns the ImageFetcher used to load the pager's images.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void onClick(View v) {
        // Looks up the wallpaper shown on the pager's current page and passes it to
        // FullScreenViewActivity.
        Wallpaper photo = photosList.get(mPager.getCurrentItem());
        Intent i = new Intent(ImageDetailActivity.this, FullScreenViewActivity.class);
        i.putExtra(FullScreenViewActivity.TAG_SEL_IMAGE, photo);
        startActivity(i);
    }

    private void imageViewClick() {
        // Calls imageViewClick on the first ImageDetailFragment in the fragment manager's list,
        // then stops; a null list does nothing.
        List<Fragment> fragmentsInTotal = getSupportFragmentManager().getFragments();
        if (fragmentsInTotal != null) {
            for (Fragment fragment : fragmentsInTotal) {
                if (fragment instanceof ImageDetailFragment) {
                    ImageDetailFragment imageDetailFragment = (ImageDetailFragment) fragment;
                    imageDetailFragment.imageViewClick();
                    break;
                }
            }
        }
    }

}
