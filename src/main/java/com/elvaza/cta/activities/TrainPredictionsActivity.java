/*
 * Shows train arrival predictions for one stop, with a second page for the opposite-direction stop
 * when its extras are present. A loader fetches the station's arrivals and is restarted every 30
 * seconds by a handler runnable while the activity is started. onLoadFinished parses the answer
 * into the predictions and errors lists, which both page fragments receive and which survive
 * recreation through the saved state. Ads show unless the premium flag or the pro package is
 * present. In-app billing is set up at creation, checks the owned items and handles the upgrade
 * purchase.
 */
package com.elvaza.cta.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cocosw.undobar.UndoBarController;
import com.elvaza.cta.R;
import com.elvaza.cta.fragments.TrainPredictions;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.XmlList;
import com.elvaza.cta.model.XmlRecents;
import com.elvaza.cta.utils.AsyncLoader;
import com.github.kevinsawicki.http.HttpRequest;
import com.elvaza.cta.utils.XmlHelper;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.inject.Inject;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class TrainPredictionsActivity extends BaseFragmentActivity
		implements LoaderManager.LoaderCallbacks<String>, UndoBarController.UndoListener {

	private static final String TAG = "TrainPredictionsActivity";

	/**
	 * Sent with every purchase and compared in verifyDeveloperPayload; a purchase carrying any
	 * other payload counts as not owned.
	 */
	private static final String PAYLOAD = "com.elvaza.cta.premium.payload";
	private static final String SKU_PREMIUM = "com.elvaza.cta.premium";
	/**
	 * Lets onActivityResult route the purchase screen's result to iabHelper.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary request code
	/**
	 * True when the pro package is installed; like isPremium, it hides the ad and the upgrade
	 * item.
	 */
	private boolean isPro;
	private boolean isPremium;
	/**
	 * Bound in startInAppBilling and unbound in onDestroy; it only keeps the billing service
	 * binder in iabService.
	 */
	ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iabService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iabService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	IInAppBillingService iabService;
	IabHelper iabHelper;

	/**
	 * Saved with the state, so a recreated menu shows the progress view while a load is running.
	 */
	private boolean isLoading = false;
	/**
	 * Start time of the latest load, from which getNextRun measures the next refresh; 0 until a
	 * load starts.
	 */
	public long lastRun = 0l;
	/**
	 * Time of the last successful parse; 0 means no data yet, which makes onCreateLoader show the
	 * loading text.
	 */
	public long lastUpdated = 0l;

	private static final long REFRESH = 30 * 1000l;
	/**
	 * The loader returns this same constant on failure, and onLoadFinished tells it apart from a
	 * response body by comparing against it.
	 */
	private static final String HTTP_ERROR = "HTTP_ERROR";

	@Inject
	SharedPreferences prefs;

	@Inject
	Handler handler;

	public static final String PRD_ROOT = "eta";
	/**
	 * Element names read for each prediction; calculateEta later adds an eta entry computed from
	 * arrT and prdt.
	 */
	public static final String[] PRD_TAGS = new String[] { "staId", "stpId", "staNm", "stpDe",
			"rn", "rt", "destSt", "destNm", "trDr", "prdt", "arrT", "isApp", "isSch", "isDly",
			"isFlt" };
	public static final String ERROR_ROOT = "ctatt";
	public static final String[] ERROR_TAGS = new String[] { "errCd", "errNm" };
	public XmlList predictions;
	public XmlList errors;

	/**
	 * Built from the extras by Stop.get and handed to the page fragments; oppositeStop stays null
	 * without an opposite route.
	 */
	private HashMap<String, String> curStop;
	private HashMap<String, String> oppositeStop;

	@InjectView(R.id.predictions_pager)
	JazzyViewPager pager;

	@InjectView(R.id.predictions_ad)
	AdView adView;

	@InjectExtra("stpid")
	String stpid;
	@InjectExtra("stpnm")
	String stpnm;
	@InjectExtra("lat")
	String lat;
	@InjectExtra("lon")
	String lon;
	@InjectExtra("rt")
	String rt;
	@InjectExtra("dir")
	String dir;
	@InjectExtra("other_rts")
	String other_rts;
	@InjectExtra("trDr")
	String trDr;

	/**
	 * Optional extras: opp_rt alone decides whether the second page and the change-direction item
	 * exist.
	 */
	@InjectExtra(optional = true, value = "opp_stpid")
	String opp_stpid;
	@InjectExtra(optional = true, value = "opp_stpnm")
	String opp_stpnm;
	@InjectExtra(optional = true, value = "opp_lat")
	String opp_lat;
	@InjectExtra(optional = true, value = "opp_lon")
	String opp_lon;
	@InjectExtra(optional = true, value = "opp_rt")
	String opp_rt;
	@InjectExtra(optional = true, value = "opp_dir")
	String opp_dir;
	@InjectExtra(optional = true, value = "opp_other_rts")
	String opp_other_rts;
	@InjectExtra(optional = true, value = "opp_trDr")
	String opp_trDr;

	@Inject
	XmlRecents recents;

	private MenuItem refreshButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.predictions_activity);
		// The restored lists and times let the pages show the last data at once and keep the
		// refresh schedule.
		if (savedInstanceState != null) {
			// Restore data state from savedInstanceState.
			predictions = (XmlList) savedInstanceState.getSerializable("predictions");
			errors = (XmlList) savedInstanceState.getSerializable("errors");
			lastRun = savedInstanceState.getLong("lastRun");
			lastUpdated = savedInstanceState.getLong("lastUpdated");
			isLoading = savedInstanceState.getBoolean("isLoading");
		} else {
			// Initialize data
			predictions = new XmlList(PRD_ROOT, PRD_TAGS);
			errors = new XmlList(ERROR_ROOT, ERROR_TAGS);
		}
		curStop = Stop.get(rt, dir, trDr, stpid, stpnm, lat, lon, other_rts);
		if (opp_rt != null) {
			oppositeStop = Stop.get(opp_rt, opp_dir, opp_trDr, opp_stpid, opp_stpnm,
					opp_lat, opp_lon, opp_other_rts);
		}
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The gesture is enabled only while the first page shows.
				setGestureEnabled(position == 0);
			}
		});
		pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), pager));
		setGestureEnabled(true);

		// Records the visit in recents, using the stop without its position and other routes.
		recents.add(this, Stop.get(rt, dir, trDr, stpid, stpnm));
		isPremium = prefs.getBoolean("isPremium", false);
		isPro = packageExists("com.elvaza.cta.pro");
		// Either flag skips loading the ad entirely, not just showing it.
		if (isPremium || isPro) {
			adView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			adView.loadAd(adRequest);
		}

		startInAppBilling();

		// initLoader reuses a loader that survived recreation instead of starting a fresh request;
		// onCreateLoader runs only when none exists.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("predictions", predictions);
		outState.putSerializable("errors", errors);
		outState.putLong("lastRun", lastRun);
		outState.putLong("lastUpdated", lastUpdated);
		outState.putBoolean("isLoading", isLoading);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null)
			adView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
		if (serviceConn != null)
			unbindService(serviceConn);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Waits out what remains of 30 s since the last load; for example, a load 12 s ago gives
		// 18000 ms. Because initLoader in onCreate already stamps lastRun, the first refresh after
		// creation comes about 30 s later.
		handler.postDelayed(refreshPredictions, getNextRun(lastRun));
	}

	@Override
	public void onStop() {
		super.onStop();
		// No refreshes are scheduled while the activity is stopped.
		handler.removeCallbacks(refreshPredictions);
	}

	// loader gets kicked off every 30 seconds
	private Runnable refreshPredictions = new Runnable() {
		@Override
		public void run() {
			// Dropping any pending copy first keeps a single chain when the refresh item or the
			// retry button posts this runnable early.
			handler.removeCallbacks(this);
			handler.postDelayed(this, REFRESH);
			// restartLoader drops any load in progress and creates a new one through
			// onCreateLoader.
			getSupportLoaderManager().restartLoader(0, null, TrainPredictionsActivity.this);
		}
	};

	private long getNextRun(long lastRun) {
		long curTime = System.currentTimeMillis();
		// Elapsed time is clamped at 0, so a clock set backwards gives the full 30 s wait and no
		// more.
		long timeElapsed = Math.max(curTime - lastRun, 0l);
		long nextRun = Math.max(REFRESH - timeElapsed, 0l);
		return nextRun;
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Stamped when the load starts, so the 30 s period runs from start to start, not from
		// completions.
		lastRun = System.currentTimeMillis();
		isLoading = true;
		showProgressBar(isLoading);
		// on first load, mark the UI as "loading"
		if (lastUpdated == 0l) {
			// Pages are found by their pager tag and are null until instantiated, so each one is
			// checked.
			TrainPredictions fragment = (TrainPredictions) getPageFragment(0);
			if (fragment != null) {
				fragment.setEmptyText(R.string.loading);
			}
			if (pager.getAdapter().getCount() == 2) {
				TrainPredictions oppositeFragment = (TrainPredictions) getPageFragment(1);
				if (oppositeFragment != null) {
					oppositeFragment.setEmptyText(R.string.loading);
				}
			}
		}
		return new TrainPredictionsLoader(this, stpid);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String result) {
		isLoading = false;
		showProgressBar(isLoading);
		if (result != HTTP_ERROR) {
			String s;
			try {
				// A response the trim rejects shows the retry bar and returns before the pages are
				// updated, so they keep their previous data.
				s = XmlHelper.trim(result);
			} catch (IllegalArgumentException e) {
				showConnectionErrorToast(true);
				return;
			}
			showConnectionErrorToast(false);
			// Both lists parse the same trimmed document, each with its own root and tags.
			predictions.readString(s);
			errors.readString(s);
			for (HashMap<String, String> item : predictions.getData()) {
				try {
					item.put("eta",
							calculateEta(item.get("arrT"), item.get("prdt")));
				} catch (ParseException e) {
					Log.e(TAG, "ParseException", e);
					// eta is null, so just catch and move on
				}
			}
			// Set only on success; after a failed request, the old lists are sent again with their
			// old time.
			lastUpdated = System.currentTimeMillis();
		} else {
			showConnectionErrorToast(true);
		}
		updatePagerFragments(true);
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
		// With the loader gone, the pages are cleared with null lists and a time of 0.
		updatePagerFragments(false);
	}

	// whole minutes from the prediction's time to the arrival, as FollowTrainActivity counts them
	private String calculateEta(String arrT, String prdt) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
		long arrTime = sdf.parse(arrT).getTime();
		long prdTime = sdf.parse(prdt).getTime();
		// Integer division truncates: a prediction made at 12:00:10 for an arrival at 12:05:00 is
		// 290 s apart, so 4 minutes. Both times are parsed in the same zone.
		long diff = (arrTime - prdTime) / 1000l / 60l;
		return Long.toString(diff);
	}

	private void updatePagerFragments(boolean hasData) {
		Fragment fragment = getPageFragment(0);
		if (fragment != null) {
			if (hasData) {
				((TrainPredictions) fragment).updateData(predictions, errors, lastUpdated);
			} else {
				((TrainPredictions) fragment).updateData(null, null, 0l);
			}
		}
		if (pager.getAdapter().getCount() == 2) {
			Fragment oppositeFragment = getPageFragment(1);
			if (oppositeFragment != null) {
				if (hasData) {
					((TrainPredictions) oppositeFragment).updateData(predictions, errors,
							lastUpdated);
				} else {
					((TrainPredictions) oppositeFragment).updateData(null, null, 0l);
				}
			}
		}
	}

	private Fragment getPageFragment(int position) {
		// This is the tag FragmentPagerAdapter gives the fragment at this position of this pager.
		String tag = "android:switcher:" + R.id.predictions_pager + ":" + position;
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void showProgressBar(boolean visible) {
		// Before the menu exists there is no item; once it does, onCreateOptionsMenu applies the
		// current state.
		if (refreshButton != null) {
			if (visible) {
				MenuItemCompat.setActionView(refreshButton, R.layout.a_progressbar);
			} else {
				MenuItemCompat.setActionView(refreshButton, null);
			}
		}
	}

	private void showConnectionErrorToast(boolean visible) {
		if (visible) {
			// Its retry button calls onUndo, which posts a refresh at once.
			UndoBarController.show(this, "Connection failed.", this,
					UndoBarController.RETRYSTYLE);
		} else {
			UndoBarController.clear(this);
		}
	}

	@Override
	public void onUndo(Parcelable token) {
		handler.post(refreshPredictions);
	}

	// the station's arrivals in both directions: a stop's stpid is its station (mapid)
	private static class TrainPredictionsLoader extends AsyncLoader<String> {
		/**
		 * Built once from stpid, so every load of this loader asks for the same station.
		 */
		private String url;

		public TrainPredictionsLoader(Context context, String stpid) {
			super(context);
			url = HttpRequest.encode(HttpRequest.append(
					"http://lapi.transitchicago.com/api/1.0/ttarrivals.aspx",
					"key", "YOUR_API_KEY", "mapid", stpid));
		}

		@Override
		public String loadInBackground() {
			String s = HTTP_ERROR;
			try {
				HttpRequest request = HttpRequest.get(url);
				// Only a 200 answer returns its body, after logging an analytics event; any other
				// code or a request exception gives HTTP_ERROR.
				if (request.code() == HttpURLConnection.HTTP_OK) {
					FlurryAgent.logEvent("getTrainPredictions");
					return request.body();
				}
			} catch (HttpRequest.HttpRequestException e) {
				return s;
			}
			return s;
		}
	}

	private class PagerAdapter extends FragmentPagerAdapter {
		private JazzyViewPager pager;

		public PagerAdapter(FragmentManager fm, JazzyViewPager pager) {
			super(fm);
			this.pager = pager;
		}

		@Override
		public Fragment getItem(int position) {
			// Even positions show the current stop and odd ones the opposite stop; with at most
			// two pages, these are 0 and 1.
			return position % 2 == 0 ? TrainPredictions.newInstance(curStop) : TrainPredictions
					.newInstance(oppositeStop);
		}

		@Override
		public int getCount() {
			return opp_rt == null ? 1 : 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			// JazzyViewPager is told which object sits at each position, for new and restored
			// pages alike.
			pager.setObjectForPosition(obj, position);
			return obj;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.predictions_activity, menu);
		// Kept so showProgressBar can swap its action view; the call after it reapplies isLoading
		// to the new menu.
		refreshButton = menu.findItem(R.id.menu_predictions_refresh);
		showProgressBar(isLoading);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem changeDirMenuItem = menu.findItem(R.id.menu_predictions_change_direction);
		changeDirMenuItem.setEnabled(opp_rt != null);
		MenuItem upgradeMenuItem = menu.findItem(R.id.menu_predictions_upgrade);
		// Read at each preparation, so a purchase or inventory result changes these items the next
		// time the menu is prepared.
		upgradeMenuItem.setVisible(!isPremium && !isPro);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_predictions_refresh:
			handler.post(refreshPredictions);
			break;
		case R.id.menu_predictions_change_direction:
			// Toggles between the two pages with a smooth scroll.
			pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0, true);
			break;
		case R.id.menu_predictions_upgrade:
			onUpgradeButtonClicked();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void startInAppBilling() {
		// Binds the billing service and sets up iabHelper; only a successful setup queries the
		// inventory, whose result stores the premium flag.
		bindService(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				serviceConn, Context.BIND_AUTO_CREATE);

		iabHelper = new IabHelper(
				this,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		iabHelper.enableDebugLogging(true); // TODO turn off before release
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					return;
				} else {
					iabHelper.queryInventoryAsync(gotInventoryListener);
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
			} else {
				// does the user have the premium upgrade?
				Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
				// Owned only with a matching payload; otherwise false is saved, clearing any flag
				// stored earlier.
				boolean hasPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				savePremiumState(hasPremium);
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				// Handle error
				Log.d(TAG, "Error purchasing: " + result);
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				return;
			} else {
				Log.d(TAG, "Purchase successful.");
				// Only the premium item is acted on: the flag is saved and the ad is hidden at
				// once.
				if (purchase.getSku().equals(SKU_PREMIUM)) {
					savePremiumState(true);
					if (adView != null) {
						adView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	private boolean verifyDeveloperPayload(Purchase purchase) {
		/*
		 * Verify that the developer payload of the purchase is correct. It will
		 * be the same one that was sent when initiating the purchase.
		 */
		return purchase != null && PAYLOAD.equals(purchase.getDeveloperPayload());
	}

	public void savePremiumState(boolean isPremium) {
		this.isPremium = isPremium;
		SharedPreferences.Editor edit = prefs.edit();
		// This is the key BillingManager reads at construction and onCreate reads here; commit
		// writes it before returning.
		edit.putBoolean("isPremium", isPremium);
		edit.commit();
	}

	public void onUpgradeButtonClicked() {
		Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
		try {
			// If iabHelper is not in a usable state this throws, and the store page of the pro
			// package opens instead; if nothing can open it, a toast says so.
			iabHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
					purchaseFinishedListener, PAYLOAD);
		} catch (IllegalStateException e) {
			// thrown if there's a problem and iabHelper isn't in a valid state
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.elvaza.cta.pro"));
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.play_store_not_found, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean packageExists(String targetPackage) {
		PackageManager pm = getPackageManager();
		try {
			// Any package the package manager knows counts as present; a NameNotFoundException
			// means it is absent.
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
