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
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.DatabaseHelper;
import com.elvaza.cta.utils.StartPredictions;
import com.google.inject.Inject;

import java.util.HashMap;

import roboguice.inject.InjectExtra;

/**
 * This is the Activity where user can select a stop for a given route (for a
 * train)
 */
public class TrainStopsActivity extends ListFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	/**
	 * orderBy only ever holds one of these two column names, because any stored preference other
	 * than "_id" falls back to "stpnm". That matters because loadInBackground pastes orderBy
	 * straight into the ORDER BY clause.
	 */
	private static final String ORDER_BY_ID = "_id";
	private static final String ORDER_BY_NAME = "stpnm";
	private static final String ORDER_BY_PREF_KEY = "trainStops_orderBy";
	private static final String PREF_DEFAULT_VALUE = ORDER_BY_NAME;
	
	@InjectExtra("rt") String rt;  //rt from intent
	@InjectExtra("destNm") String destNm;  //destNm from intent
	@InjectExtra("trDr") String trDr;  //trDr from intent
	@Inject SharedPreferences prefs;
	
	private SimpleCursorAdapter adapter;
	private String curFilter;
	private String orderBy;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// The filter is restored before initLoader below, so a rotated activity queries with the
		// same filter it had before.
		if (savedInstanceState != null)
		{
			//restore the current filter after device rotation
			curFilter = savedInstanceState.getString("curFilter");
		}
		
		
		String rtnm = getString(Trains.valueOf(rt).rtnm());  //long route name
		setActionBarTitle(rtnm + getString(R.string.dot) + destNm);
		setBannerText(R.string.select_a_stop);
		
		//query with a loader
		adapter = new SimpleCursorAdapter(this,
				R.layout.train_stops_row,
				null, //no cursor yet...
				new String[] { "stpnm" },
				new int[] { R.id.train_stops_stpnm },
				0);
		setListAdapter(adapter);
		
		//ordering based on preference
		orderBy = prefs.getString(ORDER_BY_PREF_KEY, PREF_DEFAULT_VALUE).equals(ORDER_BY_ID) ? ORDER_BY_ID : ORDER_BY_NAME;
		
        // curFilter and orderBy must already be set here, because onCreateLoader reads both fields
        // to build the query.
        getSupportLoaderManager().initLoader(0, //LoaderId
                null,  //args to pass to create a loader - no args
                this);  //callbacks
		
	}

	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curFilter", curFilter);
    }
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new StopsLoader(this, //context
				rt, //route 
				trDr, // train direction
				curFilter,  //filter
				orderBy);
	}
	
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The cursor is swapped in even when it is null, so the list empties before the error is
		// shown.
		adapter.changeCursor(cursor);
		
		if (cursor == null)
		{
			showDatabaseError(true);
			return ;
		}
		
		//no database access error
		showDatabaseError(false);
		
		//when a filtered query returns empty, let the user knows
		setEmptyText(getString(R.string.no_stops_matching) + curFilter + "'");
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.changeCursor(null);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		//get the cursor for the row that the user has selected
		Cursor cursor = adapter.getCursor();
		// List positions map one to one onto cursor rows, since this cursor adapter is the list
		// adapter.
		cursor.moveToPosition(position);
		
		String dir =  cursor.getString(cursor.getColumnIndex("dir"));
		// This is the row's own direction, which may be 10 or 50 rather than the direction passed
		// in the intent.
		String trDr =  cursor.getString(cursor.getColumnIndex("trDr"));
		String stpid =  cursor.getString(cursor.getColumnIndex("stpid"));
		String stpnm =  cursor.getString(cursor.getColumnIndex("stpnm"));
		
		// a new intent for Main.class or GroupActivity.class
		// with flags necessary to clear the activity stack and start the
		// intent of that class with no activities above it
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		switch (origin)
		{
		case FAVORITES_ADD_A_STOP:
			// favorite selected -> Main
			XmlFavorites favorites = new XmlFavorites().read(this);
			favorites.add(Stop.get(rt, dir, trDr, stpid, stpnm));
			favorites.write(this);
			intent.setClass(this, Main.class); 
			startActivity(intent);
			break;
		case GROUP_ADD_A_STOP:
			// group stop selected -> GroupActivity
			XmlGroup group = new XmlGroup(this.id).read(this);
			group.add(Stop.get(rt, dir, trDr, stpid, stpnm));
			group.write(this);
			intent.setClass(this, GroupActivity.class);
			intent.putExtra("id", this.id);
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		default:
			// any other origin -> predictions
			HashMap<String, String> stop = Stop.get(rt, dir, trDr, stpid, stpnm);
			new StartPredictions(this, stop, origin).execute();
			break;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Let super do its thing
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.train_stops, menu);
		
		//filter menu item (expandable into a search view)
		MenuItem searchMenuItem = menu.findItem(R.id.menu_train_stops_filter);
		SearchView searchView = (SearchView) MenuItemCompat
			.getActionView(searchMenuItem);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView's default action;
				// filtering already happens as the user types.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text is stored as null, which the loader turns into "%%" so every stop
				// matches.
				curFilter = (newText == null || newText.length() == 0) ? null : newText;
		
				//change of cursor
				getSupportLoaderManager().restartLoader(0,
						null,  //no args
						TrainStopsActivity.this);
				return true;
			}
			
		});

		// reset when search view is collapsed
		MenuItemCompat.setOnActionExpandListener(searchMenuItem,
				new MenuItemCompat.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Returning true lets the search view expand.
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Clearing the filter on collapse lists all stops again.
						curFilter = null;
						 getSupportLoaderManager().restartLoader(0,
	                                null,
	                                TrainStopsActivity.this);
						return true;
					}
				});
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem sortAlphabetically = menu.findItem(R.id.menu_train_stops_sort_alphabetically);
		MenuItem sortByStopOrder = menu.findItem(R.id.menu_train_stops_sort_by_stop_order);
		// Only the option for the order not currently in use is shown.
		sortAlphabetically.setVisible(orderBy.equals(ORDER_BY_ID));
		sortByStopOrder.setVisible(orderBy.equals(ORDER_BY_NAME));
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId())
		{
		case R.id.menu_train_stops_sort_by_stop_order:
			orderBy = ORDER_BY_ID;
			break;
		case R.id.menu_train_stops_sort_alphabetically:
			orderBy = ORDER_BY_NAME;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		// The restarted loader picks up the new orderBy. The preference is saved so the next visit
		// opens in the same order.
		getSupportLoaderManager().restartLoader(0, null, this);
		supportInvalidateOptionsMenu();
		//save preference
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ORDER_BY_PREF_KEY, orderBy);
		editor.commit();
		return true;
	}
	
	
	// loader for stops list
	private static class StopsLoader extends AsyncLoader<Cursor> {

		/**
		 * These fields are a copy of the query parameters taken at construction. A new filter or
		 * order reaches the query only through restartLoader.
		 */
		String rt;
		String trDr;
		String curFilter;
		String orderBy;

		public StopsLoader(Context context, String rt, String trDr,
				String curFilter, String orderBy) {
			super(context);
			this.rt = rt;
			this.trDr = trDr;
			// The filter becomes a substring match, for example "Clark" -> "%Clark%". Any % or _
			// the user types also acts as a wildcard.
			this.curFilter = (curFilter == null) ? "%%" : '%' + curFilter + '%';
			this.orderBy = orderBy;
		}

		@Override
		public Cursor loadInBackground() {
			DatabaseHelper helper = DatabaseHelper
					.getInstance(this.getContext());
			return helper
					.rawQuery(
							"SELECT _id, dir, trDr, stpid, stpnm, lat, lon, other_rts "
									+ "FROM train_stops "
									+ "WHERE rt = ? "
									+ "AND trDr IN (?, 10, 50) "  //current train direction, plus directions 10 and 50
									+ "AND stpnm LIKE ? "
									+ "ORDER BY " + orderBy,
							new String[] { rt, trDr, curFilter });
		}

	}
	
}
