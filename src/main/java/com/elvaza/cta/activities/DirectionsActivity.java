/*
 * Lists the directions of one route, given by the "rt" extra, from the local database. The rows
 * are loaded off the main thread through a loader. Picking a row opens StopsActivity with this
 * screen's extras plus the chosen "dir".
 */
package com.elvaza.cta.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.elvaza.cta.R;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.DatabaseHelper;

import roboguice.inject.InjectExtra;

public class DirectionsActivity extends ListFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    
    private SimpleCursorAdapter adapter;
    
    @InjectExtra("rt")
    String rt;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setActionBarTitle(rt);
        setBannerText(R.string.select_a_direction);
        
        // The adapter starts with no cursor. It binds only the "dir" column; the query also
        // selects _id because CursorAdapter requires that column.
        adapter = new SimpleCursorAdapter(this, R.layout.directions_row, null, new String[] { "dir" },
                new int[] { R.id.directions_dir }, 0);
        
        setListAdapter(adapter);
        
        // Loader id 0 is the only loader here. initLoader reuses an existing loader of that id
        // across recreation instead of querying again.
        getSupportLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new DirectionsLoader(this, rt);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor. showDatabaseError is told whether the query
        // produced no cursor.
        adapter.changeCursor(cursor);
        showDatabaseError(cursor == null);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader invalidates it.
        adapter.changeCursor(null);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        String dir = cursor.getString(cursor.getColumnIndex("dir"));
        
        Intent intent = new Intent(this, StopsActivity.class);
        // Copies every extra of this screen's intent, so "rt" and any origin data pass through
        // with "dir" added.
        intent.putExtras(getIntent());
        intent.putExtra("dir", dir);
        startActivity(intent);
    }
    
    private static class DirectionsLoader extends AsyncLoader<Cursor> {
        
        String rt;
        
        public DirectionsLoader(Context context, String rt) {
            super(context);
            this.rt = rt;
        }
        
        @Override
        public Cursor loadInBackground() {
            // A parameterized query, so the route text is bound as a value. Rows come back in _id
            // order.
            return DatabaseHelper.getInstance(getContext()).rawQuery(
                    "SELECT _id, dir FROM directions WHERE rt = ? ORDER BY _id", new String[] { rt });
        }
        
    }
    
}
