/*
 * Feeds a list view with one row per stop, each row built from a map of strings. The owner calls
 * update with the list and a station id, and getView then draws each map into a recycled row. The
 * row whose "staId" equals that id gets a leading triangle string and blue text, while every other
 * row gets the default dark-theme primary color. Both fields are replaced together on each update,
 * so rows are always drawn against the id that came with their list.
 */
package com.elvaza.cta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvaza.cta.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowTrainAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	/**
	 * Compared against each row's "staId" in getView, so it must be non-null whenever data holds
	 * rows.
	 */
	private String true_staId;
	private Context context;
	private LayoutInflater inflater;

	public FollowTrainAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void update(ArrayList<HashMap<String, String>> data,
			String true_staId) {
		this.data = data;
		this.true_staId = true_staId;
		// A non-empty list tells observers to redraw; a null or empty one marks the data
		// invalidated, and getCount then reports 0.
		if (data != null && data.size() > 0) {
			notifyDataSetChanged();
		} else
			notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The ViewHolder is tagged onto each new row once, so reused rows skip the findViewById
		// lookups.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.follow_row, null);
						
			holder = new ViewHolder();
			holder.stpnm = (TextView) convertView.findViewById(R.id.follow_stpnm);
			holder.eta = (TextView) convertView.findViewById(R.id.follow_eta);
			holder.min = (TextView) convertView.findViewById(R.id.follow_min);
			holder.dly = (TextView) convertView.findViewById(R.id.follow_dly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> eta = getItem(position);
		// A matching row gets the triangle string prepended to its "staNm" and the blue color
		// below; any other row shows the plain "staNm".
		boolean isCurStop = true_staId.equals(eta.get("staId"));
		String staNm = "";
		if (isCurStop) {
			staNm += context
					.getString(R.string.right_pointing_triangle);
		}
		staNm += eta.get("staNm");
		
		holder.stpnm.setText(staNm);
		holder.eta.setText(eta.get("eta"));

		// Both branches set all four colors because rows are recycled; without the else branch a
		// reused row would keep the blue of an earlier current stop.
		if (isCurStop) {
			holder.stpnm.setTextColor(context.getResources().getColor(
					R.color.text_holo_blue));
			holder.eta.setTextColor(context.getResources().getColor(
					R.color.text_holo_blue));
			holder.min.setTextColor(context.getResources().getColor(
					R.color.text_holo_blue));
			holder.dly.setTextColor(context.getResources().getColor(
					R.color.text_holo_blue));
		} else {
			holder.stpnm.setTextColor(context.getResources().getColor(
					android.R.color.primary_text_dark));
			holder.eta.setTextColor(context.getResources().getColor(
					android.R.color.primary_text_dark));
			holder.min.setTextColor(context.getResources().getColor(
					android.R.color.primary_text_dark));
			holder.dly.setTextColor(context.getResources().getColor(
					android.R.color.primary_text_dark));
		}

		return convertView;
	}

	class ViewHolder {
		TextView stpnm, eta, min, dly;
	}

}
