package com.elvaza.cta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.model.XmlRecents;

import java.util.HashMap;

public class RecentsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private XmlRecents data;

	public RecentsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null or empty XmlRecents gives a count of 0 and marks the data invalidated; any rows
	 * trigger a redraw.
	 */
	public void update(XmlRecents data) {
		this.data = data;
		if (getCount() > 0)
			notifyDataSetChanged();
		else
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

		// The ViewHolder is stored as the row's tag on first inflation, so later binds skip the
		// lookups.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.recents_row, null);

			holder = new ViewHolder();

			holder.rt = (TextView) convertView.findViewById(R.id.recents_rt);
			holder.dir = (TextView) convertView.findViewById(R.id.recents_dir);
			holder.stpnm = (TextView) convertView
					.findViewById(R.id.recents_stpnm);

			holder.color = convertView.findViewById(R.id.recents_color);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> item = getItem(position);
		String rt = item.get("rt");
		String dir = item.get("dir");
		String stpnm = item.get("stpnm");

		holder.rt.setText(rt);
		holder.dir.setText(dir);
		holder.stpnm.setText(stpnm);

		// Both branches set visibility and background, because a recycled row may still show the
		// other style.
		if (Trains.contains(rt)) {
			holder.rt.setVisibility(View.GONE);
			holder.color.setVisibility(View.VISIBLE);
			holder.color.setBackgroundResource(Trains.valueOf(rt).color());
		} else {
			holder.rt.setVisibility(View.VISIBLE);
			holder.color.setVisibility(View.GONE);
			holder.color.setBackgroundResource(android.R.color.transparent);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView rt, dir, stpnm;
		View color;
	}

}
