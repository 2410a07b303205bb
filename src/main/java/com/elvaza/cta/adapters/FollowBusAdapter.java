/*
 * Lists the stops and arrival times for a followed bus and highlights the stop whose id matches
 * the current one. A caller passes a new row list and current stop id to update, which stores both
 * and notifies the list. getView then reuses rows through a holder kept in each view's tag, and
 * marks and colors the matching row.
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

public class FollowBusAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> data;

	// keep track of bus's current stopid to highlight current stop
	private String curStpid;

	public FollowBusAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	// new set of data
	public void update(ArrayList<HashMap<String, String>> data, String curStpid) {
		this.data = data;
		this.curStpid = curStpid;

		// An empty or null list is reported as invalidated rather than changed, matching getCount,
		// which returns 0 for null data.
		if (this.data != null && this.data.size() > 0) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		// Relies on data being non-null, which holds whenever getCount reports a row at this
		// position.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are looked up only when a row is first inflated; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.follow_row, null);

			holder = new ViewHolder();
			holder.stpnm = (TextView) convertView
					.findViewById(R.id.follow_stpnm);
			holder.eta = (TextView) convertView.findViewById(R.id.follow_eta);
			holder.min = (TextView) convertView.findViewById(R.id.follow_min);
			holder.dly = (TextView) convertView.findViewById(R.id.follow_dly);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// highlight row if this is the current stop
		HashMap<String, String> eta = getItem(position);
		// curStpid must be non-null here, while a row with no "stpid" entry simply counts as not
		// current.
		boolean isCurStop = curStpid.equals(eta.get("stpid"));
		String stpnm = "";
		if (isCurStop) {
			stpnm += context.getString(R.string.right_pointing_triangle);
		}
		stpnm += eta.get("stpnm");
		holder.stpnm.setText(stpnm);
		holder.eta.setText(eta.get("eta"));

		// Both branches set all four colors because a recycled view may still carry the highlight
		// from an earlier row.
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
		TextView stpnm;
		TextView eta;
		TextView min;
		TextView dly;
	}
}
