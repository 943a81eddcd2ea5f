/*
 * Shows one wallpaper, passed in the launching intent, at full screen height inside a horizontal
 * scroll view that scrolls by itself. It first fetches a JSON document that names the
 * full-resolution image URL and its size, then loads that bitmap through the shared Volley image
 * loader. Until the bitmap arrives, the spinner shows and the action bar and the set and download
 * buttons stay hidden. Rotation switches between a portrait mode that only scrolls and a zoomable
 * landscape mode, and refits the image to the new screen height. Leaving by up navigation or by a
 * confirmed back press tries to show whichever of the Facebook, Millennial Media and StartApp
 * interstitials has loaded; onCreate starts requesting them in a fallback chain.
 */
package com.jalnenia.hdwallpapers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Wallpaper;
import com.jalnenia.hdwallpapers.util.Utils;
import com.jalnenia.hdwallpapers.view.TouchImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.millennialmedia.MMException;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show the selected wallpaper in full screen mode
 */
@SuppressLint("ClickableViewAccessibility")
public class FullScreenViewActivity extends ActionBarActivity implements OnClickListener {

	public static final String IMAGE_PATH_TO_CROP = "image_path_to_crop";
	public static final String IMAGE_WIDTH_TO_CROP = "image_width_to_crop";
	public static final String IMAGE_HEIGHT_TO_CROP = "image_height_to_crop";

	/**
	 * Tags every Volley request this screen adds, so onStop can cancel them all together through
	 * cancelPendingRequests.
	 */
	private static final String TAG = FullScreenViewActivity.class
			.getSimpleName();

	/**
	 * Intent extra key under which callers put the Serializable Wallpaper that onCreate reads.
	 */
	public static final String TAG_SEL_IMAGE = "selectedImage";

	/**
	 * JSON keys followed in order, entry then media$group then the first element of media$content,
	 * to reach the url, width and height of the full-resolution image.
	 */
	private static final String TAG_ENTRY = "entry";
	private static final String TAG_MEDIA_GROUP = "media$group";
	private static final String TAG_MEDIA_CONTENT = "media$content";
	private static final String TAG_IMG_URL = "url";
	private static final String TAG_IMG_WIDTH = "width";
	private static final String TAG_IMG_HEIGHT = "height";

	/**
	 * Wallpaper from the launching intent; it supplies the JSON URL, the raw byte size and the
	 * category.
	 */
	private Wallpaper selectedPhoto;
	private TouchImageView fullImageView;
	private LinearLayout llSetWallpaper, llDownloadWallpaper;
	private ProgressBar pbLoader;
	private Utils utils;
	/**
	 * Size in kilobytes shown by the info dialog, truncated toward zero from the raw byte count.
	 */
	private int photoSize;
	/**
	 * The category comes straight from the wallpaper; the resolution is built as "width * height"
	 * once the JSON has been parsed.
	 */
	private String photoCategory, photoResolution;
	private String imageUrl;// needed for sharing
	/**
	 * Stay 0 until the JSON arrives, which makes adjustImageAspect return early; afterwards a
	 * rotation can refit the view from these values alone.
	 */
	private int imageWidth, imageHeight;

	/**
	 * Set true only after a bitmap is in the view; it gates the rotation handling and decides
	 * whether onRestart fetches again.
	 */
	private boolean isFullResolutionImageLoaded = false;
	/**
	 * Read from shared preferences in onCreate; when true, the Facebook-first interstitial chain
	 * is never started.
	 */
	private boolean isAdmobLoaded = false;

	private HorizontalScrollView horizontalScroll;
	private SharedPreferences adMobPreferences;
	/**
	 * Posts the delayed return to sensor orientation after the rotate menu item has forced
	 * landscape.
	 */
	private Handler screenRotationHandler;
	/**
	 * Each of these stays null until its step of the fallback chain creates it, and every display
	 * and lifecycle method checks for null first.
	 */
	private StartAppAd startAppAd;
	private InterstitialAd facebookInterstitialAd;
	private com.millennialmedia.InterstitialAd mmInterstitialAd;

	/**
	 * Condensed light font from assets, applied to the labels of the share-as and set-as dialogs.
	 */
	private Typeface typeface;

	/**
	 * Request code for the attach-data chooser that the set-as dialog starts; onActivityResult
	 * matches it to show the success toast.
	 */
	private static final int REQUEST_CODE_SET_AS_WALLPAPER = 2;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint. It is static, so all
	 * instances of this activity share it and it outlives recreation within the process.
	 */
	private static long back_pressed;

