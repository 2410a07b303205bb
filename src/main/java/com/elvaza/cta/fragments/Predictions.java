/*
 * Shows live arrival predictions for a single stop and keeps the list, timestamp, empty text and
 * favorite star in step with the hosting PredictionsActivity. On attach the fragment copies the
 * activity's latest predictions, errors and update time, and later refreshes arrive through
 * updateData; both paths end in updateView, which narrows rows to this stop and applies the
 * current route filter. The star either edits favorites directly or, once groups exist, defers to
 * a group dialog that calls back into onGroupChanged. A background loader fetches service alerts
 * for every route serving the stop and shows an alert icon when any pass the severity filter. The
 * route filter survives recreation through saved state, and each change to it rebuilds the options
 * menu and action bar title.
 */
package com.elvaza.cta.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.activities.FollowBusActivity;
import com.elvaza.cta.activities.PredictionsActivity;
import com.elvaza.cta.adapters.PredictionsAdapter;
import com.elvaza.cta.dialogs.ChangeGroupDialogFragment;
import com.elvaza.cta.dialogs.ServiceAlertDialog;
import com.elvaza.cta.model.Direction;
import com.elvaza.cta.model.GroupLookup;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;
import com.elvaza.cta.model.XmlList;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.FilterActionProvider;
import com.github.kevinsawicki.http.HttpRequest;
import com.elvaza.cta.utils.XmlHelper;
import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import roboguice.fragment.RoboListFragment;
import roboguice.inject.InjectView;

