/*
 * Runs on a background thread to find a requested stop in the local database, and also a matching
 * stop for the opposite direction, then opens the train or bus predictions screen with both stops
 * passed as intent extras. The constructor copies the route, direction, stop id and name out of
 * the given map, and doInBackground queries the train_stops or stops table depending on whether
 * the route is a train route. onPostExecute reads the two-slot array that doInBackground returns:
 * slot 0 is the stop and slot 1 the opposite stop, either possibly null. A missing stop shows a
 * toast instead of opening a screen.
 */
package com.elvaza.cta.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.elvaza.cta.R;
import com.elvaza.cta.activities.PredictionsActivity;
import com.elvaza.cta.activities.TrainPredictionsActivity;
import com.elvaza.cta.model.Direction;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.TrDr;
import com.elvaza.cta.model.Trains;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class StartPredictions extends AsyncTask<Void, Void, HashMap<String, String>[]> {
	/**
	 * Held weakly so a pending task does not keep a closed screen alive; every use goes through
	 * getActivity, which can return null.
	 */
	private WeakReference<Activity> activity;
	private String rt;
	private String dir;
	private String stpid;
	private String stpnm;
	/**
	 * Only set for train routes; bus stops leave it null.
	 */
	private String trDr;
	private Origin origin;
	
	public AsyncTask<Void, Void, HashMap<String, String>[]> execute(){
		// From ICE_CREAM_SANDWICH on, the task runs on the shared thread pool rather than waiting
		// behind other tasks; earlier versions fall back to the plain execute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			return super.execute();
		}
	}
	
	public StartPredictions(Activity activity, HashMap<String, String> stop, Origin origin){
		this.activity = new WeakReference<Activity>(activity);
		this.rt = stop.get("rt");
		this.dir = stop.get("dir");
		this.stpid = stop.get("stpid");
		this.stpnm = stop.get("stpnm");
		// The direction key is read only when the route is a train route, so bus lookups never see
		// a trDr value.
		this.trDr = (Trains.contains(rt)) ? stop.get("trDr") : null;
		this.origin = origin;
	}
	
	@Override
	protected HashMap<String, String>[] doInBackground(Void... params) {
		HashMap<String, String> stop = null;
		HashMap<String, String> opposite_stop = null;

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
		Cursor cursor;
		String rt, dir, trDr, stpid, stpnm, lat, lon, other_rts;
		
		// Train routes are matched by direction key against train_stops. Bus routes are matched by
		// dir against stops.
		if(Trains.contains(this.rt)) {
			// lookup train stop by stpid, falling back to stpnm
			cursor = dbHelper.rawQuery(
					"SELECT 0 AS _order, _id, rt, dir, trDr, stpid, stpnm, lat, lon, other_rts " +
					"FROM train_stops WHERE rt = ? AND stpid = ? AND (trDr = ? OR trDr = ? || '0') " +
					"UNION " +
					"SELECT 1 AS _order, _id, rt, dir, trDr, stpid, stpnm, lat, lon, other_rts " +
					"FROM train_stops " +
					"WHERE rt = ? AND stpnm = ? AND (trDr = ? OR trDr = ? || '0') " +
					"ORDER BY _order " +
					"LIMIT 1",
					new String[] { this.rt, this.stpid, this.trDr, this.trDr, this.rt, this.stpnm, this.trDr, this.trDr });
			// The UNION ranks an exact stop-id match (_order 0) ahead of a same-name match (_order
			// 1), and LIMIT 1 keeps only the best. The `trDr = ? || '0'` form also accepts the key
			// with a 0 appended, so for a key of "1" both "1" and "10" match.
			if (cursor != null && cursor.getCount() > 0) {
				// construct train_stop
				cursor.moveToNext();
				rt = cursor.getString(cursor.getColumnIndex("rt"));
				dir = cursor.getString(cursor.getColumnIndex("dir"));
				trDr = cursor.getString(cursor.getColumnIndex("trDr"));
				stpid = cursor.getString(cursor.getColumnIndex("stpid"));
				stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));
				lat = cursor.getString(cursor.getColumnIndex("lat"));
				lon = cursor.getString(cursor.getColumnIndex("lon"));
				other_rts = cursor.getString(cursor.getColumnIndex("other_rts"));
				stop = Stop.get(rt, dir, trDr, stpid, stpnm, lat, lon, other_rts);
				// Closed before the variable is reused for the next query; otherwise this cursor
				// would never be closed.
				cursor.close();
				
				// lookup opposite train stop by stpid in the opposite direction, preferring the same route
			    String opposite_trDr = TrDr.getOpposite(trDr);
				// Rows on the same route with the opposite key come first (_order 0); otherwise
				// any route sharing the stop id with the opposite key is used. The locals now hold
				// the found stop's values, not the requested ones.
				cursor = dbHelper.rawQuery(
						"SELECT 0 AS _order, rt, dir, trDr, stpid, stpnm, lat, lon, other_rts " +
						"FROM train_stops " +
						"WHERE rt = ? AND stpid = ? AND (trDr = ? OR trDr = ? || '0')  " + 
						"UNION " +
						"SELECT 1 AS _order, rt, dir, trDr, stpid, stpnm, lat, lon, other_rts " +
						"FROM train_stops " +
						"WHERE stpid = ? AND (trDr = ? OR trDr = ? || '0') " +
						"ORDER BY _order " +
						"LIMIT 1",
						new String[] { rt, stpid, opposite_trDr, opposite_trDr, stpid, opposite_trDr,
								opposite_trDr });

				// construct opposite train_stop
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToNext();
					// Overwriting the locals is harmless because the first stop map has already
					// been built from them.
					rt = cursor.getString(cursor.getColumnIndex("rt"));
					dir = cursor.getString(cursor.getColumnIndex("dir"));
					trDr = cursor.getString(cursor.getColumnIndex("trDr"));
					stpid = cursor.getString(cursor.getColumnIndex("stpid"));
					stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));
					lat = cursor.getString(cursor.getColumnIndex("lat"));
					lon = cursor.getString(cursor.getColumnIndex("lon"));
					other_rts = cursor.getString(cursor.getColumnIndex("other_rts"));
					opposite_stop = Stop.get(rt, dir, trDr, stpid, stpnm, lat, lon, other_rts);
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		} else {
			// lookup bus stop by stpid, falling back to stpnm
			cursor = dbHelper.rawQuery(
					"SELECT 1 AS _order, _id, rt, dir, stpid, stpnm, lat, lon, other_rts " +
					"FROM stops " +
					"WHERE rt = ? AND dir = ? AND stpid = ? " +
					"UNION " +
					"SELECT 2 AS _order, _id, rt, dir, stpid, stpnm, lat, lon, other_rts " +
					"FROM stops " +
					"WHERE rt = ? AND dir = ? AND stpnm = ? " +
					"ORDER BY _order " +
					"LIMIT 1",
					new String[] { this.rt, this.dir, this.stpid, this.rt, this.dir, this.stpnm });

			// construct bus stop
			if (cursor != null && cursor.getCount() > 0) {
				// Stop-id matches rank ahead of name matches here as well, and both must share the
				// requested route and direction.
				cursor.moveToNext();
				rt = cursor.getString(cursor.getColumnIndex("rt"));
				dir = cursor.getString(cursor.getColumnIndex("dir"));
				stpid = cursor.getString(cursor.getColumnIndex("stpid"));
				stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));
				lat = cursor.getString(cursor.getColumnIndex("lat"));
				lon = cursor.getString(cursor.getColumnIndex("lon"));
				other_rts = cursor.getString(cursor.getColumnIndex("other_rts"));
				stop = Stop.get(rt, dir, null, stpid, stpnm, lat, lon, other_rts);
				cursor.close();
				
				// lookup opposite bus stop by lat and lon using flat earth model
			    String opposite_dir = Direction.getOpposite(dir);
			    // d^2 = 4759 * (lat1 - lat2)^2 + 2815(long1 - long2)^2
			    cursor = dbHelper.rawQuery(
						"SELECT _id, rt, dir, stpid, stpnm, lat, lon, other_rts, 4759*(lat - ?)*(lat - ?) + 2815*(lon - ?)*(lon - ?) AS distance " +
						"FROM stops " +
						"WHERE rt = ? AND dir = ? AND distance < .1 " +
						"ORDER BY distance " +
						"LIMIT 1",
						new String[] { lat, lat, lon, lon, rt, opposite_dir });
				
				// construct opposite bus stop
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToNext();
					rt = cursor.getString(cursor.getColumnIndex("rt"));
					dir = cursor.getString(cursor.getColumnIndex("dir"));
					stpid = cursor.getString(cursor.getColumnIndex("stpid"));
					stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));
					lat = cursor.getString(cursor.getColumnIndex("lat"));
					lon = cursor.getString(cursor.getColumnIndex("lon"));
					other_rts = cursor.getString(cursor.getColumnIndex("other_rts"));
					opposite_stop = Stop.get(rt, dir, null, stpid, stpnm, lat, lon, other_rts);
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}

		// A generic array cannot be created directly, so a raw array is used. A null in slot 0
		// means not found, and slot 1 may be null even when slot 0 is filled.
		HashMap<String, String>[] stops = new HashMap[2];
		stops[0] = stop;
		stops[1] = opposite_stop;
		
		return stops;
	}

	@Override
	protected void onPostExecute(HashMap<String, String>[] stops) {	
		// The screen that asked is gone: there is nothing to open or tell.
		if(getActivity() == null) {
			return;
		}
		if(stops[0] == null){
			onStopNotFound();
		} else {
			// create intent to go to predictions
			Intent _intent = new Intent();
			_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			HashMap<String, String> stop = stops[0];
			// The caller's extras are copied first, so the stop fields written after this line
			// replace any keys of the same name.
			_intent.putExtras(getActivity().getIntent());
			_intent.putExtra("rt", stop.get("rt"));
			_intent.putExtra("dir", stop.get("dir"));
			_intent.putExtra("stpid", stop.get("stpid"));
			_intent.putExtra("stpnm", stop.get("stpnm"));
			_intent.putExtra("lat", stop.get("lat"));
			_intent.putExtra("lon", stop.get("lon"));
			_intent.putExtra("other_rts", stop.get("other_rts"));
			// The train check uses the requested route, while the target screen below is chosen
			// from the found stop's route. For train routes the two agree, because the query
			// filters on rt.
			_intent.putExtra("trDr", (Trains.contains(this.rt)) ? stop.get("trDr") : null);
			
			if(stops[1] != null) {
				HashMap<String, String> opposite_stop = stops[1];
				_intent.putExtra("opp_rt", opposite_stop.get("rt"));
				_intent.putExtra("opp_dir", opposite_stop.get("dir"));
				_intent.putExtra("opp_stpid", opposite_stop.get("stpid"));
				_intent.putExtra("opp_stpnm", opposite_stop.get("stpnm"));
				_intent.putExtra("opp_lat", opposite_stop.get("lat"));
				_intent.putExtra("opp_lon", opposite_stop.get("lon"));
				_intent.putExtra("opp_other_rts", opposite_stop.get("other_rts"));
				_intent.putExtra("opp_trDr", Trains.contains(this.rt) ? opposite_stop.get("trDr") : null);
			}
			
			// specify origin	
			if(origin != null && origin != Origin.NONE){
				_intent.putExtra("origin", origin);
			}

			// start predictions
			if (Trains.contains(stop.get("rt")))
				_intent.setClass(getActivity(), TrainPredictionsActivity.class);
			else
				_intent.setClass(getActivity(), PredictionsActivity.class);
			getActivity().startActivity(_intent);
		}
	}

	/**
	 * Shown only while the screen is still present, because onPostExecute returns early otherwise.
	 */
	private void onStopNotFound() {
		Toast.makeText(getActivity(),
				R.string.stop_not_found,
				Toast.LENGTH_SHORT).show();
	}
	
	public Activity getActivity(){
		return activity.get();
	}
}
