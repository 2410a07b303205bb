/*
 * Shows live arrival predictions for one train run and fetches them again every minute while the
 * activity is started. A background loader requests the follow-train XML for the run number. A
 * handler-posted runnable restarts that loader. onCreateLoader stamps the run time and shows
 * progress, and onLoadFinished parses the XML into prediction rows and API errors, adds a minute
 * ETA to each row and passes the rows to the adapter. Predictions, errors, the last run time and
 * the loading flag are kept in the saved state, so after recreation polling keeps the same
 * one-minute rhythm. A failed request shows a retry bar, and its retry posts the same runnable.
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
import com.elvaza.cta.adapters.FollowTrainAdapter;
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

public class FollowTrainActivity extends ListFragmentActivity
        implements LoaderManager.LoaderCallbacks<String>, UndoBarController.UndoListener {

    /**
     * Added to both the refresh interval and each ETA difference; at zero it shifts neither.
     */
    private static final long OFFSET = 0L;

    /**
     * 60,000 ms between fetches.
     */
    private static final long REFRESH = 1L * 60 * 1000 + OFFSET; // 1 minute

    /**
     * Body returned by the loader when a request fails; onLoadFinished checks for this exact
     * instance.
     */
    private static final String HTTP_ERROR = "HTTP_ERROR";

    private static final String ETA_ROOT = "eta";

    /**
     * Child tags read from each eta element; calculateEta and onItemClick later read arrT, prdt,
     * trDr, staId and staNm from the resulting maps.
     */
    private static final String[] ETA_TAGS = {
            "rt",
            "trDr",
            "staId",
            "staNm",
            "prdt",
            "arrT",
            "isApp",
            "isSch",
            "isDly",
            "isFlt"
    };

    private static final String ERR_ROOT = "ctatt";

    /**
     * Error tags; onLoadFinished treats an errCd of "0" as no error.
     */
    private static final String[] ERR_TAGS = {
            "errCd",
            "errNm"
    };

    private FollowTrainAdapter adapter;

    private XmlList predictions;

    private XmlList errors;

    @InjectExtra("runnumber")
    String runnumber;

    @InjectExtra("rt")
    String rt;

    @InjectExtra("rtnm")
    String rtnm;

    @InjectExtra("destNm")
    String destNm;

    @InjectExtra("curStpid")
    String curStpid;

    @Inject
    Handler handler;

    private MenuItem refreshButton;

    /**
     * Wall-clock millis of the last loader creation; it stays 0 until the first load, which makes
     * getNextRun return 0.
     */
    private long lastRun = 0L;

    /**
     * Tracks whether a load is in flight, so the progress indicator can be restored when the menu
     * is created again.
     */
    boolean isLoading;

    // reloads the predictions and schedules the next reload
    private Runnable refreshPredictions = new Runnable() {
        @Override
        public void run() {
            // Removing first stops a manual refresh or retry from leaving a second pending timer,
            // so only one cycle is ever scheduled.
            handler.removeCallbacks(this);
            handler.postDelayed(this, REFRESH);
            // restartLoader drops any running load and calls onCreateLoader again, which stamps
            // lastRun.
            getSupportLoaderManager().restartLoader(0, new Bundle(), FollowTrainActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize data
        if (savedInstanceState != null) {
            // Restoring the lists keeps the rows after rotation; lastRun is kept too, so the next
            // fetch still waits out the rest of the minute.
            predictions = (XmlList) savedInstanceState.getSerializable("predictions");
            errors = (XmlList) savedInstanceState.getSerializable("errors");
            lastRun = savedInstanceState.getLong("lastRun");
            isLoading = savedInstanceState.getBoolean("isLoading");
        } else {
            predictions = new XmlList(ETA_ROOT, ETA_TAGS);
            errors = new XmlList(ERR_ROOT, ERR_TAGS);
        }

        // we don't have banner text for this activity
        banner.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          list.setFastScrollAlwaysVisible(false);

        // set action bar title
        String title = rtnm + getString(R.string.dot)
                + getString(R.string.run_number) + runnumber
                + getString(R.string.dot)
                + getString(R.string.to_) + destNm;
        getSupportActionBar().setTitle(title);

        // hook up the adapter
        adapter = new FollowTrainAdapter(this);
        setListAdapter(adapter);

        // Reuses an existing loader after a configuration change instead of starting a new
        // request.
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
        // Polling picks up where it left off: after a load 20 s ago the first refresh fires in 40
        // s, while a lastRun a minute or more old gives 0 and fetches at once.
        handler.postDelayed(refreshPredictions, getNextRun(lastRun));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while the activity is not visible; onStart schedules it again.
        handler.removeCallbacks(refreshPredictions);
    }

    private long getNextRun(long lastRun) {
        long curTime = System.currentTimeMillis();
        // Clamped so a clock set backwards counts as no time elapsed, which gives a full 60 s
        // wait.
        long timeElapsed = Math.max(curTime - lastRun, 0L);
        long nextRun = Math.max(REFRESH - timeElapsed, 0L);
        return nextRun;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Each new load resets the refresh baseline and shows the progress indicator and loading
        // text until onLoadFinished.
        lastRun = System.currentTimeMillis();
        isLoading = true;
        showProgressBar(isLoading);
        setEmptyText(R.string.loading);
        return new FollowTrainLoader(this, runnumber);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String result) {
        isLoading = false;
        showProgressBar(isLoading);

        // Reference comparison; it matches because loadInBackground returns the HTTP_ERROR
        // constant itself, while a real body is a separate string.
        if (result != HTTP_ERROR) {
            String trimmed;
            try {
                trimmed = XmlHelper.trim(result);
            } catch (IllegalArgumentException e) {
                showConnectionErrorToast(true);
                return;
            }

            // Success hides any retry bar left by an earlier failure.
            showConnectionErrorToast(false);
            // Both lists parse the same document, and each keeps only its own root and tags.
            predictions.readString(trimmed);
            errors.readString(trimmed);

            // recalculate etas from the arrival and prediction times
            for (HashMap<String, String> entry : predictions.getData()) {
                try {
                    entry.put("eta", calculateEta(
                            entry.get("arrT"),
                            entry.get("prdt")));
                } catch (ParseException e) {
                    // An unparseable time is logged, and that row keeps whatever eta it had; the
                    // other rows are still updated.
                    Log.e(e.getClass().getName(), "ParseException", e);
                }
            }
            adapter.update(predictions.getData(), curStpid);
        } else {
            showConnectionErrorToast(true);
        }

        // show the error description if the API reported an error
        if (!errors.isEmpty()) {
            String errorCode = errors.get(0).get("errCd");
            if (!errorCode.equals("0")) {
                String errorMsg = handleError(Integer.parseInt(errorCode));
                setEmptyText(errorMsg);
                return;
            }
        }

        String text = getString(R.string.no_arrivals);
        text += String.format(
                getString(R.string.no_arrivals_train_run_suffix), rtnm);
        text += runnumber;
        setEmptyText(text);
    }

    private String calculateEta(String arrT, String prdt) throws ParseException {
        // Both times are parsed with this pattern in Chicago time. If arrival is 4 min 30 s after
        // the prediction time, the difference is 270,000 ms, and integer division turns it into
        // "4".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("America/Chicago"));

        long arrTime = sdf.parse(arrT).getTime();
        long prdTime = sdf.parse(prdt).getTime();

        long diff = (arrTime - prdTime + OFFSET) / (1000 * 60);
        return Long.toString(diff);
    }

    private String handleError(int errorCode) {
        String message;
        // Codes 501 to 503 share one message; any other code shows the generic error text followed
        // by the number.
        switch (errorCode) {
            case 102: // daily limit exceeded
                message = getString(R.string.daily_limit_exceeded);
                break;
            case 501:
            case 502:
            case 503:
                message = getString(R.string.unable_to_determine_stops);
                break;
            default:
                message = getString(R.string.error) + " " + errorCode;
                break;
        }
        return message;
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
        // Clears the rows when the loader is discarded, so the adapter holds no stale data.
        adapter.update(null, null);
    }

    private void showConnectionErrorToast(boolean visible) {
        if (visible) {
            // Uses the retry style with this activity as listener, so tapping retry calls onUndo.
            UndoBarController.show(this, "Connection failed.",
                    this, UndoBarController.RETRYSTYLE);
        } else {
            UndoBarController.clear(this);
        }
    }

    @Override
    public void onUndo(Parcelable token) {
      // Goes through the same runnable as the timer, so a retry also pushes the next scheduled run
      // a full minute out.
      handler.post(refreshPredictions);
    }

    private void showProgressBar(boolean visible) {
        // refreshButton is null until onCreateOptionsMenu runs, which is why that method replays
        // the current isLoading state.
        if (refreshButton != null) {
            if (visible) {
                // While loading, the refresh item's action view becomes a progress bar; clearing
                // it restores the normal item.
                MenuItemCompat.setActionView(
                        refreshButton, R.layout.a_progressbar);
                refreshButton.setVisible(true);
            } else {
                MenuItemCompat.setActionView(refreshButton, null);
                refreshButton.setVisible(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.follow_train, menu);
        refreshButton = menu.findItem(R.id.menu_follow_refresh);
        showProgressBar(isLoading);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_follow_refresh:
                // Same path as the timer, so a manual refresh also restarts the one-minute
                // countdown.
                handler.post(refreshPredictions);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> stop = adapter.getItem(position);
        String trDr = stop.get("trDr");
        String stpid = stop.get("staId");
        String stpnm = stop.get("staNm");

        // Tapping the row whose station id matches curStpid closes this screen; any other row
        // opens predictions for that station with this route and the row's direction.
        if (curStpid.equals(stpid)) {
            finish();
        } else {
            new StartPredictions(this, Stop.get(rt, null, trDr, stpid, stpnm), origin)
                    .execute();
          }
    }

    /**
     * Static, so it holds no implicit reference to the enclosing activity.
     */
    private static class FollowTrainLoader extends AsyncLoader<String> {

        private String url;

        public FollowTrainLoader(Context context, String runnumber) {
            super(context);
            // Builds the request URL once per loader, with the key and run number as query
            // parameters; restartLoader creates a new loader for each refresh.
            url = HttpRequest.append("http://lapi.transitchicago.com/api/1.0/ttfollow.aspx",
                    "key", "YOUR_API_KEY",
                    "runnumber", runnumber);
            url = HttpRequest.encode(url);
        }

        @Override
        public String loadInBackground() {
            // Any non-200 status or request exception yields HTTP_ERROR; the analytics event is
            // logged only on a 200 response.
            String result = HTTP_ERROR;
            try {
                HttpRequest request = HttpRequest.get(url);
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    FlurryAgent.logEvent("getTrainPredictions");
                    result = request.body();
                } else {
                    result = HTTP_ERROR;
                }
            } catch (HttpRequest.HttpRequestException e) {}
            return result;
        }
    }
}
