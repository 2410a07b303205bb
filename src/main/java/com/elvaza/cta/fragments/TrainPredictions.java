/*
 * Shows arrival predictions for one train stop in an expandable list and lets the user star the
 * stop, filter by route, or follow a train. Predictions are not fetched here. onAttach copies the
 * host activity's predictions, errors and timestamp, updateData replaces them later, and
 * updateView redraws the timestamp, the rows matching the stop's direction, and the empty or error
 * text. A separate loader fetches active service alerts for the stop id, keeps the severe ones,
 * and shows an icon that opens them in a dialog. The chosen route filter lives in curFilter,
 * survives recreation through saved state, and is echoed in the action bar title.
 */
package com.elvaza.cta.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.activities.FollowTrainActivity;
import com.elvaza.cta.activities.TrainPredictionsActivity;
import com.elvaza.cta.adapters.TrainPredictionsAdapter;
import com.elvaza.cta.dialogs.ChangeGroupDialogFragment;
import com.elvaza.cta.dialogs.ServiceAlertDialog;
import com.elvaza.cta.model.GroupLookup;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.TrDr;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;
import com.elvaza.cta.model.XmlList;
import com.elvaza.cta.utils.AsyncLoader;
import com.elvaza.cta.utils.FilterActionProvider;
import com.github.kevinsawicki.http.HttpRequest;
import com.elvaza.cta.utils.XmlHelper;
import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class TrainPredictions extends RoboFragment implements
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener,
		ChangeGroupDialogFragment.ChangeGroupListener,
		FilterActionProvider.FilterClickListener,
		PopupMenu.OnMenuItemClickListener {

	/**
	 * ALERTS_ROOT and ALERTS_TAGS tell XmlList which element makes one alert and which child tags
	 * become keys of its map.
	 */
	private static final String ALERTS_ROOT = "Alert";
	/**
	 * Alerts whose numeric SeverityScore is below this value are dropped by filterAlerts.
	 */
	private static final int SEVERITY_THRESHOLD = 20;
	private static final String[] ALERTS_TAGS = new String[]{"Headline", "ShortDescription", "AlertURL", "ServiceId", "ServiceName", "SeverityScore"};
	/**
	 * curFilter holds a route display name from getString, not a route code; null or empty means
	 * no filter.
	 */
	private String rt, dir, trDr, stpid, stpnm, curFilter;
	/**
	 * These are route codes, each passed to Trains.valueOf. More than one entry makes the row
	 * popup's filter item visible.
	 */
	private String[] other_rts;
	@InjectView(android.R.id.empty) private TextView empty;
	@InjectView(R.id.train_predictions_stpnm) private TextView stpnmView;
	@InjectView(R.id.train_predictions_dir) private TextView dirView;
	@InjectView(R.id.train_predictions_timestamp) private TextView timestamp;
	@InjectView(android.R.id.list) private ExpandableListView list;
	@InjectView(R.id.train_predictions_star) private CheckBox star;
	private TrainPredictionsActivity activity;
	@Inject private XmlFavorites favorites;
	@Inject private XmlGroups groups;
	@Inject private Handler handler;
	/**
	 * lastUpdated of 0 means no prediction data has arrived yet, and updateView then skips the
	 * list and timestamp.
	 */
	private XmlList predictions, errors;
	private TrainPredictionsAdapter adapter;
	private long lastUpdated;
	@InjectView(R.id.train_predictions_alert) private ImageView alertIcon;
	/**
	 * Built once in onCreate and used as the key for favorites and for every group lookup.
	 */
	private HashMap<String, String> curStop;
	/**
	 * Set only when the alerts loader delivers a non-null body.
	 */
	private ArrayList<HashMap<String,String>> alertsData;

	/**
	 * The other_rts value must be present, because onCreate calls split on it directly.
	 */
	public static TrainPredictions newInstance(HashMap<String, String> stop) {
		TrainPredictions fragment = new TrainPredictions();

		Bundle args = new Bundle();
		args.putString("rt", stop.get("rt"));
		args.putString("dir", stop.get("dir"));
		args.putString("trDr", stop.get("trDr"));
		args.putString("stpid", stop.get("stpid"));
		args.putString("stpnm", stop.get("stpnm"));
		args.putString("lat", stop.get("lat"));
		args.putString("lon", stop.get("lon"));
		args.putString("other_rts", stop.get("other_rts"));
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		rt = args.getString("rt");
		dir = args.getString("dir");
		trDr = args.getString("trDr");
		stpid = args.getString("stpid");
		stpnm = args.getString("stpnm");
		// The pipe is escaped because split takes a regex. For example "A|B" gives ["A","B"], and
		// a value without a pipe gives a one-element array.
		other_rts = args.getString("other_rts").split("\\|");
		curStop = Stop.get(rt, dir, trDr, stpid, stpnm);

		if(savedInstanceState != null) {
			curFilter = savedInstanceState.getString("curFilter");
		}

		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (TrainPredictionsActivity) activity;
		// Taking the activity's current data lets the first updateView in onActivityCreated draw
		// something before updateData is called.
		predictions = this.activity.predictions;
		errors = this.activity.errors;
		lastUpdated = this.activity.lastUpdated;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.train_predictions_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter needs the activity, so it is created here, after onAttach has set it.
		adapter = new TrainPredictionsAdapter(activity);
		list.setAdapter(adapter);
		list.setEmptyView(empty);
		list.setOnGroupClickListener(this);
		list.setOnChildClickListener(this);

		stpnmView.setText(stpnm);
		dirView.setText(dir);
		updateView();

		star.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no user groups the star edits favorites directly and persists them.
				// Otherwise the group dialog decides the stop's membership.
				if (groups.size() == 0) {
					// No groups created by user
					if (star.isChecked()) {
						favorites.add(curStop);
					} else {
						favorites.remove(curStop);
					}

					favorites.write(activity);
				} else {
					// Let the user specify a list to add this stop to
					if (star.isChecked()) {
						// The CheckBox has already toggled itself before onClick runs. This
						// reverts it so the star only changes when onGroupChanged calls
						// updateStar.
						star.setChecked(false);
					} else {
						star.setChecked(true);
					}

					ChangeGroupDialogFragment dialog = ChangeGroupDialogFragment.newInstance(curStop,
							favorites, groups, GroupLookup.get(activity, groups));
					// The target fragment lets the dialog reach this ChangeGroupListener, whose
					// onGroupChanged refreshes the star.
					dialog.setTargetFragment(TrainPredictions.this, 0);
					dialog.show(getFragmentManager(), "changeGroupDialog");
				}
			}
		});

		alertIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServiceAlertDialog dialog = ServiceAlertDialog.newInstance(alertsData);
				dialog.setTargetFragment(TrainPredictions.this, 0);
				dialog.show(getFragmentManager(), "serviceAlertsDialog");
			}
		});

		// LoaderManager reuses an existing loader with id 0 if there is one, so recreating the
		// view does not necessarily refetch alerts.
		getLoaderManager().initLoader(0, null, alertsLoaderCallback);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curFilter", curFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Favorites and groups are re-read from storage on every start, because they may have been
		// changed while this fragment was stopped.
		updateStar();
	}

	/**
	 * The star is checked if the stop is a plain favorite or belongs to any group.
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
	 * Replaces the data taken in onAttach whenever newer predictions arrive.
	 */
	public void updateData(XmlList predictions, XmlList errors, long lastUpdated) {
		this.predictions = predictions;
		this.errors = errors;
		this.lastUpdated = lastUpdated;
		updateView();
	}

	private void updateView() {
		// Without loaded data only the error and empty text below are updated.
		if (lastUpdated != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			// Times show in this fixed zone whatever the device's zone is. For example "hh:mm aa"
			// renders as "03:07 PM".
			sdf.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
			timestamp.setText(getString(R.string.last_updated_) + sdf.format(new Date(lastUpdated)));
			timestamp.setVisibility(View.VISIBLE);

			adapter.update(filterByTrDr(predictions.getData()), curFilter);

			// Every group is expanded, because onGroupClick blocks collapsing and the rows would
			// otherwise stay hidden.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				list.expandGroup(i);
			}
		}

		// Only the first error entry is examined. An errCd of "0" means success and falls through
		// to the normal empty text.
		if (errors != null && !errors.isEmpty()) {
			String errorCode = errors.get(0).get("errCd");
			if (!errorCode.equals("0")) {
				// An Error Occurred
				String errorMsg = handleError(Integer.parseInt(errorCode));
				setEmptyText(errorMsg);
				return;
			}
		}

		// No errors, so show appropriate empty view
		setEmptyText(handleEmptyText());
	}

	// The Pink Line is a special case: at these stations the train direction is reversed
	private ArrayList<HashMap<String, String>> filterByTrDr(ArrayList<HashMap<String, String>> list) {
		// Only the first character of this stop's trDr is compared with each entry's trDr, so "1x"
		// keeps entries whose trDr is "1". For Pink at the three listed stop ids,
		// TrDr.getOpposite's result is compared instead. Trains.valueOf requires rt to be an exact
		// constant name.
		ArrayList<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();
		String trDr = this.trDr.substring(0, 1);

		if((Trains.valueOf(rt) == Trains.Pink
			&& (stpid.equals("41160") || stpid.equals("40170") || stpid.equals("41510")))) {
			trDr = TrDr.getOpposite(trDr);
		}

		for (HashMap<String, String> entry : list) {
			if (entry.get("trDr").equals(trDr)) {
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
	 * Returns null before any load, so the empty view shows no text. After a load it returns
	 * no_arrivals, with no_arrivals_train_suffix and the filter name appended when a filter is
	 * set.
	 */
	private String handleEmptyText() {
		// Returns an appropriate emptyText based on circumstances
		if (lastUpdated == 0) {
			// The data has not been loaded yet
			return null;
		} else {
			// Either the filter or the schedule is simply empty...
			String args = "";

			if (curFilter != null && !curFilter.isEmpty()) {
				args += getString(R.string.no_arrivals_train_suffix) + curFilter;
			}

			return getString(R.string.no_arrivals) + args;
		}
	}

	/**
	 * Codes 900, 103 and 102 have their own messages. Any other code, for example 500, yields the
	 * generic error string followed by " 500".
	 */
	private String handleError(int errorCode) {
		String message;
		switch (errorCode) {
			case 900:
				message = getString(R.string.server_error);
				break;
			case 103:
				message = getString(R.string.stop_not_found);
				break;
			case 102:
				message = getString(R.string.daily_limit_exceeded);
				break;
			default:
				message = getString(R.string.error) + " " + errorCode;
		}

		return message;
	}

	/**
	 * Returning true consumes the click, so the list never toggles the group.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Prevent the ExpandableListView from collapsing groups
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Menu item ids encode the tapped row. The group id is groupPosition, the filter item id
		// is childPosition, and the follow item id is childPosition + 1000. For example child 3
		// gives ids 3 and 1003, which onMenuItemClick decodes; this relies on groups having fewer
		// than 1000 children.
		HashMap<String,String> stop = adapter.getChild(groupPosition, childPosition);

		PopupMenu popupMenu = new PopupMenu(activity, v);
		Menu menu = popupMenu.getMenu();

		MenuItem filterMenuItem = menu.add(groupPosition, childPosition, 0,
				(curFilter != null && !curFilter.isEmpty()) ? R.string.remove_filter : R.string.filter_by_this_route);
		filterMenuItem.setVisible(other_rts.length > 1);

		MenuItem followMenuItem = menu.add(groupPosition, childPosition + 1000, 1, R.string.follow);
		// Follow is enabled only when isSch is "0".
		followMenuItem.setEnabled(stop.get("isSch").equals("0"));

		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		int groupId = menuItem.getGroupId();
		int childId = menuItem.getItemId();
		// Ids below 1000 can only come from the filter item, given the offset used in
		// onChildClick.
		if(childId < 1000) {
			// One of the filter options was selected
			HashMap<String,String> stop = adapter.getChild(groupId, childId);

			// The item toggles: an active filter is cleared, otherwise the filter becomes the
			// display name of the tapped row's route.
			if (curFilter != null && !curFilter.isEmpty()) {
				onFilterItemClicked(null);  // Clear existing filter
			} else {
				int rtnm = Trains.valueOf(stop.get("rt")).rtnm();
				onFilterItemClicked(getString(rtnm));
			}
		} else {
			// The user wants to follow this train
			// We adjust the child id because the follow menuitem differs from the filter menuitem
			childId -= 1000;
			// Follow passes this fragment's stop id as curStpid together with the tapped row's
			// route, destination and run number.
			HashMap<String,String> stop = adapter.getChild(groupId, childId);

			String rt = stop.get("rt");
			String rtnm = getString(Trains.valueOf(rt).rtnm());
			String destNm = stop.get("destNm");
			String runnumber = stop.get("rn");

			Intent intent = new Intent(activity, FollowTrainActivity.class);
			intent.putExtra("rt", rt);
			intent.putExtra("rtnm", rtnm);
			intent.putExtra("curStpid", stpid);
			intent.putExtra("destNm", destNm);
			intent.putExtra("runnumber", runnumber);

			startActivity(intent);
		}

		return true;
	}

	@Override
	public void onFilterItemClicked(String filter) {
		// Invalidating the options menu makes onCreateOptionsMenu run again, which rebuilds the
		// filter provider and the title with the new curFilter. Passing null clears the filter.
		curFilter = filter;
		updateView();
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.train_predictions_fragment, menu);

		MenuItem filterButton = menu.findItem(R.id.menu_train_predictions_filter);

		// Extract rtnm's from other_rts
		String[] trains = new String[other_rts.length];
		// Display names are built in the same order as other_rts, and these names are what the
		// provider passes back as the filter.
		for (int i = 0; i < other_rts.length; i++) {
			trains[i] = getString(Trains.valueOf(other_rts[i]).rtnm());
		}

		MenuItemCompat.setActionProvider(filterButton,
				new FilterActionProvider(activity, trains, curFilter, this));

		// The ActionBar Title should indicate the current filter - if any
		ActionBar bar = activity.getSupportActionBar();

		if (curFilter != null && !curFilter.isEmpty()) {
			// A filtered title is an asterisk plus the filter name, colored through an HTML font
			// tag.
			Spanned spannedText = Html.fromHtml( "<font color=\"#33B5E5\">*" + curFilter + "</font>");
			bar.setTitle(spannedText);
		} else {
			// With no filter the title is the stop's own route name.
			bar.setTitle(Trains.valueOf(rt).rtnm());
		}
	}

	/**
	 * An alert is kept when its SeverityScore parses to at least 20: "35" is kept and "10" is
	 * dropped. A score that cannot be parsed, such as "" or a missing key, throws
	 * NumberFormatException in parseInt, and that alert is kept.
	 */
	private ArrayList<HashMap<String,String>> filterAlerts(XmlList alerts) {
		ArrayList<HashMap<String,String>> filteredAlerts = new ArrayList<HashMap<String, String>>();
		for(HashMap<String,String> alert : alerts.getData()) {
			try {
				if(Integer.parseInt(alert.get("SeverityScore")) >= SEVERITY_THRESHOLD) {
					filteredAlerts.add(alert);
				}
			} catch (NumberFormatException e) {
				filteredAlerts.add(alert);
			}
		}

		return filteredAlerts;
	}

	private LoaderManager.LoaderCallbacks<String> alertsLoaderCallback =
			new LoaderManager.LoaderCallbacks<String>() {

				@Override
				public Loader<String> onCreateLoader(int id, Bundle args) {
					// The loader fetches alerts only for this fragment's stop id.
					return new AlertsLoader(activity, stpid);
				}

				@Override
				public void onLoadFinished(Loader<String> loader, String result) {
					// A null body leaves alertsData and the icon as they were.
					if(result != null) {
						try {
							// If trim throws, the exception is logged and the untrimmed string is
							// parsed.
							result = XmlHelper.trim(result);
						} catch (IllegalArgumentException e) {
							Log.e(e.getClass().getName(), "IllegalArgumentException", e);
						}

						XmlList alerts = new XmlList(ALERTS_ROOT, ALERTS_TAGS);
						alerts.readString(result);

						alertsData = filterAlerts(alerts);
						// The icon is hidden when no alert passes filterAlerts.
						alertIcon.setVisibility(alertsData.isEmpty() ? View.GONE : View.VISIBLE);
					}
				}

				@Override
				public void onLoaderReset(Loader<String> loader) {

				}
			};

	/**
	 * A static nested class, so the loader keeps no reference to the fragment. The request URL is
	 * fixed at construction.
	 */
	private static class AlertsLoader extends AsyncLoader<String> {
		private String url;

		public AlertsLoader(Context context, String stpid) {
			super(context);

			// The query asks for active alerts only and for this station id, and the whole URL is
			// then encoded.
			this.url = HttpRequest.encode(HttpRequest.append(
					"http://www.transitchicago.com/api/1.0/alerts.aspx",
					"activeonly", "true",
					"stationid", stpid));
		}

		@Override
		public String loadInBackground() {
			String body = null;
			try {
				HttpRequest request = HttpRequest.get(url);
				if(request.code() == HttpURLConnection.HTTP_OK) {
					body = request.body();
				}
			} catch (HttpRequest.HttpRequestException e) { }

			return body;
		}
	}
}
