package com.elvaza.cta.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Trains;

public class NearbyAdapter extends CursorAdapter {

	/**
	 * Swatch slots in display order; entries of other_rts past the sixth get no swatch.
	 */
	private static final int[] COLOR_VIEWS = { R.id.nearby_color_0,
			R.id.nearby_color_1, R.id.nearby_color_2, R.id.nearby_color_3,
			R.id.nearby_color_4, R.id.nearby_color_5 };

	private LayoutInflater inflater;

	public NearbyAdapter(Context context) {
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String rt = cursor.getString(cursor.getColumnIndex("rt"));
		String stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));
		String distance_sq = cursor.getString(cursor
				.getColumnIndex("distance_sq"));
		String other_rts = cursor.getString(cursor.getColumnIndex("other_rts"));

		// Example: "0.25" gives 0.5, shown as "0.5"; "2" gives 1.4142135623730951, cut to "1.41".
		String distanceFull = Double.toString(Math.sqrt(Double
				.parseDouble(distance_sq)));
		// Keep at most four characters, e.g. "0.0" stays whole
		String distance = distanceFull.substring(0,
				Math.min(4, distanceFull.length()));

		TextView stpnmView = (TextView) view.findViewById(R.id.nearby_stpnm);
		TextView distanceView = (TextView) view
				.findViewById(R.id.nearby_distance);
		TextView otherRtsView = (TextView) view
				.findViewById(R.id.nearby_other_rts);

		stpnmView.setText(stpnm);
		distanceView.setText(distance);
		otherRtsView.setText(other_rts.replaceAll("\\|",
				context.getString(R.string.dot)));
		// When the row's own route is one Trains recognizes, the text list is hidden and only the
		// swatches remain.
		if (Trains.contains(rt)) {
			otherRtsView.setVisibility(View.GONE);
		} else {
			otherRtsView.setVisibility(View.VISIBLE);
		}

		String[] otherRtsSplit = other_rts.split("\\|");
		// Example: "A|B" with both entries recognized fills slots 0 and 1 and hides slots 2 to 5;
		// an unrecognized entry also hides its slot. Every slot is reset because rows are
		// recycled.
		for (int i = 0; i < COLOR_VIEWS.length; ++i) {
			View colorView = view.findViewById(COLOR_VIEWS[i]);
			String otherRt = (i < otherRtsSplit.length) ? otherRtsSplit[i]
					: null;

			if (otherRt != null && Trains.contains(otherRt)) {
				colorView.setBackgroundResource(Trains.valueOf(otherRt).color());
				colorView.setVisibility(View.VISIBLE);
			} else {
				colorView.setBackgroundResource(android.R.color.transparent);
				colorView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.nearby_row, parent, false);
	}
}
