/*
 * Lists the directions of one train route and passes the chosen one on to TrainStopsActivity. rt
 * comes from an intent extra, and loader 0 reads that route's rows from train_directions. The
 * directions are shown by destNm, and a click forwards the incoming extras plus the chosen destNm
 * and trDr.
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
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.DatabaseHelper;

import roboguice.inject.InjectExtra;

public class TrainDirectionsActivity extends ListFragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    @InjectExtra("rt")
    String rt;
    private SimpleCursorAdapter adapter;

    private static class TrainDirectionsLoader extends AsyncLoader<Cursor> {
        String rt;

        public TrainDirectionsLoader(Context context, String rt) {
            super(context);
            this.rt = rt;
        }

        @Override
        public Cursor loadInBackground() {
            return DatabaseHelper.getInstance(getContext())
                    .rawQuery(
                            "SELECT _id, destNm, trDr FROM train_directions WHERE rt = ? ORDER BY _id",
                            new String[] { rt });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rt must be a name that Trains.valueOf accepts, or onCreate fails.
        setActionBarTitle(Trains.valueOf(rt).rtnm());
        setBannerText(R.string.select_a_direction);
        adapter = new SimpleCursorAdapter(this, R.layout.train_directions_row, null, new String[] { "destNm" },
                new int[] { R.id.train_directions_destNm }, 0);
        setListAdapter(adapter);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new TrainDirectionsLoader(this, rt);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        // A null cursor shows the database error. Any cursor, even an empty one, hides it.
        showDatabaseError(data == null);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        String destNm = cursor.getString(cursor.getColumnIndex("destNm"));
        String trDr = cursor.getString(cursor.getColumnIndex("trDr"));
        Intent intent = new Intent(this, TrainStopsActivity.class);
        // Copying every incoming extra carries rt forward, so TrainStopsActivity gets the route
        // along with the chosen direction.
        intent.putExtras(getIntent());
        intent.putExtra("destNm", destNm);
        intent.putExtra("trDr", trDr);
        startActivity(intent);
    }
}
