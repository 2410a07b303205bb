/*
 * Lets the user run a full-text search for a stop name across bus stops and train stations and
 * open arrival predictions for the chosen result. An ACTION_SEARCH intent, from onCreate or
 * onNewIntent, goes to handleIntent, which stores the query in a field and restarts loader 0;
 * onCreateLoader reads that field, so it must be set first. SearchLoader runs one UNION query over
 * both stop tables. onLoadFinished hands the cursor to the adapter and writes a count banner, and
 * a click reads the row back from the same cursor.
 */
package com.elvaza.cta.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.SearchAdapter;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.DatabaseHelper;
import com.elvaza.cta.utils.StartPredictions;

import java.util.HashMap;

public class SearchActivity extends ListFragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private String query;
    private SearchAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before handleIntent runs, because handleIntent clears its cursor.
        adapter = new SearchAdapter(this, null);
        setListAdapter(adapter);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent keeps later getIntent calls from returning the earlier
        // search.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Any other action leaves the list empty and starts no loader.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // reset screen
            adapter.changeCursor(null);
            setBannerText(null);
            // handle query
            query = intent.getStringExtra(SearchManager.QUERY);
            setActionBarTitle(query);
            // restartLoader, not initLoader, drops any loader built with an earlier query so
            // onCreateLoader builds a new one from the query just stored.
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Holds its own copy of the query, taken when the loader is built.
     */
    private static class SearchLoader extends AsyncLoader<Cursor> {
        private String query;

        public SearchLoader(Context context, String query) {
            super(context);
            this.query = query;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = null;
            try {
                // NULL AS trDr gives the bus select the same nine columns as the train select,
                // which UNION needs. Adding 1000 to bus stop ids keeps them apart from train_stops
                // ids so each row has its own _id, and ORDER BY _id puts train rows with smaller
                // ids first. The same query text is bound to both MATCH parameters.
                cursor = DatabaseHelper.getInstance(getContext())
                        .rawQuery(
                                "SELECT _id + 1000 _id, s.rt rt, dir, NULL AS trDr, "
                                + "stpid, s.stpnm stpnm, lat, lon, other_rts "
                                + "FROM stops s "
                                + "INNER JOIN stops_fts "
                                + "USING (_id) "
                                + "WHERE stops_fts MATCH ? "
                                + "UNION "
                                + "SELECT _id, rt, dir, trDr, stpid, ts.stpnm stpnm, "
                                + "lat, lon, other_rts "
                                + "FROM train_stops ts "
                                + "INNER JOIN train_stops_fts "
                                + "USING (_id) "
                                + "WHERE train_stops_fts MATCH ? "
                                + "ORDER BY _id", new String[] { query, query });
            } catch (SQLiteException e) {
                // a null cursor is shown as a database error
            }
            return cursor;
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SearchLoader(this, query);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.changeCursor(cursor);
        if (cursor == null) {
            showDatabaseError(true);
        } else {
            showDatabaseError(false);
            setEmptyText(null);
            int rowCount = cursor.getCount();
            String[] stringArgs;
            // The two strings fill the count and the plural suffix of the banner: 0 rows gives
            // "NO" and "S", 1 row gives "1" and "", 7 rows give "7" and "S".
            switch (rowCount) {
            case 0:
                stringArgs = new String[] { "NO", "S" };
                break;
            case 1:
                stringArgs = new String[] { "1", "" };
                break;
            default:
                stringArgs = new String[] { String.valueOf(rowCount), "S" };
                break;
            }
            setBannerText(String.format(getString(R.string._stops_found), stringArgs[0], stringArgs[1]));

        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // The clicked position lines up with the adapter's cursor rows, so the row's columns can
        // be read from that cursor.
        cursor.moveToPosition(position);
        String rt = cursor.getString(cursor.getColumnIndex("rt"));
        String dir = cursor.getString(cursor.getColumnIndex("dir"));
        String stpid = cursor.getString(cursor.getColumnIndex("stpid"));
        String stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));
        // trDr is read only when rt names a train route. Bus rows carry NULL there anyway.
        HashMap<String, String> stop = Stop.get(rt, dir, Trains.contains(rt) ? cursor.getString(cursor
                .getColumnIndex("trDr")) : null, stpid, stpnm);
        new StartPredictions(this, stop, Origin.SEARCH).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchMenuItem =  menu.findItem(R.id.menu_search_requery);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query becomes a fresh ACTION_SEARCH intent for this activity, so it
                // takes the same path through handleIntent as the first search.
                Intent intent = new Intent(SearchActivity.this, SearchActivity.class)
                        .setAction(Intent.ACTION_SEARCH)
                        .putExtra(SearchManager.QUERY, query);
                SearchActivity.this.startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing until the query is submitted.
                return true;
            }
        });
        return true;
    }
}
