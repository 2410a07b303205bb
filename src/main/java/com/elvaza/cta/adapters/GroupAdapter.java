package com.elvaza.cta.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.activities.GroupActivity;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.model.XmlGroup;

import java.util.HashMap;

public class GroupAdapter extends BaseAdapter {

	private GroupActivity activity;
	private LayoutInflater inflater;
	private XmlGroup data;

	/**
	 * Read in getView to decide whether the change-group icon is visible.
	 */
	private boolean actionModeEnabled;

	public GroupAdapter(GroupActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void update(XmlGroup data) {
		this.data = data;
		if (getCount() > 0)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}

	/**
	 * Only a real flip of the flag triggers a redraw, so repeated calls with the same value do
	 * nothing.
	 */
	public void updateActionModeStatus(boolean actionModeEnabled) {
		if (this.actionModeEnabled != actionModeEnabled) {
			this.actionModeEnabled = actionModeEnabled;
			if (getCount() > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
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

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.group_row, null);

			holder = new ViewHolder();
			holder.rt = (TextView) convertView.findViewById(R.id.group_rt);
			holder.dir = (TextView) convertView.findViewById(R.id.group_dir);
			holder.stpnm = (TextView) convertView.findViewById(R.id.group_stpnm);
			holder.color = convertView.findViewById(R.id.group_color);
			holder.changeGroup = (ImageView) convertView
					.findViewById(R.id.group_change_group);

			convertView.setTag(holder);

			// The listener is attached once per inflated row and reads the position from the
			// icon's tag at click time, because the same view is rebound to other positions as the
			// list scrolls.
			holder.changeGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					activity.onChangeGroup(position);
				}
			});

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

		// Both branches reset visibility and background, since a recycled row may have shown the
		// other kind of route.
		if (Trains.contains(rt)) {
			holder.rt.setVisibility(View.GONE);
			holder.color.setVisibility(View.VISIBLE);
			holder.color.setBackgroundResource(Trains.valueOf(rt).color());
		} else {
			holder.rt.setVisibility(View.VISIBLE);
			holder.color.setVisibility(View.GONE);
			holder.color.setBackgroundResource(android.R.color.transparent);
		}

		// Refreshed on every bind so the listener set at inflation reports the position currently
		// shown.
		holder.changeGroup.setTag(position);
		holder.changeGroup.setVisibility(actionModeEnabled ? View.VISIBLE
				: View.GONE);

		return convertView;
	}

	private class ViewHolder {
		TextView rt, dir, stpnm;
		View color;
		ImageView changeGroup;
	}

}
