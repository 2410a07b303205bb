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

public class PredictionsAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public PredictionsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the input list itself when either argument is null. Otherwise it builds a new list
	 * of the rows whose "rt" equals filter exactly, in their original order. Example: rows with rt
	 * "22", "36", "22" and filter "22" give two rows.
	 */
	private ArrayList<HashMap<String, String>> filter(
			ArrayList<HashMap<String, String>> data, String filter) {
		if (filter != null && data != null) {
			ArrayList<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();

			for (HashMap<String, String> prd : data) {
				if (prd.get("rt").equals(filter)) {
					filtered.add(prd);
				}
			}

			return filtered;
		} else {
			return data;
		}
	}

	/**
	 * Passing null as filter shows every row of data.
	 */
	public void update(ArrayList<HashMap<String, String>> data, String filter) {
		this.data = filter(data, filter);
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

		// Rows are inflated once and keep their ViewHolder in the tag, so reused rows only rebind
		// their text.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.predictions_row, null);

			holder = new ViewHolder();
			holder.rt = (TextView) convertView.findViewById(R.id.predictions_rt);
			holder.des = (TextView) convertView.findViewById(R.id.predictions_des);
			holder.vid = (TextView) convertView.findViewById(R.id.predictions_vid);
			holder.eta = (TextView) convertView.findViewById(R.id.predictions_eta);
			holder.dly = (TextView) convertView.findViewById(R.id.predictions_dly);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> prd = getItem(position);

		holder.rt.setText(prd.get("rt"));
		holder.des.setText(prd.get("des"));
		holder.vid.setText(prd.get("vid"));
		holder.eta.setText(prd.get("eta"));

		// Only the exact string "true" shows the delay view; null, "false" or any other value
		// hides it, which also clears a flag left on a recycled row.
		if ("true".equals(prd.get("dly")))
			holder.dly.setVisibility(View.VISIBLE);
		else
			holder.dly.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		TextView rt, des, vid, eta, dly;
	}

}
