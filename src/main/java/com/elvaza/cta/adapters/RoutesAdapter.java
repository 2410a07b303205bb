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

public class RoutesAdapter extends CursorAdapter {

	private LayoutInflater inflater;

	/**
	 * Must be set through setOrderBy before the first bind, since bindView calls equals on it.
	 */
	private String orderBy;

	public RoutesAdapter(Context context, Cursor c) {
		super(context, c, 0);
		inflater = LayoutInflater.from(context);
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String rt = cursor.getString(cursor.getColumnIndex("rt"));
		String rtnm = cursor.getString(cursor.getColumnIndex("rtnm"));

		View colorView = view.findViewById(R.id.routes_color);
		TextView rtView = (TextView) view.findViewById(R.id.routes_rt);
		TextView rtnmView = (TextView) view.findViewById(R.id.routes_rtnm);

		rtView.setText(rt);
		rtnmView.setText(rtnm);

		// Visibility and background are set in both branches because rows are recycled between
		// routes.
		if (Trains.contains(rt)) {
			colorView.setBackgroundResource(Trains.valueOf(rt).color());
			colorView.setVisibility(View.VISIBLE);
			rtView.setVisibility(View.GONE);

		} else {
			colorView.setBackgroundResource(android.R.color.transparent);
			colorView.setVisibility(View.GONE);
			rtView.setVisibility(View.VISIBLE);
		}

		// Example: orderBy "rtnm" makes the name primary and "rt" secondary; any other value, such
		// as "rt", reverses them.
		if (orderBy.equals("rtnm")) {
			rtView.setTextColor(context.getResources().getColor(
					android.R.color.secondary_text_dark));
			rtnmView.setTextColor(context.getResources().getColor(
					android.R.color.primary_text_dark));
		} else {
			rtView.setTextColor(context.getResources().getColor(
					android.R.color.primary_text_dark));
			rtnmView.setTextColor(context.getResources().getColor(
					android.R.color.secondary_text_dark));

		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.routes_row, parent, false);
	}
}
