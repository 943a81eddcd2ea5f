/*
 * Hosts the main screen of a wallpaper app: a navigation drawer lists stored photo categories,
 * each paired with a title and an icon resource, and a content frame shows one GridFragment for
 * the chosen category. onCreate builds the drawer's header, tools footer and category rows, and
 * starts the ad requests. When a connection is reported, it also starts a background fetch of the
 * store listing, whose version text is compared with the installed version to offer an update
 * dialog. Banner and interstitial ads each run as a fallback chain: a failed Facebook request
 * leads to Millennial Media, and a failed Millennial Media request leads to StartApp. A separate
 * AdMob interstitial is loaded up front and shown at random on resume and on each category switch,
 * while mDrawerListItemPosition ties drawer clicks, the refresh action and saved state together.
 */
package com.jalnenia.hdwallpapers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.jalnenia.hdwallpapers.adapter.NavDrawerListAdapter;
import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Category;
import com.jalnenia.hdwallpapers.util.AppRater;
import com.jalnenia.hdwallpapers.util.ConnectionDetector;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Receives album switches through onFragmentUpdate, which swaps the grid to another album without
 * touching the drawer selection.
 */
public class HDWallpapersActivity extends AppCompatActivity implements FragmentUpdateListener {

    /**
     * Package name appended to the store details link, to the share text and to the store page
     * that the version check downloads.
     */
    private static final String APP_PNAME = "com.jalnenia.hdwallpapers";

    public final static String COMMUNITY_PHOTOS_ID = "cmmnt";

    public final static String RECENT_ALBUM_ID = "rcnt";

    /**
     * Bundle key under which mDrawerListItemPosition survives activity recreation.
     */
    private static final String STATE_DRAWER_LIST_ITEM_POSITION = "drawer_list_item_position";

    private DrawerLayout mDrawerLayout;

    /**
     * The drawer panel itself; every open, close and isDrawerOpen call targets this view rather
     * than the list inside it.
     */
    private LinearLayout mDrawerView;

    private ListView mDrawerList;

    private LayoutInflater inflater;

    private ActionBarDrawerToggle mDrawerToggle;

    private Toolbar mToolbar;

    // nav drawer item titles
    private String[] navMenuTitles;

    private TypedArray navMenuIcons;

    /**
     * Drawer rows built once in onCreate, one per category, in the same order as albumsList.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    private NavDrawerListAdapter adapter;

    /**
     * Categories from the app's preference manager; their order defines drawer positions, so index
     * i here matches navMenuTitles[i] and icon i.
     */
    private List<Category> albumsList;

    // used to store app title
    private CharSequence mTitle;

    /**
     * Title shown while the drawer is open; it is captured from the activity title before any
     * category title replaces mTitle.
     */
    private CharSequence mDrawerTitle;

    /**
     * Index into albumsList and navMenuTitles for the category being shown. It is reused by the
     * refresh action and kept in the saved instance state.
     */
    private int mDrawerListItemPosition;

    private ConnectionDetector mConnectionDetector;

    /**
     * One builder is reused for the update dialog; each displayUpdateAppDialog call sets its
     * title, message, icon and both buttons again before create().
     */
    private AlertDialog.Builder updateAppDialog;

    /**
     * At most one version lookup is kept here: a new fetch cancels the previous task, and
     * onDestroy cancels the last one.
     */
    private AppVersionNameGetterTask mAppVersionNameGetterTask;

    // Facebook interstitial ad
    private InterstitialAd facebookInterstitialAd;

    // Facebook banner ad view
    private AdView fbAdView;

    // Layout holding the banner ads
    private LinearLayout mAdLayout;

    // Millennial Media interstitial ad
    private com.millennialmedia.InterstitialAd mmInterstitialAd;

    // Millennial Media inline ad, fallback for the Facebook banner
    private InlineAd inlineAd;

    // ADMOB INTERSTITIAL AD
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    // StartApp variables
    private Banner startAppBanner;

    /**
     * Stays null until the Millennial Media interstitial fails to load, which is why every
     * lifecycle forward to it checks for null first.
     */
    private StartAppAd startAppAd;

