/*
 * Shows the stops nearest the device as a list, using the last fix any location provider already
 * holds rather than requesting a new one. onActivityCreated picks that fix and passes it in the
 * loader's arguments. NearbyLoader runs one SQL query over the bus and train tables in the
 * background, and onLoadFinished hands its cursor to the adapter. A tap reads the tapped row back
 * from that same cursor to build the Stop for StartPredictions. Without a fix, no loader starts
 * and only the empty text changes.
 */
package com.elvaza.cta.fragments;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.NearbyAdapter;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.DatabaseHelper;
import com.elvaza.cta.utils.StartPredictions;
import com.google.inject.Inject;

import roboguice.fragment.RoboListFragment;
import roboguice.inject.InjectView;

/**
 * Lists the bus and train stops nearest to the device's last known location, nearest first. A tap
 * opens the stop's predictions.
 */
public class Nearby extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Caps the rows, applied by the query's LIMIT after sorting by distance.
     */
    private static final int MAX_STOPS = 20;

    @Inject LocationManager locationManager;

    @InjectView(R.id.banner) LinearLayout banner;
    @InjectView(R.id.empty_text) TextView emptyText;

    private NearbyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new NearbyAdapter(getActivity());
        setListAdapter(adapter);
        banner.setVisibility(View.GONE);

        Location location = getLastKnownLocation();
        if (location == null) {
            emptyText.setText(R.string.no_location);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("location", location);
            // Loader id 0 is the only loader. When the fragment is re-created, initLoader reuses
            // the existing loader and its result instead of querying again.
            getLoaderManager().initLoader(0, args, this);
        }
    }

    /**
     * The newest fix any provider holds, or null.
     */
    private Location getLastKnownLocation() {
        Location best = null;
        // false includes disabled providers, whose cached fixes still count.
        for (String provider : locationManager.getProviders(false)) {
            Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // location permission not granted: no fix
                location = null;
            }
            // Keeps the fix with the largest timestamp, so a fix at time 200 beats one at 100
            // whatever its accuracy.
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new NearbyLoader(getActivity(), (Location) args.getParcelable("location"));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.changeCursor(cursor);
        // A null cursor means DatabaseHelper.rawQuery caught an SQLite error; the list stays empty
        // and says so.
        if (cursor == null)
            emptyText.setText(R.string.database_error);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        String rt = cursor.getString(cursor.getColumnIndex("rt"));
        // trDr is read only for train lines; bus rows carry NULL in that column anyway.
        String trDr = Trains.contains(rt) ? cursor.getString(cursor.getColumnIndex("trDr")) : null;
        new StartPredictions(getActivity(), Stop.get(rt, cursor.getString(cursor.getColumnIndex("dir")), trDr,
                cursor.getString(cursor.getColumnIndex("stpid")), cursor.getString(cursor.getColumnIndex("stpnm"))),
                null).execute();
    }

    /**
     * Static, so the background load holds no reference to the fragment, only the latitude and
     * longitude it needs.
     */
    private static class NearbyLoader extends AsyncLoader<Cursor> {
        private final String lat;
        private final String lon;

        public NearbyLoader(Context context, Location location) {
            super(context);
            // Stored as strings because rawQuery binds its arguments as strings.
            lat = Double.toString(location.getLatitude());
            lon = Double.toString(location.getLongitude());
        }

        @Override
        public Cursor loadInBackground() {
            // Squared distance in miles on the flat-earth model StartPredictions uses. Bus rows get
            // _id + 1000 so both halves have their own ids; a station shows once for all its lines.
            String distanceSq = "4759*(lat - ?)*(lat - ?) + 2815*(lon - ?)*(lon - ?) AS distance_sq ";
            return DatabaseHelper.getInstance(getContext()).rawQuery(
                    "SELECT _id + 1000 AS _id, rt, dir, NULL AS trDr, stpid, stpnm, other_rts, " + distanceSq
                    + "FROM stops "
                    + "UNION ALL "
                    + "SELECT _id, rt, dir, trDr, stpid, stpnm, other_rts, " + distanceSq
                    + "FROM train_stops GROUP BY stpid "
                    + "ORDER BY distance_sq "
                    + "LIMIT " + MAX_STOPS,
                    new String[] { lat, lat, lon, lon, lat, lat, lon, lon });
        }
    }
}