	// Declare our Handler
	Handler mHandler = new Handler(new Handler.Callback() {
		// Each message scrolls by 5 px and posts a fresh message 50 ms later, about 100 px per
		// second, until removeCallbacksAndMessages(null) empties the queue. The touch listeners,
		// rotation and onDestroy stop the loop that way. The handler binds to the looper of the
		// thread that constructs the activity.
		@Override
		public boolean handleMessage(Message msg) {
			// Scroll the HorizontalScrollView by 5 pixels
			// approx every 50ms
			horizontalScroll.smoothScrollBy(5, 0);

			mHandler.sendMessageDelayed(new Message(), 50); // Need to
															// reissue this
															// delayed
															// message to
															// keep looping
			return false;
		}
	});

	/**
	 * Sets up the views and the touch handling for the current orientation, reads the wallpaper
	 * from the intent, and starts both the fetch and the scroll loop; with no wallpaper it shows
	 * an error and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read before the layout is inflated, so a needed Facebook interstitial
		// request starts before any view work.
		adMobPreferences = getSharedPreferences("pref_admob_alive_state", MODE_PRIVATE);
		isAdmobLoaded = adMobPreferences.getBoolean("is_admob_alive", false);
		if (!isAdmobLoaded) {
			// load facebook full screen at startup
			createAndRequestFbInterstitial();
		}
		setContentView(R.layout.activity_fullscreen_image);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		screenRotationHandler = new Handler();
		horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
		fullImageView = (TouchImageView) findViewById(R.id.imgFullscreen);

		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		// Portrait: the image view is disabled, and any touch on the scroll view stops the scroll
		// loop; returning false lets the scroll view still handle the drag itself.
		case Configuration.ORIENTATION_PORTRAIT:
			fullImageView.setEnabled(false);
			// stop any pending request for horizontal scrolling
			horizontalScroll.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					mHandler.removeCallbacksAndMessages(null);
					return false;
				}
			});
			break;
		// Landscape: the image view is enabled, and its touches must win over the scroll view
		// while zooming.
		case Configuration.ORIENTATION_LANDSCAPE:
			fullImageView.setEnabled(true);
			// stop any pending request for horizontal scrolling
			fullImageView.setOnTouchListener(new View.OnTouchListener() {
				// fixing the conflict between the image view touch events and
				// the horizontal view scoll events on image zooming
				public boolean onTouch(View v, MotionEvent event) {
					mHandler.removeCallbacksAndMessages(null);
					// On down and move, the scroll view is told not to intercept, so the gesture
					// reaches the image view, and returning false lets the image view's own touch
					// handling run. Up lifts that block again, and up and any other action return
					// true, which consumes them before the image view's own handling.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						horizontalScroll.requestDisallowInterceptTouchEvent(true);
						return false;

					case MotionEvent.ACTION_UP:
						horizontalScroll
								.requestDisallowInterceptTouchEvent(false);
						return true;

					case MotionEvent.ACTION_MOVE:
						horizontalScroll.requestDisallowInterceptTouchEvent(true);
						return false;

					default:
						return true;
					}
				}
			});
			break;
		}

		llSetWallpaper = (LinearLayout) findViewById(R.id.llSetWallpaper);
		llDownloadWallpaper = (LinearLayout) findViewById(R.id.llDownloadWallpaper);
		pbLoader = (ProgressBar) findViewById(R.id.pbLoader);
		utils = new Utils(this);

		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSansCondLight.ttf");
		llSetWallpaper.setOnClickListener(this);
		llDownloadWallpaper.setOnClickListener(this);

		// Alpha 70 out of 255 leaves the button backgrounds at about 27% opacity, so the image
		// shows through.
		llSetWallpaper.getBackground().setAlpha(70);
		llDownloadWallpaper.getBackground().setAlpha(70);

		Intent i = getIntent();
		// Null when the extra is missing, which takes the error branch below.
		selectedPhoto = (Wallpaper) i.getSerializableExtra(TAG_SEL_IMAGE);

		if (selectedPhoto != null) {
			fetchFullResolutionImage();
			// First message of the scroll loop, which runs alongside the fetch.
			mHandler.sendMessageDelayed(new Message(), 50);
			// The raw size is a byte count in a string: "2097152" gives 2097152 / 1024.0 = 2048.0,
			// cast to 2048 Kb, and "1500" gives 1.46, truncated to 1.
			photoSize = (int) (Integer.parseInt(selectedPhoto.getRawSize()) / 1024.0);
			photoCategory = selectedPhoto.getCategory();
		} else {// in case an error occurs
			Toast.makeText(this, getString(R.string.msg_unknown_error),
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * Up navigation first tries to show any loaded interstitial, then navigates up as usual.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		performDisplayInterstitialSwitch();
		return super.onSupportNavigateUp();
	}

	/**
	 * First link of the fallback chain. A Facebook interstitial is requested; on error, a
	 * Millennial Media one is created instead, and that one's load failure in turn requests a
	 * StartApp ad. Showing happens separately in performDisplayInterstitialSwitch.
	 */
	private void createAndRequestFbInterstitial() {
		// to make sure there are no double loading of fb interstitials
		destroyFbInterstitial();
		// Create an interstitial object
		facebookInterstitialAd = new InterstitialAd(this,
				"YOUR_FACEBOOK_PLACEMENT_ID");
		facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
			public void onInterstitialDisplayed(Ad ad) {

			}

			public void onError(Ad ad, AdError error) {
				// fall back to the millennial media interstitial
				destroyFbInterstitial();
				createAndRequestMMInterstitial();
			}

			public void onAdLoaded(Ad ad) {
			}

			public void onAdClicked(Ad ad) {

			}

			public void onInterstitialDismissed(Ad ad) {
				// when facebook interstitial is closed
				// destroy it
				destroyFbInterstitial();
			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		// The outcome of the load reaches the listener above.
		facebookInterstitialAd.loadAd();
	}

	/**
	 * After destroying, the field is set to null, so repeated calls do nothing and
	 * displayFbInterstitial finds no ad.
	 */
	private void destroyFbInterstitial() {
		if (facebookInterstitialAd != null) {
			facebookInterstitialAd.destroy();
			facebookInterstitialAd = null;
		}
	}

	/**
	 * Clears the Millennial Media ad only when one exists and is not already destroyed.
	 */
	private void destroyMMInterstitial() {
		if (mmInterstitialAd != null && !mmInterstitialAd.isDestroyed()) {
			mmInterstitialAd.destroy();
			mmInterstitialAd = null;
		}
	}

	/**
	 * All three display calls run one after another. Each shows its ad only when that ad exists
	 * and reports itself loaded or ready.
	 */
	private void performDisplayInterstitialSwitch() {
		displayFbInterstitial();
		displayMMInterstitial();
		displayStartAppInterstitial();
	}

	/**
	 * Shows the StartApp ad only after loadStartAppInterstitial has created it and it is ready;
	 * its display callbacks take no action.
	 */
	private void displayStartAppInterstitial() {
		if (startAppAd != null && startAppAd.isReady()) {
			startAppAd.showAd(new AdDisplayListener() {

				@Override
				public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
				}

				@Override
				public void adDisplayed(
						com.startapp.android.publish.adsCommon.Ad ad) {
				}

				@Override
				public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
				}

				@Override
				public void adNotDisplayed(
						com.startapp.android.publish.adsCommon.Ad ad) {
				}
			});

		}
	}

	/**
	 * Forwards saved state to the StartApp ad, when one exists, after the framework has saved its
	 * own.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (startAppAd != null) {
			startAppAd.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Hands the bundle to the StartApp ad, when one exists, before the framework restores view
		// state.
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
	 * Second link of the chain, entered when the Facebook ad reports an error. If createInstance
	 * throws MMException, nothing is loaded and no StartApp fallback is requested.
	 */
	private void createAndRequestMMInterstitial() {
		// to make sure there are no double loading of mm interstitials
		destroyMMInterstitial();
		try {
			mmInterstitialAd = com.millennialmedia.InterstitialAd
					.createInstance("wallpaper_switch_inter");
			mmInterstitialAd.setListener(new com.millennialmedia.InterstitialAd.InterstitialListener() {

				@Override
				public void onShown(com.millennialmedia.InterstitialAd interstitialAd) {
				}

				@Override
				public void onShowFailed(
						com.millennialmedia.InterstitialAd interstitialAd,
						com.millennialmedia.InterstitialAd.InterstitialErrorStatus errorStatus) {

				}

				@Override
				public void onLoaded(com.millennialmedia.InterstitialAd interstitialAd) {

				}

				// A load failure discards this ad and moves on to the last link, a StartApp ad.
				@Override
				public void onLoadFailed(
						com.millennialmedia.InterstitialAd interstitialAd,
						com.millennialmedia.InterstitialAd.InterstitialErrorStatus errorStatus) {
					destroyMMInterstitial();
					loadStartAppInterstitial();
				}

				// An expired ad is loaded again through the same instance rather than being
				// recreated.
				@Override
				public void onExpired(com.millennialmedia.InterstitialAd interstitialAd) {
					reloadMMInterstitialOnExpiration();
				}

				@Override
				public void onClosed(com.millennialmedia.InterstitialAd interstitialAd) {

				}

				@Override
				public void onClicked(com.millennialmedia.InterstitialAd interstitialAd) {

				}

				@Override
				public void onAdLeftApplication(
						com.millennialmedia.InterstitialAd interstitialAd) {

				}
			});
			loadMMInterstitial();
		} catch (MMException e) {
		}
	}

	/**
	 * Reloads only when an ad exists and has expired; called from onExpired and from onResume.
	 */
	private void reloadMMInterstitialOnExpiration() {
		if (mmInterstitialAd != null && mmInterstitialAd.hasExpired()) {
			loadMMInterstitial();
		}
	}

	/**
	 * Last link of the chain. Each call creates and loads a new StartApp ad in automatic mode; its
	 * result callbacks take no action, and displayStartAppInterstitial checks readiness later.
	 */
	private void loadStartAppInterstitial() {
		startAppAd = new StartAppAd(this);
		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {

			@Override
			public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

			}

			@Override
			public void onFailedToReceiveAd(
					com.startapp.android.publish.adsCommon.Ad ad) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu items
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.fullscreen_image_activity_actions,
				menu);
		return true;
	}

	/**
	 * The rotate item is visible and enabled only in portrait. onConfigurationChanged invalidates
	 * the menu, so this runs again after each rotation.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			menu.findItem(R.id.menu_item_rotate).setVisible(true);
			menu.findItem(R.id.menu_item_rotate).setEnabled(true);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			menu.findItem(R.id.menu_item_rotate).setVisible(false);
			menu.findItem(R.id.menu_item_rotate).setEnabled(false);
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The three ids handled here return true; any other id goes to the superclass, and its result
	 * is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		case R.id.menu_item_info:
			displayPopupDialog();
			break;
		case R.id.menu_item_rotate:
			changeOrientation();
			break;
		case R.id.menu_item_share_wallpaper:
			shareWallpaper();
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		return returnVal;
	}

	/**
	 * Locks to landscape, letting the sensor pick either landscape direction. After 2000 ms, the
	 * handler created in onCreate releases the lock to the full sensor, so the user can turn the
	 * device back to portrait.
	 */
	private void changeOrientation() {
		// force landscape, then give control back to the sensor
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		screenRotationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		}, 2000);
	}

	/**
	 * Runs when the activity receives a configuration change instead of being recreated. Before
	 * the full image has loaded, only the menu is refreshed, because there are no dimensions to
	 * fit yet.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		supportInvalidateOptionsMenu();// to make the rotate menu item
										// disappear after clicking on it
		if (isFullResolutionImageLoaded) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fullImageView.setEnabled(true);
				fullImageView.setOnTouchListener(new View.OnTouchListener() {
					// fixing the conflict between the image view touch events
					// and the horizontal view scoll events on image zooming
					public boolean onTouch(View v, MotionEvent event) {
						mHandler.removeCallbacksAndMessages(null);
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							horizontalScroll.requestDisallowInterceptTouchEvent(true);
							return false;

						case MotionEvent.ACTION_UP:
							horizontalScroll.requestDisallowInterceptTouchEvent(false);
							return true;

						case MotionEvent.ACTION_MOVE:
							horizontalScroll.requestDisallowInterceptTouchEvent(true);
							return false;

						default:
							return true;
						}
					}
				});

			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The zoom is reset before the view is disabled, so portrait always starts from
				// the unzoomed image.
				fullImageView.resetZoom();
				fullImageView.setEnabled(false);
				// stop any pending request for horizontal scrolling
				horizontalScroll.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						mHandler.removeCallbacksAndMessages(null);
						return false;
					}
				});
			}

			// Refits the width to the new screen height from the stored JSON dimensions. The loop
			// is then cleared, the view scrolled back to the left edge, and a single loop message
			// sent, so exactly one loop runs afterwards.
			adjustImageAspect(imageWidth, imageHeight);
			mHandler.removeCallbacksAndMessages(null);
			// to refresh the scrolling position no matter
			// from which direction or zooming level
			horizontalScroll.scrollTo(0, 0);
			mHandler.sendMessageDelayed(new Message(), 50);
			showToast(newConfig.orientation);
		}
	}

	/**
	 * Shows the scroll hint in portrait and the zoom hint in landscape; any other orientation
	 * value shows nothing.
	 */
	private void showToast(int screenOrientation) {
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, R.string.fullscreen_activity_hint,
					Toast.LENGTH_SHORT).show();
		} else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, R.string.fullscreen_activity_hint_zoom,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the self-reposting auto-scroll loop and releases the interstitials still held.
		mHandler.removeCallbacksAndMessages(null);
		destroyFbInterstitial();
		destroyMMInterstitial();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (startAppAd != null) {
			startAppAd.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (startAppAd != null) {
			startAppAd.onResume();
		}
		// Also reloads an expired Millennial Media ad when the screen comes back.
		reloadMMInterstitialOnExpiration();
	}

	/**
	 * Method for fetching full resolution of image by the JSON url of the
	 * selected wallpaper.
	 */
	private void fetchFullResolutionImage() {
		// Called from onCreate, and from onRestart while no image has loaded. It hides the action
		// bar and buttons and shows the spinner; only the bitmap callback below reverses that.
		String url = selectedPhoto.getPhotoJson();
		pbLoader.setVisibility(View.VISIBLE);
		getSupportActionBar().hide();
		llSetWallpaper.setVisibility(View.GONE);
		llDownloadWallpaper.setVisibility(View.GONE);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							// Only the first media$content element is used. A missing key or an
							// empty array throws JSONException, and the catch below then shows an
							// error and finishes.
							JSONObject object = (JSONObject) response.getJSONObject(
									TAG_ENTRY).getJSONObject(TAG_MEDIA_GROUP)
									.getJSONArray(TAG_MEDIA_CONTENT).get(0);

							String fullResolutionUrl = object
									.getString(TAG_IMG_URL);
							imageUrl = fullResolutionUrl;
							// Declared final because the image listener uses them, and also copied
							// to fields for rotation; for example, width 1920 and height 1080 give
							// the resolution text "1920 * 1080".
							final int width = object.getInt(TAG_IMG_WIDTH);
							final int height = object.getInt(TAG_IMG_HEIGHT);
							imageWidth = width;
							imageHeight = height;
							// building up photoResolution for PopupDialog
							photoResolution = String.valueOf(width) + " * "
									+ String.valueOf(height);

							ImageLoader imageLoader = AppController
									.getInstance().getImageLoader();
							// ImageLoader.get can call onResponse first with isImmediate true and
							// a null bitmap when the image is not cached, then again with the
							// bitmap. The null check lets only a real bitmap update the screen.
							imageLoader.get(fullResolutionUrl,
									new ImageListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											// If the bitmap itself cannot be loaded, a toast is
											// shown and the screen closes.
											Toast.makeText(
													FullScreenViewActivity.this,
													getString(R.string.msg_wall_fetch_error),
													Toast.LENGTH_LONG).show();
											isFullResolutionImageLoaded = false;
											finish();
										}

										@Override
										public void onResponse(
												ImageContainer response,
												boolean isImmediate) {
											if (response.getBitmap() != null) {
												fullImageView
														.setImageBitmap(response
																.getBitmap());
												// to adjust image aspect ratio
												// to view
												adjustImageAspect(width, height);

												pbLoader.setVisibility(View.GONE);
												getSupportActionBar().show();
												llSetWallpaper
														.setVisibility(View.VISIBLE);
												llDownloadWallpaper
														.setVisibility(View.VISIBLE);
												int orientation = getResources()
														.getConfiguration().orientation;
												showToast(orientation);
												// Set last, after the view is sized and the controls
												// are shown; from here on, rotation refits the image
												// and onRestart no longer fetches again.
												isFullResolutionImageLoaded = true;
											}
										}
									});

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(FullScreenViewActivity.this,
									getString(R.string.msg_unknown_error),
									Toast.LENGTH_LONG).show();
							isFullResolutionImageLoaded = false;
							finish();
						}
					}
				}, new Response.ErrorListener() {
					// A network failure of the JSON request also ends the activity, with the same
					// message as a failed bitmap.
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(FullScreenViewActivity.this,
								getString(R.string.msg_wall_fetch_error),
								Toast.LENGTH_LONG).show();
						isFullResolutionImageLoaded = false;
						finish();
					}
				});
		// clear cache file
		AppController.getInstance().getRequestQueue().getCache().remove(url);
		// Removing any cached entry and turning off caching make every fetch read the JSON from
		// the network instead of a stored response.
		jsonObjReq.setShouldCache(false);
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancel fetching image
		AppController.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A fetch that onStop cancelled before the image showed starts again on return.
		if (!isFullResolutionImageLoaded) {
			fetchFullResolutionImage();
		}
	}

	/**
	 * Sizes the image view so its height equals the display height and its width keeps the image's
	 * ratio, leaving the scroll view to pan across the extra width. A 1920 × 1080 image on a
	 * display 1280 px high gets floor(1920 × 1280 / 1080) = floor(2275.56) = 2275 px wide and 1280
	 * px high.
	 */
	@SuppressLint("NewApi")
	private void adjustImageAspect(int bWidth, int bHeight) {
		// holds and controls bitmap width and height
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// A zero dimension, such as before the JSON arrives, leaves the layout unchanged and
		// avoids dividing by zero.
		if (bWidth == 0 || bHeight == 0)
			return;

		int sHeight = 0;
		// to be able to get the height of the device for android < 3.2(api 13)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getWindowManager().getDefaultDisplay();
			// height deprecated on android 3.2
			sHeight = display.getHeight();
		} else {// to get the device height for api >= 13
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			sHeight = size.y;
		}

		// The cast to double comes before the multiplication, so the product cannot overflow int
		// for large images.
		params.width = (int) Math.floor((double) bWidth * sHeight / bHeight);
		params.height = sHeight;

		fullImageView.setLayoutParams(params);
	}

	/**
	 * Method to display the Dialog
	 */
	private void displayPopupDialog() {
		// Builds the info dialog from a freshly inflated layout each time it opens.
		AlertDialog.Builder popupDialogBuilder = new AlertDialog.Builder(this,
				R.style.AppDialog);
		popupDialogBuilder.setTitle(R.string.info);
		LayoutInflater layoutInflater = getLayoutInflater();
		// inflate the layout for the dialog
		View layout = layoutInflater.inflate(R.layout.popup_dialog, null);
		// initialise text views with image info and add them to dialog layout
		TextView sizeTextView = (TextView) layout
				.findViewById(R.id.imageSize_textview);
		TextView resolutionTextView = (TextView) layout
				.findViewById(R.id.imageResolution_textview);
		TextView categoryTextView = (TextView) layout
				.findViewById(R.id.imageCategory_textview);
		// Values are appended to the labels' own text from the layout; because the layout is new
		// on every opening, they do not pile up.
		sizeTextView.setText(sizeTextView.getText().toString() + " "
				+ photoSize
				+ " Kb");
		resolutionTextView.setText(resolutionTextView.getText().toString()
				+ " " + photoResolution);
		categoryTextView.setText(categoryTextView.getText().toString() + " "
				+ photoCategory);
		// set the layout to the dialog builder
		popupDialogBuilder.setView(layout);
		Dialog popupDialog = popupDialogBuilder.create();
		// make dialog dismiss on back pressed or on click anywhere else on the
		// screen
		popupDialog.setCancelable(true);
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.show();
	}

	/**
	 * Offers three choices: plain text carrying imageUrl, the saved bitmap alone, or the bitmap
	 * together with the text. Each choice dismisses the dialog first; the two image choices save
	 * the shown bitmap through utils with false, then scan the file before sharing its file URI.
	 */
	@SuppressLint("InflateParams")
	private void shareWallpaper() {
		AlertDialog.Builder shareAsDialogBuilder = new AlertDialog.Builder(this);
		shareAsDialogBuilder.setTitle(R.string.share_as_dialog_title);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout rootLayout = (LinearLayout) inflater.inflate(
				R.layout.share_as_dialog, null);

		final TextView plainTextTv = (TextView) rootLayout
				.findViewById(R.id.plain_text_tv);
		TextView textWithLinkTv = (TextView) rootLayout
				.findViewById(R.id.text_with_link_tv);
		TextView directMessageTv = (TextView) rootLayout
				.findViewById(R.id.direct_message_tv);
		TextView imageTv = (TextView) rootLayout.findViewById(R.id.image_tv);
		TextView socialUpdateTv = (TextView) rootLayout
				.findViewById(R.id.social_update_tv);
		TextView imageWithTextTv = (TextView) rootLayout
				.findViewById(R.id.image_with_text_tv);

		plainTextTv.setTypeface(typeface);
		textWithLinkTv.setTypeface(typeface);
		directMessageTv.setTypeface(typeface);
		imageTv.setTypeface(typeface);
		socialUpdateTv.setTypeface(typeface);
		imageWithTextTv.setTypeface(typeface);

		RelativeLayout rlPlainText = (RelativeLayout) rootLayout
				.findViewById(R.id.rlPlainText);
		RelativeLayout rlDirectMessage = (RelativeLayout) rootLayout
				.findViewById(R.id.rlDiretMessage);
		RelativeLayout rlSocialUpdate = (RelativeLayout) rootLayout
				.findViewById(R.id.rlSocialUpdate);

		shareAsDialogBuilder.setView(rootLayout);
		final Dialog shareAsDialog = shareAsDialogBuilder.create();
		// make dialog dismiss on back pressed or on click anywhere else on the
		// screen
		shareAsDialog.setCancelable(true);
		shareAsDialog.setCanceledOnTouchOutside(true);
		// onClick listeners to share as options
		rlPlainText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAsDialog.dismiss();
				boolean isIntentSafe;
				Intent i = new Intent(Intent.ACTION_SEND);
				// The share text fills the template with the image URL; the subject fills the same
				// template with the company name string.
				String shareString = String.format(
						getString(R.string.share_wallpaper_subject_and_text),
						imageUrl);
				String shareSubject = String
						.format(getString(R.string.share_wallpaper_subject_and_text),
								getString(R.string.company_name));
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, shareString);
				i.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
				PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);
				// startActivity with no matching activity would throw ActivityNotFoundException,
				// so a toast replaces the chooser when nothing can handle the intent.
				isIntentSafe = activities.size() > 0;
				if (isIntentSafe) {
					i = Intent.createChooser(i,
							getString(R.string.share_wallpaper_chooser));
					FullScreenViewActivity.this.startActivity(i);
				} else {
					Toast.makeText(FullScreenViewActivity.this,
							R.string.wallpaper_sharing_error,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		rlDirectMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAsDialog.dismiss();
				boolean isIntentSafe;
				// The displayed drawable is cast to BitmapDrawable to reach the bitmap the image
				// loader placed in the view.
				Bitmap bitmap = ((BitmapDrawable) fullImageView.getDrawable())
						.getBitmap();
				// A null path means the save failed, which leads to the sharing-error toast in the
				// else branch.
				String path = utils.saveImageToSDCard(bitmap, false);
				if (path != null) {
					scanFile(path);
					Uri streamUri = Uri.fromFile(new File(path));
					Intent streamIntent = new Intent(Intent.ACTION_SEND);
					streamIntent.setType("image/*");
					streamIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
					PackageManager pm = getPackageManager();
					List<ResolveInfo> activities = pm.queryIntentActivities(
							streamIntent, 0);
					isIntentSafe = activities.size() > 0;
					if (isIntentSafe) {
						streamIntent = Intent
								.createChooser(
										streamIntent,
										getString(R.string.share_wallpaper_chooser));
						FullScreenViewActivity.this.startActivity(streamIntent);
					} else {
						Toast.makeText(FullScreenViewActivity.this,
								R.string.wallpaper_sharing_error,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(FullScreenViewActivity.this,
							R.string.wallpaper_sharing_error, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		rlSocialUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAsDialog.dismiss();
				boolean isIntentSafe;
				Bitmap bitmap = ((BitmapDrawable) fullImageView.getDrawable())
						.getBitmap();
				String path = utils.saveImageToSDCard(bitmap, false);
				if (path != null) {
					scanFile(path);
					Uri streamUri = Uri.fromFile(new File(path));
					Intent streamAndTextIntent = new Intent(
							Intent.ACTION_SEND);
					String shareString = String
							.format(getString(R.string.share_wallpaper_subject_and_text),
									imageUrl);
					String shareSubject = String
							.format(getString(R.string.share_wallpaper_subject_and_text),
									getString(R.string.company_name));
					streamAndTextIntent.putExtra(Intent.EXTRA_TEXT, shareString);
					streamAndTextIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					// One type string covering both images and text, so the chooser lists apps
					// that take the stream and the text together.
					streamAndTextIntent.setType("image/*, text/plain");
					streamAndTextIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
					PackageManager pm = getPackageManager();
					List<ResolveInfo> activities = pm
							.queryIntentActivities(streamAndTextIntent, 0);
					isIntentSafe = activities.size() > 0;
					if (isIntentSafe) {
						streamAndTextIntent = Intent
								.createChooser(
										streamAndTextIntent,
										getString(R.string.share_wallpaper_chooser));
						FullScreenViewActivity.this.startActivity(streamAndTextIntent);
					} else {
						Toast.makeText(FullScreenViewActivity.this,
								R.string.wallpaper_sharing_error,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(FullScreenViewActivity.this,
							R.string.wallpaper_sharing_error, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		shareAsDialog.show();
	}

	/**
	 * Method to display the set as Dialog
	 */
	@SuppressLint("InflateParams")
	private void setAs() {
		// Set-as dialog with two choices: hand the bitmap straight to utils, or save it and let
		// another app use it through the system chooser.
		AlertDialog.Builder setAsDialogBuilder = new AlertDialog.Builder(this);
		setAsDialogBuilder.setTitle(R.string.set_as_dialog_title);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout rootLayout = (LinearLayout) inflater.inflate(
				R.layout.set_as_dialog, null);
		TextView fromCenterTv = (TextView) rootLayout.findViewById(R.id.from_center_tv);
		TextView wallpaperTv = (TextView) rootLayout.findViewById(R.id.wallpaper_tv);
		fromCenterTv.setTypeface(typeface);
		wallpaperTv.setTypeface(typeface);
		RelativeLayout rlFromCenter = (RelativeLayout) rootLayout
				.findViewById(R.id.rlFromCenter);
		RelativeLayout rlWallpaper = (RelativeLayout) rootLayout
				.findViewById(R.id.rlWallpaper);

		setAsDialogBuilder.setView(rootLayout);
		final Dialog setAsDialog = setAsDialogBuilder.create();
		// make dialog dismiss on back pressed or on click anywhere else on the
		// screen
		setAsDialog.setCancelable(true);
		setAsDialog.setCanceledOnTouchOutside(true);
		// onClick listeners to set as options
		rlFromCenter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setAsDialog.dismiss();
				Bitmap bitmap = ((BitmapDrawable) fullImageView.getDrawable())
						.getBitmap();
				// The bitmap goes straight to utils.setAsWallpaper without first being written to
				// a file.
				utils.setAsWallpaper(bitmap);
			}
		});

		rlWallpaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setAsDialog.dismiss();
				Bitmap bitmap = ((BitmapDrawable) fullImageView.getDrawable())
						.getBitmap();
				String path = utils.saveImageToSDCard(bitmap, false);
				if (path != null) {
					scanFile(path);
					Uri imageUri = Uri.fromFile(new File(path));
					// ACTION_ATTACH_DATA with the saved file's URI lets the user pick which app
					// uses the image; the chooser is started for a result under
					// REQUEST_CODE_SET_AS_WALLPAPER.
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(imageUri, "image/*");
					intent.putExtra("jpg", "image/*");
					FullScreenViewActivity.this.startActivityForResult(
							Intent.createChooser(intent,
									getString(R.string.select_service)),
							REQUEST_CODE_SET_AS_WALLPAPER);
				} else {
					Toast.makeText(FullScreenViewActivity.this,
							R.string.wallpaper_set_error, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		setAsDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on; a set-as result then shows the wallpaper-set toast.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SET_AS_WALLPAPER:
				Toast.makeText(this, getString(R.string.toast_wallpaper_set),
						Toast.LENGTH_LONG).show();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Adds the saved file to the media store; the completion callback takes no action.
	 */
	private void scanFile(String path) {
		// make the saved image visible to the media store
		MediaScannerConnection.scanFile(this, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	/**
	 * Deletes media store rows whose DATA column equals the file's canonical path, using the
	 * absolute path instead when getCanonicalPath throws.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static void deleteFileFromMediaStore(ContentResolver contentResolver,
			File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		// When nothing was deleted and the absolute path differs from the canonical one, for
		// example through a symbolic link, a second delete tries the absolute path. When the two
		// are equal, the retry is skipped because it would match the same rows.
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA
						+ "=?", new String[] { absolutePath });
			}
		}
	}

	/**
	 * Set opens the set-as dialog. Download saves the shown bitmap with true as the second
	 * argument, unlike the false used when sharing or setting, and scans the file when a path
	 * comes back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSetWallpaper:
			setAs();
			break;
		case R.id.llDownloadWallpaper:
			Bitmap bitmap = ((BitmapDrawable) fullImageView.getDrawable())
					.getBitmap();
			String path = utils.saveImageToSDCard(bitmap, true);
			if (path != null) {
				scanFile(path);
			}
			break;
		}
	}

	/**
	 * Declares both orientations in the load metadata; does nothing if no Millennial Media ad has
	 * been created.
	 */
	private void loadMMInterstitial() {
		if (mmInterstitialAd != null) {
			com.millennialmedia.InterstitialAd.InterstitialAdMetadata interstitialAdMetadata = new com.millennialmedia.InterstitialAd.InterstitialAdMetadata().setSupportedOrientations("portrait, landscape");
			mmInterstitialAd.load(this, interstitialAdMetadata);
		}
	}

	/**
	 * Shows only a ready ad; an MMException from show is caught and ignored.
	 */
	private void displayMMInterstitial() {
		if (mmInterstitialAd != null && mmInterstitialAd.isReady()) {
			try {
				mmInterstitialAd.show(this);
			} catch (MMException e) {
			}
		}
	}

	/**
	 * Leaving takes two presses within 2000 ms. The first stores the time and shows a hint; a
	 * second in time tries the interstitials and then finishes through the superclass.
	 */
	@Override
	public void onBackPressed() {
		// With a first press at 10000 ms, a second at 11500 passes because 12000 > 11500. A second
		// at 12500 fails, shows the hint again and restarts the window from 12500.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			performDisplayInterstitialSwitch();
			super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.back_click, Toast.LENGTH_SHORT).show();
			back_pressed = System.currentTimeMillis();
		}
	}

}