    /**
     * NewApi is suppressed for the status bar call, which is guarded by the Lollipop check below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize StartApp
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

        // Do not display splash ad on first launching
        StartAppAd.disableSplash();

        // Disable automatic interstitials
        StartAppAd.disableAutoInterstitial();

        // The layout must be set before any findViewById below, because each lookup searches this
        // view tree.
        setContentView(R.layout.activity_hdwallpapers);

        // On API levels above Gingerbread the thread policy is replaced with one that permits
        // everything, so disk or network work on the main thread is neither reported nor
        // penalised.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID_1", "YOUR_ADCOLONY_ZONE_ID_2");

        mToolbar = (Toolbar) findViewById(R.id.toolbar_hdwallpapers_activity);
        setSupportActionBar(mToolbar);

        updateAppDialog = new AlertDialog.Builder(this);

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_blue));
        }

        // Both titles start as the activity title; setTitle later overwrites only mTitle.
        mTitle = mDrawerTitle = getTitle();

        // getting drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = (LinearLayout) findViewById(R.id.drawer_view);

        // getting list to display slide menu items
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        // load names of slide menu items
        navMenuTitles = getResources().getStringArray(
                R.array.nav_drawer_category_titles);

        mConnectionDetector = new ConnectionDetector(this);

        inflater = getLayoutInflater();

        // Added as a non-selectable header, so it never reaches the item click listener, and every
        // category row sits one list position after its albumsList index.
        LinearLayout drawerSectionCategories = (LinearLayout) inflater
                .inflate(R.layout.drawer_section_categories, mDrawerList, false);
        mDrawerList.addHeaderView(drawerSectionCategories, null, false);

        // The list is passed as parent only for layout params, since attachToRoot is false; the
        // section is attached later as a footer once its click handlers are set.
        LinearLayout drawerSectionTools = (LinearLayout) inflater.inflate(
                R.layout.drawer_section_tools, mDrawerList, false);

        // Each tool row has its own click listener because the footer is added as non-selectable,
        // so taps on it never reach SlideMenuClickListener.
        RelativeLayout settingsTool = (RelativeLayout) drawerSectionTools
                .findViewById(R.id.settings_tool);
        settingsTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettings();
            }
        });

        RelativeLayout rateThisAppTool = (RelativeLayout) drawerSectionTools
                .findViewById(R.id.rate_this_app_tool);
        rateThisAppTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        RelativeLayout shareOnFacebookTool = (RelativeLayout) drawerSectionTools
                .findViewById(R.id.share_on_facebook_tool);
        shareOnFacebookTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareOnFacebook();
            }
        });

        RelativeLayout otherAppsTool = (RelativeLayout) drawerSectionTools
                .findViewById(R.id.other_apps_tool);
        otherAppsTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOtherApps();
            }
        });

        RelativeLayout sendFeedbackTool = (RelativeLayout) drawerSectionTools
                .findViewById(R.id.send_feedback_tool);
        sendFeedbackTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFeedback();
            }
        });

        RelativeLayout aboutTool = (RelativeLayout) drawerSectionTools
                .findViewById(R.id.about_tool);
        aboutTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAbout();
            }
        });

        RelativeLayout privacyPolicyTool = (RelativeLayout) drawerSectionTools
                .findViewById(R.id.privacy_policy_tool);
        privacyPolicyTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        // Header and footer are both added before setAdapter below, which older ListView versions
        // require.
        mDrawerList.addFooterView(drawerSectionTools, null, false);

        // Create and request facebook interstitial
        createAndRequestFbInterstitial();

        // Banner container shared by the Facebook banner and both of its fallbacks; it must be
        // found before createAndRequestFbAdView adds the first view to it.
        mAdLayout = (LinearLayout) findViewById(R.id.flAdLayout);
        createAndRequestFbAdView();

        // AdMob interstitial kept apart from the fallback chain; it is loaded here and again after
        // each close, and shown only by displayAdmobInterstitial.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        interstitialAd.setAdListener(new AdListener() {
            // Preferences are fetched once, when the listener is built; the callbacks below record
            // in is_admob_alive whether the last load succeeded.
            private SharedPreferences prefs = getSharedPreferences(
                    "pref_admob_alive_state", Context.MODE_PRIVATE);

            @Override
            public void onAdClosed() {
                // When interstitial closes load a new one
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load stores false with commit, which writes synchronously; a later
                // success flips the value back in onAdLoaded.
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("is_admob_alive", false);
                    editor.commit();
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("is_admob_alive", true);
                    editor.commit();
                }
            }

            @Override
            public void onAdOpened() {

            }
        });
        // load the first ad
        loadAdmobInterstitial();

        navDrawerItems = new ArrayList<NavDrawerItem>();

        albumsList = AppController.getInstance().getPrefManger().getCategories();

        // adding nav drawer items to array
        int count = 0;
        // Categories are paired with titles and icons by position: the category at index 2 gets
        // navMenuTitles[2] and icon 2. There must be at least as many titles as categories, or
        // navMenuTitles[count] throws; a missing icon yields -1.
        navMenuIcons = getResources().obtainTypedArray(
                R.array.nav_drawer_icons_blue);
        for (Category category : albumsList) {
            navDrawerItems.add(new NavDrawerItem(category.getId(),
                    navMenuTitles[count], navMenuIcons.getResourceId(count, -1),
                    true, category.getNumPhotos()));
            count++;
        }

        // Recycle the typed array
        navMenuIcons.recycle();

        // Category taps go through SlideMenuClickListener, which converts list positions into
        // albumsList indexes.
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // setting the nav drawer list adapter
        adapter = new NavDrawerListAdapter(this, navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // Home-as-up shows the toggle icon; its taps arrive at onOptionsItemSelected, where they
        // are passed to mDrawerToggle first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both string arguments serve as the open and close descriptions. The callbacks swap the
        // toolbar title between the category and the app title, and invalidate the menu so the
        // content actions are hidden while the drawer is open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        // Registering the toggle lets it follow drawer slides; syncState in onPostCreate then sets
        // its starting icon.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Only a fresh start shows category 0. After recreation, the fragment manager restores the
        // shown fragment and onRestoreInstanceState restores the index, so calling displayView
        // here would replace that fragment.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            mDrawerListItemPosition = 0;
            displayView(0);
        }
        // The rating prompt and the store version check both run only when a connection is
        // reported at creation time.
        if (mConnectionDetector.isConnectedToInternet()) {

            // Application rater
            AppRater.app_launched(this);

            fetchAppVersionNameFromStore();
        }
    }

    /**
     * Cancelling with false does not interrupt a fetch that is already running, but AsyncTask then
     * skips its onPostExecute, so only the newest task can open the dialog.
     */
    private void fetchAppVersionNameFromStore() {

        if (mAppVersionNameGetterTask != null) {
            mAppVersionNameGetterTask.cancel(false);
        }
        mAppVersionNameGetterTask = new AppVersionNameGetterTask();
        mAppVersionNameGetterTask.execute();
    }