public class Predictions extends RoboListFragment implements ChangeGroupDialogFragment.ChangeGroupListener,
		FilterActionProvider.FilterClickListener, PopupMenu.OnMenuItemClickListener {
	private static final String TAG = "Predictions";

	/**
	 * Popup menu group ids tell onMenuItemClick which action was chosen; the item id of each popup
	 * entry carries the tapped list position instead.
	 */
	private static final int POPUP_MENU_FILTER = 0;
	private static final int POPUP_MENU_FOLLOW = 1;

	private XmlList predictions;
	private XmlList errors;
	/**
	 * Zero means no predictions have arrived yet; updateView and handleEmptyText both skip their
	 * normal output in that state.
	 */
	private long lastUpdated = 0;

	@InjectView(R.id.predictions_stpnm) TextView stpnmView;
	@InjectView(R.id.predictions_dir) TextView dirView;
	@InjectView(R.id.predictions_star) CheckBox star;
	@InjectView(R.id.predictions_timestamp) TextView timestamp;
	@InjectView(R.id.predictions_alert) ImageView alertIcon;
	@InjectView(android.R.id.empty) TextView empty;

	/**
	 * Alerts whose SeverityScore is below this value are left out of alertsData and do not light
	 * the alert icon.
	 */
	private static final int SEVERITY_THRESHOLD = 20;
	private static final String ALERTS_ROOT = "Alert";
	/**
	 * Child elements read from each Alert element; each becomes a key in the per-alert maps passed
	 * to ServiceAlertDialog.
	 */
	private static final String[] ALERTS_TAGS = { "Headline", "ShortDescription", "AlertURL",
			"ServiceId", "ServiceName", "SeverityScore" };
	private ArrayList<HashMap<String, String>> alertsData;

	private String rt;
	private String dir;
	private String stpid;
	private String stpnm;
	private String lat;
	private String lon;
	/**
	 * Every route serving this stop. It sets whether the filter entry appears, feeds the filter
	 * action provider and becomes the routeid list in the alerts request.
	 */
	private String[] other_rts;
	/**
	 * Route currently filtered on; null and the empty string both mean no filter.
	 */
	private String curFilter;
	private HashMap<String, String> curStop;
	private PredictionsActivity activity;
	private PredictionsAdapter adapter;

	@Inject XmlFavorites favorites;
	@Inject XmlGroups groups;

	/**
	 * Copies seven stop keys into fragment arguments so onCreate can rebuild the fields after the
	 * system recreates the fragment.
	 */
	public static Predictions newInstance(HashMap<String, String> stop) {
		Predictions f = new Predictions();

		Bundle args = new Bundle();
		args.putString("rt", stop.get("rt"));
		args.putString("dir", stop.get("dir"));
		args.putString("stpid", stop.get("stpid"));
		args.putString("stpnm", stop.get("stpnm"));
		args.putString("lat", stop.get("lat"));
		args.putString("lon", stop.get("lon"));
		args.putString("other_rts", stop.get("other_rts"));

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		rt = args.getString("rt");
		dir = args.getString("dir");
		stpid = args.getString("stpid");
		stpnm = args.getString("stpnm");
		lat = args.getString("lat");
		lon = args.getString("lon");
		// Splits on a literal pipe, e.g. "3|X3" becomes ["3", "X3"]. The stop map must carry
		// other_rts, otherwise split runs on null.
		other_rts = args.getString("other_rts").split("\\|");

		curStop = Stop.get(rt, dir, stpid, stpnm);

		if (savedInstanceState != null) {
			curFilter = savedInstanceState.getString("curFilter");
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a PredictionsActivity. Copying its current data lets a recreated
		// fragment draw at once instead of waiting for the next refresh.
		this.activity = (PredictionsActivity) activity;
		this.predictions = this.activity.predictions;
		this.errors = this.activity.errors;
		this.lastUpdated = this.activity.lastUpdated;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.predictions_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new PredictionsAdapter(activity);
		setListAdapter(adapter);
		stpnmView.setText(stpnm);
		dirView.setText(dir);
		// Runs after the adapter is created, because updateView passes filtered rows to it.
		updateView();

		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without groups the star toggles plain favorites and saves them at once. With
				// groups, the click's own toggle is undone and the dialog decides; onGroupChanged
				// then recomputes the real state.
				if (groups.size() == 0) {
					if (star.isChecked()) {
						favorites.add(curStop);
					} else {
						favorites.remove(curStop);
					}
					favorites.write(activity);
				} else {
					if (star.isChecked()) {
						star.setChecked(false);
					} else {
						star.setChecked(true);
					}

					ChangeGroupDialogFragment dialog = ChangeGroupDialogFragment.newInstance(
							curStop, favorites, groups, GroupLookup.get(activity, groups));
					dialog.setTargetFragment(Predictions.this, 0);
					dialog.show(getFragmentManager(), "changeGroupDialog");
				}
			}
		});

		alertIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceAlertDialog dialog = ServiceAlertDialog.newInstance(alertsData);
				dialog.setTargetFragment(Predictions.this, 0);
				dialog.show(getFragmentManager(), "serviceAlertsDialog");
			}
		});

		// initLoader reuses an existing loader with id 1 across configuration changes, so alerts
		// are not refetched on rotation.
		getLoaderManager().initLoader(1, null, alertsLoaderCallback);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curFilter", curFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-reads stored favorites and groups on every start so membership changes made in other
		// screens show up here.
		updateStar();
	}

	/**
	 * The star is checked when the stop is in plain favorites or in any group, and cleared
	 * otherwise.
	 */
	public void updateStar() {
		favorites.read(activity);
		groups.read(activity);

		HashMap<String, XmlGroup> groupLookup = GroupLookup.get(activity, groups);
		boolean isChecked = false;

		if (favorites.contains(curStop)) {
			isChecked = true;
		}
		for (XmlGroup group : groupLookup.values()) {
			if (group.contains(curStop)) {
				isChecked = true;
			}
		}

		star.setChecked(isChecked);
	}

	@Override
	public void onGroupChanged() {
		updateStar();
	}

	/**
	 * Stores the latest predictions and errors and regenerates the list.
	 */
	public void updateData(XmlList predictions, XmlList errors, long lastUpdated) {
		this.predictions = predictions;
		this.errors = errors;
		this.lastUpdated = lastUpdated;
		updateView();
	}

	private void updateView() {
		// The timestamp is shown in Chicago time as a 12-hour clock, e.g. "03:45 PM". Before the
		// first update the list and timestamp are left as they are.
		if (lastUpdated != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
			timestamp.setText(getString(R.string.last_updated_) + sdf.format(new Date(lastUpdated)));
			timestamp.setVisibility(View.VISIBLE);
			adapter.update(filterByStpid(predictions.getData()), curFilter);
		}

		// A null errors list counts as no errors. Error entries without a stpid are kept, so they
		// apply to every stop.
		ArrayList<HashMap<String, String>> filteredErrors = filterByStpid(errors == null ? new ArrayList<HashMap<String, String>>() : errors.getData());
		if (!filteredErrors.isEmpty()) {
			// Only the first matching error message is shown, and it replaces the normal empty
			// text.
			String msg = filteredErrors.get(0).get("msg");
			setEmptyText(handleError(msg));
		} else {
			setEmptyText(handleEmptyText());
		}
	}

	/**
	 * Keeps entries that have no stpid or whose stpid equals this stop's; all other entries are
	 * dropped.
	 */
	private ArrayList<HashMap<String, String>> filterByStpid(ArrayList<HashMap<String, String>> list) {
		ArrayList<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> entry : list) {
			if (entry.get("stpid") == null || stpid.equals(entry.get("stpid"))){
				filtered.add(entry);
			}
		}
		return filtered;
	}

	public void setEmptyText(String emptyText) {
		empty.setText(emptyText);
	}

	public void setEmptyText(int resid) {
		empty.setText(resid);
	}

	/**
	 * Returns null before the first update. Afterwards it returns the no-arrivals text, plus the
	 * bus suffix and route when a filter is active.
	 */
	private String handleEmptyText() {
		if (lastUpdated == 0) {
			return null;
		} else {
			String args = "";
			if (curFilter != null && !curFilter.isEmpty()) {
				args += getString(R.string.no_arrivals_bus_suffix) + curFilter;
			}
			return getString(R.string.no_arrivals) + args;
		}
	}

	private String handleError(String errorMsg) {
		FlurryAgent.logEvent(errorMsg, curStop);
		return errorMsg;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		PopupMenu popupMenu = new PopupMenu(activity, v);
		Menu menu = popupMenu.getMenu();
		// The title switches between removing the filter and filtering by this row's route. The
		// entry is hidden when only one route serves the stop, since filtering could not narrow
		// anything.
		MenuItem filterMenuItem = menu.add(POPUP_MENU_FILTER, position, 0,
				curFilter != null && !curFilter.isEmpty() ? R.string.remove_filter : R.string.filter_by_this_route);
		filterMenuItem.setVisible(other_rts.length > 1);
		menu.add(POPUP_MENU_FOLLOW, position, 1, R.string.follow);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		int groupId = menuItem.getGroupId();
		int itemId = menuItem.getItemId();
		if (groupId == POPUP_MENU_FILTER) {
			// While a filter is active, choosing this entry clears it whatever row was tapped;
			// otherwise the row's route becomes the filter.
			HashMap<String, String> stop = adapter.getItem(itemId);
			if (curFilter != null && !curFilter.isEmpty()) {
				onFilterItemClicked(null);
			} else {
				onFilterItemClicked(stop.get("rt"));
			}
		} else if (groupId == POPUP_MENU_FOLLOW) {
			HashMap<String, String> stop = adapter.getItem(itemId);
			String rt = stop.get("rt");
			// The row's rtdir is passed through Direction.fuzzyValueOf, and FollowBusActivity
			// receives that direction's text form.
			String dir = Direction.fuzzyValueOf(stop.get("rtdir")).text();
			String curStpid = stop.get("stpid");
			String vid = stop.get("vid");
			Intent intent = new Intent(activity, FollowBusActivity.class);
			intent.putExtra("rt", rt);
			intent.putExtra("dir", dir);
			intent.putExtra("curStpid", curStpid);
			intent.putExtra("vid", vid);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void onFilterItemClicked(String filter) {
		curFilter = filter;
		updateView();
		// Invalidating the menu makes onCreateOptionsMenu run again, rebuilding the filter action
		// provider and the title for the new filter.
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.predictions_fragment, menu);

		MenuItem filterButton = menu.findItem(R.id.menu_predictions_filter);
		MenuItemCompat.setActionProvider(filterButton,
				new FilterActionProvider(activity, other_rts, curFilter, this));

		ActionBar bar = activity.getSupportActionBar();
		// With a filter the title is the route prefixed by an asterisk in a colored span; without
		// one it is the stop's own route.
		if (curFilter != null && !curFilter.isEmpty()) {
			Spanned spannedText = Html.fromHtml("<font color=\"#33B5E5\">*" + curFilter + "</font>");
			bar.setTitle(spannedText);
		} else {
			bar.setTitle(rt);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_predictions_show_in_maps:
				// Built from the raw lat and lon strings, e.g. "41.88" and "-87.63" give
				// q=loc:41.88,-87.63.
				String geoUri = String.format("http://maps.google.com/maps?q=loc:%s,%s", lat, lon);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
				activity.startActivity(intent);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the alerts XML as a string. It returns null on any non-200 status or on a request
	 * exception, and the callback ignores null results.
	 */
	private static class AlertsLoader extends AsyncLoader<String> {
		private String url;

		public AlertsLoader(Context context, String rts) {
			super(context);

			// Adds activeonly=true and routeid to the query string, then encodes the full URL.
			url = HttpRequest.encode(HttpRequest.append("http://www.transitchicago.com/api/1.0/alerts.aspx",
					"activeonly", "true", "routeid", rts));
		}

		@Override
		public String loadInBackground() {
			String s = null;
			try {
				HttpRequest request = HttpRequest.get(url);
				if (request.code() == HttpURLConnection.HTTP_OK) {
					s = request.body();
				}
			} catch (HttpRequest.HttpRequestException e) {
				// pass
			}

			return s;
		}
	}

	private LoaderManager.LoaderCallbacks<String> alertsLoaderCallback
			= new LoaderManager.LoaderCallbacks<String>() {
		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			// Joins the routes with commas, e.g. ["3", "X3"] becomes "3,X3".
			StringBuilder rts = new StringBuilder();
			for (int i=0; i < other_rts.length; i++) {
				if (i > 0) {
					rts.append(",");
				}
				rts.append(other_rts[i]);
			}
			return new AlertsLoader(activity, rts.toString());
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String result) {
			if (result != null) {
				try {
					// If trimming fails, the error is logged and the untrimmed string is parsed
					// anyway.
					result = XmlHelper.trim(result);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "IllegalArgumentException", e);
				}

				XmlList alerts = new XmlList(ALERTS_ROOT, ALERTS_TAGS);
				alerts.readString(result);
				// On a null result alertsData and the icon keep their previous state.
				alertsData = filterAlerts(alerts);
				alertIcon.setVisibility(alertsData.isEmpty() ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
		}
	};

	/**
	 * Filters alerts on severity.
	 *
	 * Threshold is 20 (must be >= 20 to show).
	 */
	private ArrayList<HashMap<String, String>> filterAlerts(XmlList alerts) {
		ArrayList<HashMap<String, String>> filteredAlerts = new ArrayList<>();

		// A score of "25" is kept and "10" is dropped. A missing or non-numeric score makes
		// parseInt throw NumberFormatException, so that alert is kept.
		for (HashMap<String, String> alert : alerts.getData()) {
			try {
				if (Integer.parseInt(alert.get("SeverityScore")) >= SEVERITY_THRESHOLD) {
					filteredAlerts.add(alert);
				}
			} catch (NumberFormatException e) {
				// default to show if the score isn't a number
				filteredAlerts.add(alert);
			}
		}

		return filteredAlerts;
	}
}
