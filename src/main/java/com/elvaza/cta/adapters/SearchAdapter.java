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

public class SearchAdapter extends CursorAdapter {

	private LayoutInflater inflater;

	/**
	 * With flags 0 the adapter neither requeries the cursor nor registers a content observer on
	 * it.
	 */
	public SearchAdapter(Context context, Cursor c) {
		super(context, c, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String rt = cursor.getString(cursor.getColumnIndex("rt"));
		String stpnm = cursor.getString(cursor.getColumnIndex("stpnm"));

		TextView rtView = (TextView) view.findViewById(R.id.search_rt);
		TextView stpnmView = (TextView) view.findViewById(R.id.search_stpnm);
		View colorView = view.findViewById(R.id.search_color);

		rtView.setText(rt);
		stpnmView.setText(stpnm);

		// Each branch resets both views, since a recycled row may have held the other kind of
		// route.
		if (Trains.contains(rt)) {
			colorView.setBackgroundResource(Trains.valueOf(rt).color());
			colorView.setVisibility(View.VISIBLE);
			rtView.setVisibility(View.GONE);

		} else {
			colorView.setBackgroundResource(android.R.color.transparent);
			colorView.setVisibility(View.GONE);
			rtView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.search_row, parent, false);
	}
}
