/*
 * Lists the stops of one bus route and direction, lets the user narrow them by stop name, and acts
 * on the chosen stop. rt and dir come from intent extras. curFilter feeds StopsLoader, which turns
 * it into a LIKE pattern. Changing or collapsing the filter view restarts loader 0 so the list is
 * requeried. A click adds the stop to favorites or to a group, or opens predictions, depending on
 * origin.
 */
package com.elvaza.cta.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.DatabaseHelper;
import com.elvaza.cta.utils.StartPredictions;
import com.google.inject.Inject;

import java.util.HashMap;

import roboguice.inject.InjectExtra;

public class StopsActivity extends ListFragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    @InjectExtra("rt")
    String rt;
    @InjectExtra("dir")
    String dir;
    /**
     * Null means no filter. It is kept across recreation through onSaveInstanceState.
     */
    private String curFilter;
    private SimpleCursorAdapter adapter;
    @Inject
    SharedPreferences prefs;

    private static class StopsLoader extends AsyncLoader<Cursor> {
        String rt;
        String dir;
        String curFilter;

        public StopsLoader(Context context, String rt, String dir, String curFilter) {
            super(context);
            this.rt = rt;
            this.dir = dir;
            // A null filter becomes "%%", which matches any non-null name. "Clark" becomes
            // "%Clark%", a substring match.
            this.curFilter = curFilter == null ? "%%"
                    : "%" + curFilter + "%";
        }

        @Override
        public Cursor loadInBackground() {
            // Matches only stops on this route and direction, in _id order.
            return DatabaseHelper
                    .getInstance(getContext())
                    .rawQuery(
                            "SELECT _id, stpid, stpnm, lat, lon, other_rts FROM stops WHERE rt = ? AND dir = ? AND stpnm LIKE ? ORDER BY _id",
                            new String[] { rt, dir, curFilter });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is restored before initLoader so that a loader created fresh is built with
        // it.
        if (savedInstanceState != null) {
            curFilter = savedInstanceState.getString("curFilter");
        }
        setActionBarTitle(rt + getString(R.string.dot) + dir);
        setBannerText(R.string.select_a_stop);
        adapter = new SimpleCursorAdapter(this, R.layout.stops_row, null, new String[] { "stpnm" },
                new int[] { R.id.stops_stpnm }, 0);
        setListAdapter(adapter);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curFilter", curFilter);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new StopsLoader(this, rt, dir, curFilter);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        if (data == null) {
            showDatabaseError(true);
        } else {
            showDatabaseError(false);
            // The empty text names the current filter and is shown only when the query returns no
            // rows.
            setEmptyText(getString(R.string.no_stops_matching) + curFilter + "'");
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        String stpid = cursor.getString(cursor.getColumnIndex("stpid"));
        String stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));
        Intent intent = new Intent();
        // CLEAR_TOP sends the user back to an existing Main or GroupActivity instance, removing
        // the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (origin) {
        case FAVORITES_ADD_A_STOP:
            // Favorites are read, added to and written back in full, so the stop lasts after the
            // activity ends.
            XmlFavorites favorites = new XmlFavorites().read(this);
            favorites.add(Stop.get(rt, dir, stpid, stpnm));
            favorites.write(this);
            intent.setClass(this, Main.class);
            startActivity(intent);
            break;
        case GROUP_ADD_A_STOP:
            // The group is chosen by this.id. The same id and name are passed on so GroupActivity
            // can show that group.
            XmlGroup group = new XmlGroup(this.id).read(this);
            group.add(Stop.get(rt, dir, stpid, stpnm));
            group.write(this);
            intent.setClass(this, GroupActivity.class);
            intent.putExtra("id", this.id);
            intent.putExtra("name", name);
            startActivity(intent);
            break;
        default:
            HashMap<String, String> stop = Stop.get(rt, dir, stpid, stpnm);
            // For any other origin the stop opens predictions and passes origin through unchanged.
            new StartPredictions(this, stop, origin).execute();
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.stops, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_stops_filter);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the SearchView's default handling; filtering
                // already happens while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text is stored as null so the loader falls back to the match-everything
                // pattern.
                curFilter = (newText == null || newText.length() == 0) ? null : newText;
                getSupportLoaderManager().restartLoader(0, null, StopsActivity.this);
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Closing the filter view clears the filter and reloads the full list of stops.
                curFilter = null;
                getSupportLoaderManager().restartLoader(0, null, StopsActivity.this);
                return true;
            }
        });
        return true;
    }
}
