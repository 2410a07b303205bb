/*
 * Lists bus and train routes from the local database, filtered by a text fragment and sorted by id
 * or by name. The sort choice is stored in SharedPreferences, re-read on resume and reflected in
 * which sort menu item is visible. Any change to the filter or sort order restarts loader 0. The
 * new RoutesLoader captures both values and hands its cursor to the adapter through
 * onLoadFinished. Tapping a route opens the train or bus directions screen, forwarding the host
 * activity's extras.
 */
package com.elvaza.cta.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.activities.DirectionsActivity;
import com.elvaza.cta.activities.TrainDirectionsActivity;
import com.elvaza.cta.adapters.RoutesAdapter;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.DatabaseHelper;
import com.google.inject.Inject;

import roboguice.fragment.RoboListFragment;
import roboguice.inject.InjectView;

public class Routes extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String ORDER_BY_ID = "_id";
	private static final String ORDER_BY_NAME = "rtnm";
	private static final String ORDER_BY_KEY = "routes_orderBy";
	/**
	 * Id order is the default whenever no preference has been saved.
	 */
	private static final String ORDER_BY_DEF_VALUE = ORDER_BY_ID;

	@Inject SharedPreferences prefs;

	@InjectView(R.id.banner)LinearLayout banner;
	@InjectView(R.id.banner_text) TextView bannerText;
	@InjectView(R.id.empty_text) TextView emptyText;
	@InjectView(R.id.empty_warning_icon) ImageView emptyWarningIcon;

	private String orderBy;
	private String curFilter;
	private RoutesAdapter adapter;
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new RoutesAdapter(activity, null);
		setListAdapter(adapter);

		banner.setVisibility(View.GONE);

		orderBy = prefs.getString(ORDER_BY_KEY, ORDER_BY_DEF_VALUE);
		// Any stored value other than "rtnm" falls back to "_id", so ORDER BY only ever receives
		// one of these two column names.
		orderBy = orderBy.equals(ORDER_BY_NAME) ? ORDER_BY_NAME : ORDER_BY_ID;
		adapter.setOrderBy(orderBy);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Catches a sort preference changed while this screen was paused; the loader restarts only
		// when the value actually differs.
		String prefsOrderBy = prefs.getString(ORDER_BY_KEY, ORDER_BY_DEF_VALUE);
		prefsOrderBy = prefsOrderBy.equals(ORDER_BY_NAME) ? ORDER_BY_NAME : ORDER_BY_ID;
		if (!prefsOrderBy.equals(orderBy)) {
			updateOrderBy(prefsOrderBy);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new RoutesLoader(activity, curFilter, orderBy);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.changeCursor(cursor);

		// A null cursor is reported as a database error with the warning icon; a cursor with no
		// rows gets the no-match text instead.
		if (cursor == null) {
			emptyText.setText(R.string.database_error);
			emptyWarningIcon.setVisibility(View.VISIBLE);
		} else {
			// Appends the filter, or nothing when there is no filter, before the closing quote,
			// matching the text resource's opening.
			emptyText.setText(getString(R.string.no_routes_matching) + (curFilter == null ? "" : curFilter) + "'");
			emptyWarningIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.changeCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = adapter.getCursor();
		// List positions match cursor rows one to one because the adapter is bound to this cursor.
		cursor.moveToPosition(position);
		String rt = cursor.getString(cursor.getColumnIndex("rt"));

		Intent intent = new Intent();
		// Copies every extra from the host's intent first, so the rt set next replaces any earlier
		// rt.
		intent.putExtras(activity.getIntent());
		intent.putExtra("rt", rt);

		if (Trains.contains(rt)) {
			intent.setClass(getActivity(), TrainDirectionsActivity.class);
		} else {
			intent.setClass(getActivity(), DirectionsActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem sortByRt = menu.findItem(R.id.menu_routes_sort_by_rt);
		MenuItem sortByRtnm = menu.findItem(R.id.menu_routes_sort_by_rtnm);

		// Only the option for the order not currently in use is shown.
		sortByRt.setVisible(orderBy.equals(ORDER_BY_NAME));
		sortByRtnm.setVisible(orderBy.equals(ORDER_BY_ID));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String orderBy;

		switch (item.getItemId()) {
			case R.id.menu_routes_sort_by_rt:
				orderBy = ORDER_BY_ID;
				break;
			case R.id.menu_routes_sort_by_rtnm:
				orderBy = ORDER_BY_NAME;
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ORDER_BY_KEY, orderBy).commit();
		editor.commit();
		updateOrderBy(orderBy);

		return true;
	}

	private void updateOrderBy(String orderBy) {
		this.orderBy = orderBy;
		adapter.setOrderBy(this.orderBy);
		// Invalidating the menu reruns onPrepareOptionsMenu to swap the visible sort item. The
		// loader must restart because each RoutesLoader fixes its order when it is created.
		activity.invalidateOptionsMenu();
		getLoaderManager().restartLoader(0, null, this);
	}

	public void setFilter(String filter) {
		curFilter = filter;
		// The loader copies the filter at creation, so a restart is needed for the new value to
		// take effect.
		getLoaderManager().restartLoader(0, null, this);
	}

	private static class RoutesLoader extends AsyncLoader<Cursor> {
		String curFilter;
		String orderBy;

		public RoutesLoader(Context context, String filter, String orderBy) {
			super(context);
			this.orderBy = orderBy;
			// Wraps the filter for a substring LIKE match, e.g. "Ash" becomes "%Ash%"; a null
			// filter becomes "%%", which matches every route.
			this.curFilter = filter == null ? "%%" : '%' + filter + '%';
		}

		@Override
		public Cursor loadInBackground() {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
			// Merges train and bus routes, adding 100 to bus ids. The filter is bound to both LIKE
			// placeholders, so it matches route numbers and names.
			return dbHelper.rawQuery("SELECT * FROM (" +
                    "SELECT _id, rt, rtnm FROM train_routes UNION SELECT _id + 100 AS _id, rt, rtnm FROM routes" +
                    ") WHERE rt LIKE ? OR rtnm LIKE ? ORDER BY " + orderBy,
					new String[] { curFilter, curFilter });
		}
	}
}