    /**
     * A NameNotFoundException from looking up this app's own package goes to the caller, which
     * ignores it.
     */
    private void displayUpdateAppDialog(String versionNameInPlayStore)
            throws NameNotFoundException {

        String currentAppVersionName = getPackageManager().getPackageInfo(
                getPackageName(), 0).versionName;

        // The dialog shows only when the store name is the newer one, e.g. "1.10" after "1.9".
        // Equal names, or an installed name that is newer, show nothing.
        if (compareVersionNames(currentAppVersionName, versionNameInPlayStore) < 0) {

            updateAppDialog.setTitle(getString(R.string.update_app_dialog_name)
                    + " " + versionNameInPlayStore);
            updateAppDialog.setMessage(R.string.update_app_dialog_msg);
            updateAppDialog.setIcon(R.drawable.ic_launcher);
            updateAppDialog.setNegativeButton(
                    R.string.update_app_dialog_later, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Just close the dialog
                            dialog.dismiss();
                        }
                    });
            updateAppDialog.setPositiveButton(
                    R.string.update_app_dialog_update, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appUpdateViaStore();
                        }
                    });
            // Back still closes the dialog, but a touch outside does not, so the user must press a
            // button or back.
            final AlertDialog dialog = updateAppDialog.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Compares two version names part by part, the parts split at dots; parts of digits compare
     * as numbers, others as text, and a missing part counts as "0".
     */
    private static int compareVersionNames(String first, String second) {
        // Example: "2.0" against "2" pads the second name to ["2","0"], so all parts match and 0
        // is returned; "1.0b" against "1.0a" compares "0b" with "0a" as text and returns a
        // positive value. BigInteger keeps digit runs longer than a long from overflowing.
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            String firstPart = i < firstParts.length ? firstParts[i] : "0";
            String secondPart = i < secondParts.length ? secondParts[i] : "0";
            // Numbers are compared only when both parts are all digits: "12" against "3" is
            // positive as numbers, even though "12" sorts before "3" as text, while "12" against
            // "3a" falls back to text.
            int result = firstPart.matches("\\d+") && secondPart.matches("\\d+")
                    ? new BigInteger(firstPart).compareTo(new BigInteger(secondPart))
                    : firstPart.compareToIgnoreCase(secondPart);
            // The first unequal part decides the result; later parts are not examined.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private void appUpdateViaStore() {

        boolean isIntentSafe = false;

        closeDrawer();

        Uri appUri = Uri.parse("market://details?id=" + APP_PNAME);
        final Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
        // Verify that the intent will resolve to an activity
        PackageManager pm = getPackageManager();
        // queryIntentActivities returns an empty list when no app handles market links, and
        // startActivity would then throw ActivityNotFoundException, so a toast is shown instead.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            startActivity(intent);
        } else {
            Toast.makeText(HDWallpapersActivity.this,
                    R.string.play_store_not_reached, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First link of the interstitial chain: any earlier Facebook interstitial is destroyed and a
     * new one is requested, and an error hands over to Millennial Media.
     */
    private void createAndRequestFbInterstitial() {
        destroyFbInterstitial();
        facebookInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        // Set the listener interface so we are notified when the ad is clicked, dismissed and
        // when errors occur.
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After a dismissal the ad is released and the field cleared, so
                // displayFbInterstitial then finds nothing; no new Facebook interstitial is
                // requested here.
                destroyFbInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the chain moves to Millennial Media; the Facebook interstitial is
                // requested only from onCreate, so its slot stays empty for the rest of this
                // activity's life.
                destroyFbInterstitial();
                createAndRequestMMInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookInterstitialAd.loadAd();
    }

    private void destroyFbInterstitial() {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }
    }

    /**
     * The isDestroyed guard keeps destroy from being called twice on the same instance.
     */
    private void destroyMMInterstitial() {
        if (mmInterstitialAd != null && !mmInterstitialAd.isDestroyed()) {
            mmInterstitialAd.destroy();
            mmInterstitialAd = null;
        }
    }

    /**
     * Called on back press; each network is tried in turn and shows only if its ad is loaded or
     * ready. Each later network is requested only after the earlier one has failed and been
     * released.
     */
    private void performDisplayInterstitialSwitch() {
        displayFbInterstitial();
        displayMMInterstitial();
        displayStartAppInterstitial();
    }

    private void displayStartAppInterstitial() {
        if (startAppAd != null && startAppAd.isReady()) {
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                }
            });
        }
    }

    /**
     * Stores the category index so that refresh and recreation keep the same album; StartApp
     * receives the bundle only if its interstitial was created.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_DRAWER_LIST_ITEM_POSITION, mDrawerListItemPosition);
        if (startAppAd != null) {
            startAppAd.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate; getInt yields 0 when the key is absent.
        mDrawerListItemPosition = savedInstanceState.getInt(STATE_DRAWER_LIST_ITEM_POSITION);
        if (startAppAd != null) {
            startAppAd.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void displayFbInterstitial() {
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
            facebookInterstitialAd.show();
        }
    }

    /**
     * Second link of the interstitial chain, started from the Facebook error callback. A load
     * failure releases this ad and requests a StartApp interstitial; if creation throws
     * MMException, nothing is assigned and no StartApp request follows.
     */
    private void createAndRequestMMInterstitial() {
        destroyMMInterstitial();
        try {
            mmInterstitialAd = com.millennialmedia.InterstitialAd.createInstance(
                    "quit_app_inter");
            mmInterstitialAd.setListener(new com.millennialmedia.InterstitialAd.InterstitialListener() {
                        @Override
                        public void onLoaded(com.millennialmedia.InterstitialAd interstitialAd) {

                        }

                        @Override
                        public void onLoadFailed(com.millennialmedia.InterstitialAd interstitialAd,
                                                 com.millennialmedia.InterstitialAd.InterstitialErrorStatus errorStatus) {
                            destroyMMInterstitial();
                            loadStartAppInterstitial();
                        }

                        @Override
                        public void onShown(com.millennialmedia.InterstitialAd interstitialAd) {

                        }

                        @Override
                        public void onShowFailed(com.millennialmedia.InterstitialAd interstitialAd,
                                                 com.millennialmedia.InterstitialAd.InterstitialErrorStatus errorStatus) {

                        }

                        @Override
                        public void onClosed(com.millennialmedia.InterstitialAd interstitialAd) {

                        }

                        @Override
                        public void onClicked(com.millennialmedia.InterstitialAd interstitialAd) {

                        }

                        @Override
                        public void onAdLeftApplication(com.millennialmedia.InterstitialAd interstitialAd) {

                        }

                        @Override
                        public void onExpired(com.millennialmedia.InterstitialAd interstitialAd) {
                            // On expiry the same instance is reloaded rather than a new one being
                            // created.
                            reloadMMInterstitialOnExpiration();
                        }
                    }
            );
            loadMMInterstitial();
        } catch (MMException e) {

        }
    }

    /**
     * Also called from onResume, so an ad that expired while the activity was in the background is
     * requested again.
     */
    private void reloadMMInterstitialOnExpiration() {
        if (mmInterstitialAd != null && mmInterstitialAd.hasExpired()) {
            loadMMInterstitial();
        }
    }

    private void loadMMInterstitial() {
        if (mmInterstitialAd != null) {
            // Lets the interstitial be served in either orientation.
            com.millennialmedia.InterstitialAd.InterstitialAdMetadata interstitialAdMetadata = new com.millennialmedia.InterstitialAd.InterstitialAdMetadata()
                    .setSupportedOrientations("portrait, landscape");
            mmInterstitialAd.load(this, interstitialAdMetadata);
        }
    }

    private void displayMMInterstitial() {
        if (mmInterstitialAd != null && mmInterstitialAd.isReady()) {
            // show can throw MMException; the exception is caught so that the back press still
            // goes on to super.onBackPressed.
            try {
                mmInterstitialAd.show(HDWallpapersActivity.this);
            } catch (MMException e) {

            }
        }
    }

    /**
     * First link of the banner chain. Any previous banner is destroyed, and a new one sized by
     * requireAdSizeForFbAdView is added to mAdLayout before loading; an error swaps it for a
     * Millennial Media inline ad.
     */
    private void createAndRequestFbAdView() {
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        fbAdView = new AdView(this,
                "YOUR_FB_BANNER_PLACEMENT_ID", requireAdSizeForFbAdView());
        mAdLayout.addView(fbAdView);
        fbAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The null check makes the fallback run once: the first error clears fbAdView, so
                // a repeated error for the same view does nothing.
                if (fbAdView != null) {
                    mAdLayout.removeView(fbAdView);
                    fbAdView.destroy();
                    fbAdView = null;
                    createMMInlineAd();
                    startMMAdvertising(requireInlineAdSize());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbAdView.loadAd();
    }

    /**
     * Creates the inline ad inside mAdLayout; startMMAdvertising sends the request separately. An
     * MMException here leaves inlineAd unassigned, so startMMAdvertising then does nothing.
     */
    private void createMMInlineAd() {
        destroyMMInlineAd();
        try {
            inlineAd = InlineAd.createInstance("wallpaper_grid_banner", mAdLayout);
            inlineAd.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(InlineAd iAd) {

                }

                @Override
                public void onRequestFailed(InlineAd iAd, InlineAd.InlineErrorStatus errorStatus) {
                    destroyMMInlineAd();
                    // Creating the banner adds a view to mAdLayout, so the work is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // fall back to the StartApp banner
                            createAndRequestStartAppBanner();
                        }
                    });
                }

                @Override
                public void onClicked(InlineAd iAd) {

                }

                @Override
                public void onResize(InlineAd iAd, int width, int height) {

                }

                @Override
                public void onResized(InlineAd iAd, int width, int height, boolean toOriginalSize) {

                }

                @Override
                public void onExpanded(InlineAd iAd) {

                }

                @Override
                public void onCollapsed(InlineAd iAd) {

                }

                @Override
                public void onAdLeftApplication(InlineAd iAd) {

                }
            });
        } catch (MMException e) {

        }
    }

    /**
     * The refresh interval is in milliseconds, so the banner refreshes every 30 seconds; the size
     * comes from requireInlineAdSize.
     */
    private void startMMAdvertising(InlineAd.AdSize adSize) {
        if (inlineAd != null) {
            inlineAd.setRefreshInterval(30000);
            InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().setAdSize(adSize);
            inlineAd.request(inlineAdMetadata);
        }
    }

    /**
     * Third link of the banner chain. A banner built earlier is shown again instead of adding a
     * second view; otherwise a new StartApp banner is created and appended to mAdLayout.
     */
    private void createAndRequestStartAppBanner() {
        if (startAppBanner != null) {
            startAppBanner.showBanner();
        } else {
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
            mAdLayout.addView(startAppBanner);
        }
    }

    /**
     * Both onDestroy and the request-failure callback call this; the isDestroyed guard keeps
     * destroy to once per instance.
     */
    private void destroyMMInlineAd() {
        if (inlineAd != null && !inlineAd.isDestroyed()) {
            inlineAd.destroy();
            inlineAd = null;
        }
    }

    /**
     * Picks a Millennial Media size from the screen size in dp, checking the largest first.
     * Example: 1080x1920 px at density 3.0 is 360x640 dp, too narrow for 468 or 728, so BANNER;
     * 2048x1536 px at density 2.0 is 1024x768 dp, so LEADERBOARD. Below 320 dp wide, the initial
     * BANNER is returned.
     */
    private InlineAd.AdSize requireInlineAdSize() {

        InlineAd.AdSize adsize = InlineAd.AdSize.BANNER;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Dividing pixels by density converts them to dp, the unit the thresholds below use.
        float screenHeight = outMetrics.heightPixels / density;
        float screenWidth = outMetrics.widthPixels / density;

        int minAppWidth = 320;
        int midAppWidth = 468;
        int maxAppWidth = 728;
        int minAppHeight = 50;
        int midAppHeight = 60;
        int maxAppHeight = 90;
        int tabletAppHeight = 100;

        if (screenWidth >= maxAppWidth && screenHeight >= maxAppHeight) {
            adsize = InlineAd.AdSize.LEADERBOARD;
        } else if (screenWidth >= midAppWidth && screenHeight >= midAppHeight) {
            adsize = InlineAd.AdSize.FULL_BANNER;
        } else if (screenWidth >= minAppWidth && screenHeight >= tabletAppHeight) {
            adsize = InlineAd.AdSize.BANNER;
        } else if (screenWidth >= minAppWidth && screenHeight >= minAppHeight) {
            adsize = InlineAd.AdSize.BANNER;
        }

        return adsize;
    }

    /**
     * Same dp test for the Facebook banner, which offers only 50 and 90 dp heights: any screen at
     * least 468 dp wide and 60 dp tall gets BANNER_HEIGHT_90. Example: 1920x1080 px at density 3.0
     * is 640x360 dp, so height 90; the same device in portrait, at 360x640 dp, gets height 50.
     */
    private AdSize requireAdSizeForFbAdView() {

        AdSize adsize = AdSize.BANNER_HEIGHT_50;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float screenHeight = outMetrics.heightPixels / density;
        float screenWidth = outMetrics.widthPixels / density;

        int minAppWidth = 320;
        int midAppWidth = 468;
        int maxAppWidth = 728;
        int minAppHeight = 50;
        int midAppHeight = 60;
        int maxAppHeight = 90;

        if (screenWidth >= maxAppWidth && screenHeight >= maxAppHeight) {
            adsize = AdSize.BANNER_HEIGHT_90;
        } else if (screenWidth >= midAppWidth && screenHeight >= midAppHeight) {
            adsize = AdSize.BANNER_HEIGHT_90;
        } else if (screenWidth >= minAppWidth && screenHeight >= minAppHeight) {
            adsize = AdSize.BANNER_HEIGHT_50;
        }

        return adsize;
    }

    /**
     * Cancels the version lookup so its onPostExecute cannot build a dialog for this finished
     * activity. It then releases the banners and detaches the StartApp banner from mAdLayout
     * before calling super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (mAppVersionNameGetterTask != null) {
            mAppVersionNameGetterTask.cancel(false);
        }
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        destroyMMInlineAd();
        if (startAppBanner != null) {
            startAppBanner.hideBanner();
            mAdLayout.removeView(startAppBanner);
            startAppBanner = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the store listing off the main thread and hands its version text to onPostExecute,
     * which runs on the main thread.
     */
    private class AppVersionNameGetterTask extends
            AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                // Waits up to 30000 ms for the page and takes the own text of the first element
                // with itemprop softwareVersion. Any failure, including a missing element (first()
                // then returns null), is caught and yields null.
                newVersion = Jsoup
                        .connect(
                                "https://play.google.com/store/apps/details?id="
                                        + APP_PNAME + "&hl=en")
                        .timeout(30000)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get()
                        .select("div[itemprop=softwareVersion]").first()
                        .ownText();

            } catch (Exception e) {
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // Null or empty text skips the comparison, so a failed fetch shows nothing.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                try {
                    displayUpdateAppDialog(onlineVersion);
                } catch (NameNotFoundException e) {
                }
            }
        }
    }

    /**
     * Third link of the interstitial chain, reached only from the Millennial Media load failure;
     * AUTOMATIC mode leaves the ad type to StartApp. Creating this object is also what enables the
     * lifecycle forwards guarded by null checks.
     */
    private void loadStartAppInterstitial() {
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            }
        });
    }

    /**
     * The field is set in onCreate before the first call, and the null check covers any call made
     * before that.
     */
    private void loadAdmobInterstitial() {
        if (interstitialAd != null) {
            AdRequest adRequestInterstitial = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequestInterstitial);
        }
    }

    /**
     * Math.random() returns a value in [0, 1), so a loaded ad is shown on about 60% of calls: a
     * draw of 0.42 shows it and 0.75 skips it. Called from onResume and from every displayView,
     * including the first one in onCreate.
     */
    private void displayAdmobInterstitial() {
        if (Math.random() <= 0.6 && interstitialAd != null
                && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (startAppAd != null) {
            startAppAd.onPause();
        }
    }

    /**
     * Each resume may show the AdMob interstitial, forwards the resume to StartApp if its ad
     * exists, and re-requests an expired Millennial Media interstitial.
     */
    @Override
    protected void onResume() {
        super.onResume();
        displayAdmobInterstitial();
        if (startAppAd != null) {
            startAppAd.onResume();
        }
        reloadMMInterstitialOnExpiration();
    }

    /**
     * The drawer is closed and an interstitial offered before super, which pops the fragment back
     * stack or finishes the activity.
     */
    @Override
    public void onBackPressed() {
        closeDrawer();
        performDisplayInterstitialSwitch();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hdwallpapers_activity_actions, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean handled = false;

        // The hardware menu key toggles the drawer and is consumed; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mDrawerLayout.isDrawerOpen(mDrawerView)) {
                mDrawerLayout.openDrawer(mDrawerView);
            } else {
                mDrawerLayout.closeDrawer(mDrawerView);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, e);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true so the share, rate and refresh cases report the item as handled; only the
        // default case asks the superclass.
        boolean handled = true;

        // The toggle consumes the home button tap and opens or closes the drawer; only other items
        // reach the switch.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {

                case R.id.menu_item_share:
                    shareApp();
                    break;

                case R.id.menu_item_rate:
                    rateApp();
                    break;

                // Refresh the current displaying photos grid.
                case R.id.menu_item_refresh:
                    // Building a fragment with the same index creates a fresh GridFragment for the
                    // current album; like any displayView call, it may also show the AdMob
                    // interstitial.
                    displayView(mDrawerListItemPosition);
                    break;

                default:
                    handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Closes the drawer only when it is open, so callers can use it without checking its state.
     */
    private void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView);
        }
    }

    private void showSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        closeDrawer();
    }

    private void showFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
        closeDrawer();
    }

    /**
     * Shares the store link through the Facebook app when that app handles ACTION_SEND, and
     * otherwise through the Facebook sharer page in a browser.
     */
    private void shareOnFacebook() {

        closeDrawer();

        final String urlToShare = getString(R.string.play_store_app_uri)
                + APP_PNAME;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

        // See if official Facebook app is found
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(
                intent, 0);
        // The first handler whose package starts with com.facebook.katana is pinned with
        // setPackage, so that app receives the text directly without a chooser.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName
                    .startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        // As fallback, launch sharer.php in a browser
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
                    + urlToShare;
            // The fallback replaces the send intent with a view intent, which drops the text
            // extra; the link travels in the u query parameter instead.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        startActivity(intent);
    }

    /**
     * Launch Play Store search for other apps.
     */
    private void showOtherApps() {

        boolean isIntentSafe = false;

        closeDrawer();
        // The search query comes from the other_apps_query string resource.
        Uri appUri = Uri.parse("market://search?q="
                + getString(R.string.other_apps_query));
        final Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
        // Verify that the intent will resolve to an activity
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            startActivity(intent);
        } else {
            Toast.makeText(HDWallpapersActivity.this,
                    R.string.play_store_not_reached, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Open Play Store with current app page.
     */
    private void rateApp() {

        closeDrawer();

        boolean isIntentSafe = false;

        Uri appUri = Uri.parse("market://details?id=" + APP_PNAME);
        final Intent intent = new Intent(Intent.ACTION_VIEW, appUri);

        // Verify that the intent will resolve to an activity
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {

            // The flag is written only when the store can be opened, just before leaving for the
            // store page.
            SharedPreferences prefs = getSharedPreferences("apprater",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
            startActivity(intent);
        } else {
            Toast.makeText(HDWallpapersActivity.this,
                    R.string.play_store_not_reached, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launch share intent with app installation url
     */
    private void shareApp() {

        boolean isIntentSafe = false;

        closeDrawer();
        // The resolve check runs on a bare text/plain send intent; extras are added only once a
        // handler is known to exist.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Verify that the intent will be resolved to an activity
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            // The share text is the share_string resource, then a space, then the store URI prefix
            // with the package name appended.
            final String shareString = getString(R.string.share_string) + " "
                    + getString(R.string.play_store_app_uri) + APP_PNAME;

            intent.putExtra(Intent.EXTRA_TEXT, shareString);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            // createChooser makes the system list every handler instead of going straight to a
            // default app.
            startActivity(Intent
                    .createChooser(intent, getString(R.string.share_app_chooser)));
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.sharing_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        closeDrawer();
    }

    /**
     * Opens the policy page in a browser if any activity handles the link; otherwise a toast
     * reports that no browser was found.
     */
    private void showPrivacyPolicy() {

        boolean isIntentSafe = false;

        Uri appUri = Uri
                .parse("https://privacy-policy.example/photo-gallery-privacy-policy");
        final Intent intent = new Intent(Intent.ACTION_VIEW, appUri);

        // Verify that the intent will resolve to an activity
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            startActivity(intent);
        } else {
            Toast.makeText(HDWallpapersActivity.this,
                    R.string.no_browsers_found, Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Called whenever we call invalidateOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content
        // view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
        // findItem returns null if the inflated menu lacks any of these ids, so all three must
        // stay in hdwallpapers_activity_actions.
        menu.findItem(R.id.menu_item_share).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_item_rate).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_item_refresh).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        /**
         * Header and footer rows are non-selectable, so only category rows arrive here; for
         * example, the first category row is list position 1 and becomes index 0.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // position is shifted by one because of the list header
            mDrawerListItemPosition = position - 1;

            // display view for selected nav drawer item
            displayView(position - 1);
        }
    }

    /**
     * Displaying photos fragment view
     */
    private void displayView(int position) {

        // position must be a valid index into both albumsList and navMenuTitles; callers pass 0, a
        // stored index, or a click position minus one. An AdMob interstitial may be shown first,
        // with the same random chance as on resume.
        displayAdmobInterstitial();

        // update the main content by replacing fragments

        String albumId = albumsList.get(position).getId();

        // A new fragment is built on each call, so choosing the current category again reloads its
        // grid.
        Fragment fragment = GridFragment.newInstance(albumId, navMenuTitles[position]);

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace removes whatever fragment is in frame_container, and the transaction is not
            // added to the back stack.
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            // update selected item and title, then close the drawer
            setTitle(navMenuTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerView);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // mTitle is what onDrawerClosed restores, so a category title survives the drawer opening
        // and closing.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces the grid with a fragment for the given album and title, first popping the top
     * back-stack entry; both operations are queued on the fragment manager and run in that order.
     * The drawer index and toolbar title are left unchanged, so a later refresh reloads the
     * drawer's category, not this album.
     */
    @Override
    public void onFragmentUpdate(String albumId, String albumTitle) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.popBackStack();

        Fragment fragment = GridFragment.newInstance(albumId, albumTitle);
        if (fragment != null) {

            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();
        }
    }
}
