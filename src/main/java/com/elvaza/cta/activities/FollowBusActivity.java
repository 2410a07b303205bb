/*
 * Shows live arrival predictions for one bus vehicle and refreshes them every minute while the
 * activity is started. A Handler-posted Runnable restarts a loader that fetches prediction XML
 * over HTTP. onLoadFinished trims and parses that XML into two XmlList objects, adds a
 * minutes-to-arrival "eta" to each prediction and hands the rows to the adapter. lastRun records
 * when the latest fetch began, so onStart waits only for the rest of the minute. The lists,
 * lastRun and isLoading survive recreation through the saved-instance Bundle. Tapping a row opens
 * predictions for that stop, or just closes this screen if it is the stop already being viewed.
 */
package com.elvaza.cta.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.cocosw.undobar.UndoBarController;
import com.elvaza.cta.R;
import com.elvaza.cta.adapters.FollowBusAdapter;
import com.elvaza.cta.model.Direction;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.XmlList;
import com.elvaza.cta.utils.AsyncLoader;
import com.github.kevinsawicki.http.HttpRequest;
import com.elvaza.cta.utils.StartPredictions;
import com.elvaza.cta.utils.XmlHelper;
import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import roboguice.inject.InjectExtra;

public class FollowBusActivity extends ListFragmentActivity implements LoaderManager.LoaderCallbacks<String>,
        UndoBarController.UndoListener {
    
    private static final String TAG = "FollowBusActivity";
    private static final String[] PRD_TAGS = PredictionsActivity.PRD_TAGS;
    private static final String[] ERROR_TAGS = PredictionsActivity.ERROR_TAGS;
    
    // API values
    private static final String HTTP_ERROR = "HTTP_ERROR";
    private static final String PRD_ROOT = "prd";
    private static final String ERROR_ROOT = "error";
    /**
     * Milliseconds added to each raw prediction gap in calculateEta before the gap is divided down
     * to minutes.
     */
    private static final long OFFSET = -30000;
    
    // Local values
    private static final long REFRESH = 1 * 60000;
    /**
     * Wall-clock start of the latest fetch. onCreateLoader sets it during initLoader in onCreate,
     * so the first onStart waits a full REFRESH instead of fetching a second time.
     */
    private long lastRun = 0;
    
    private XmlList predictions;
    private XmlList errors;
    
    private FollowBusAdapter adapter;
    
    @Inject
    Handler handler;
    
    /**
     * Tracks whether a fetch is in flight, so a menu created afterwards can still show the
     * spinner.
     */
    boolean isLoading;
    
    private MenuItem refreshButton;
    
    @InjectExtra("vid")
    String vid;
    
    @InjectExtra("rt")
    String rt;
    
    @InjectExtra("dir")
    String dir;
    
    @InjectExtra("curStpid")
    String curStpid;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On recreation the previous rows and timing are restored instead of starting empty.
        if (savedInstanceState != null) {
            predictions = (XmlList) savedInstanceState.getSerializable("predictions");
            errors = (XmlList) savedInstanceState.getSerializable("errors");
            lastRun = savedInstanceState.getLong("lastRun");
            isLoading = savedInstanceState.getBoolean("isLoading");
        } else {
            predictions = new XmlList(PRD_ROOT, PRD_TAGS);
            errors = new XmlList(ERROR_ROOT, ERROR_TAGS);
        }
        
        banner.setVisibility(View.GONE);
        
        // don't keep the fast scroller always visible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            list.setFastScrollAlwaysVisible(false);
        }
        
        String title = this.rt + getString(R.string.dot) + this.dir + getString(R.string.dot)
                + getString(R.string.bus_) + this.vid;
        getSupportActionBar().setTitle(title);
        
        adapter = new FollowBusAdapter(this);
        setListAdapter(adapter);
        
        getSupportLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("predictions", predictions);
        outState.putSerializable("errors", errors);
        outState.putLong("lastRun", lastRun);
        outState.putBoolean("isLoading", isLoading);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Schedules the next refresh for whatever is left of the current minute since lastRun.
        handler.postDelayed(refreshPredictions, getNextRun(lastRun));
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending refresh, so no fetches run while the screen is not visible.
        handler.removeCallbacks(refreshPredictions);
    }
    
    private Runnable refreshPredictions = new Runnable() {
        
        @Override
        public void run() {
            // Removing and reposting leaves at most one pending refresh, even when run is
            // triggered early by the refresh button or retry. Each run therefore restarts the
            // one-minute timer.
            handler.removeCallbacks(this);
            handler.postDelayed(this, REFRESH);
            getSupportLoaderManager().restartLoader(0, null, FollowBusActivity.this);
        }
    };
    
    private long getNextRun(long lastRun) {
        long curTime = System.currentTimeMillis();
        // If the clock has moved behind lastRun, elapsed becomes 0 and the wait becomes a full
        // REFRESH. Example: a fetch started 20 s ago gives 60000 - 20000 = 40000 ms, and one
        // started over a minute ago gives 0.
        long timeElapsed = Math.max(curTime - lastRun, 0);
        long nextRun = Math.max(REFRESH - timeElapsed, 0);
        return nextRun;
    }
    
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        isLoading = true;
        // Runs on every restartLoader, so lastRun marks each fetch start.
        lastRun = System.currentTimeMillis();
        showProgressBar(isLoading);
        setEmptyText(R.string.loading);
        return new FollowBusLoader(this, vid);
    }
    
    @Override
    public void onLoadFinished(Loader<String> loader, String result) {
        isLoading = false;
        showProgressBar(isLoading);
        
        // Compares references: the loader returns this exact constant on failure, while a real
        // response is a different String object.
        if (result != HTTP_ERROR) {
            String s;
            try {
                s = XmlHelper.trim(result);
            } catch (IllegalArgumentException e) {
                showConnectionErrorToast(true);
                return;
            }
            showConnectionErrorToast(false);
            
            // The same trimmed document feeds both lists, one built around prd elements and one
            // around error elements.
            predictions.readString(s);
            errors.readString(s);
            
            for (HashMap<String, String> item : predictions.getData()) {
                try {
                    item.put("eta", calculateEta(item.get("prdtm"), item.get("tmstmp")));
                } catch (ParseException e) {
                    Log.e(TAG, "ParseException", e);
                }
            }
            // curStpid goes to the adapter along with the rows.
            adapter.update(predictions.getData(), curStpid);
            
        } else {
            showConnectionErrorToast(true);
        }
        
        // The first error message, if any, becomes the empty-list text. Otherwise the text says
        // there are no arrivals for this vehicle.
        if (!errors.isEmpty()) {
            String msg = errors.get(0).get("msg");
            setEmptyText(handleError(msg));
        } else {
            String emptyText = getString(R.string.no_arrivals) + getString(R.string.no_arrivals_bus_run_suffix) + vid;
            setEmptyText(emptyText);
        }
    }
    
    /**
     * Both times have minute resolution, so with OFFSET and integer division a positive gap
     * shrinks by one minute. For example, 7 minutes gives (420000 - 30000) / 60000 = 6, and an
     * equal pair gives -30000 / 60000 = 0.
     */
    private String calculateEta(String prdtm, String tmstmp) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        
        long prdtmTime = sdf.parse(prdtm).getTime();
        long tmstmpTime = sdf.parse(tmstmp).getTime();
        
        long diff = (prdtmTime - tmstmpTime + OFFSET) / 60000;
        
        return Long.toString(diff);
    }
    
    private String handleError(String errorMsg) {
        // Each error message shown is also recorded as an analytics event.
        FlurryAgent.logEvent(errorMsg);
        return errorMsg;
    }
    
    @Override
    public void onLoaderReset(Loader<String> loader) {
        // Clears the list when the loader is discarded.
        adapter.update(null, null);
    }
    
    private void showConnectionErrorToast(boolean visible) {
        // The retry-style bar calls onUndo when tapped; passing false hides it.
        if (visible)
            UndoBarController.show(this, "Connection failed.", this, UndoBarController.RETRYSTYLE);
        else
            UndoBarController.clear(this);
    }
    
    @Override
    public void onUndo(Parcelable token) {
        // Retry runs the same path as the periodic refresh.
        handler.post(refreshPredictions);
    }
    
    private void showProgressBar(boolean visible) {
        // Nothing happens until the menu exists; onCreateOptionsMenu calls this again with the
        // current isLoading.
        if (refreshButton != null)
            if (visible) {
                // The spinner layout replaces the icon while loading, and a null action view
                // restores it.
                MenuItemCompat.setActionView(refreshButton, R.layout.a_progressbar);
                refreshButton.setVisible(true);
            } else {
                MenuItemCompat.setActionView(refreshButton, null);
                refreshButton.setVisible(true);
            }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.follow_train, menu);
        
        // Get the refresh button from the menu
        refreshButton = menu.findItem(R.id.menu_follow_refresh);
        // If we're loading, show the progress bar
        showProgressBar(isLoading);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_follow_refresh:
            // A manual refresh goes through the Runnable so the one-minute schedule restarts from
            // now.
            handler.post(refreshPredictions);
            break;
        case android.R.id.home:
            // Up just finishes, returning to the previous screen rather than using the base
            // class's origin-based navigation.
            finish();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        HashMap<String, String> stop = adapter.getItem(position);
        
        // The row's "rtdir" is normalized through Direction so Stop.get receives the same
        // direction text used elsewhere.
        String dir = Direction.fuzzyValueOf(stop.get("rtdir")).text();
        String stpid = stop.get("stpid");
        String stpnm = stop.get("stpnm");
        
        // Tapping the stop already being followed returns to that stop's screen instead of opening
        // it again.
        if (curStpid.equals(stpid))
            finish();
        else
            new StartPredictions(this, Stop.get(rt, dir, stpid, stpnm), origin).execute();
    }
    
    private static class FollowBusLoader extends AsyncLoader<String> {
        
        private String url;
        
        public FollowBusLoader(Context context, String vid) {
            super(context);
            
            // The URL is built once per loader, with "key" and "vid" as encoded query parameters.
            url = HttpRequest.encode(HttpRequest.append("http://www.ctabustracker.com/bustime/api/v1/getpredictions",
                    "key", "YOUR_BUS_TRACKER_API_KEY", "vid", vid));
        }
        
        @Override
        public String loadInBackground() {
            // Stays HTTP_ERROR on a non-200 status or a request exception, which onLoadFinished
            // treats as a connection failure.
            String s = HTTP_ERROR;
            try {
                HttpRequest request = HttpRequest.get(url);
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    FlurryAgent.logEvent("getPredictions");
                    s = request.body();
                } else {
                    s = HTTP_ERROR;
                }
            } catch (HttpRequest.HttpRequestException exception) {
            }
            return s;
        }
        
    }
    
}
