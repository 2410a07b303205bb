package com.elvaza.cta.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Trains;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceAlertsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public ServiceAlertsAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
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

		// The ViewHolder is kept in the row's tag on first inflation so recycled rows skip the
		// view lookups.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.alerts_row, null);

			holder = new ViewHolder();

			holder.route = (TextView) convertView.findViewById(R.id.alerts_route);
			holder.shortDesc = (TextView) convertView
					.findViewById(R.id.alerts_short_desc);
			holder.longDesc = (TextView) convertView
					.findViewById(R.id.alerts_long_desc);
			holder.dot = (TextView) convertView.findViewById(R.id.alerts_dot);

			holder.color = holder.route.getCurrentTextColor();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> alert = getItem(position);
		String rt = alert.get("ServiceId");

		// Example: an unrecognized ServiceId "22" is labeled "#22"; a recognized one shows its
		// "ServiceName" instead.
		if (Trains.contains(rt)) {
			holder.route.setText(alert.get("ServiceName"));
		} else {
			holder.route.setText("#" + rt);
		}
		holder.shortDesc.setText(alert.get("Headline"));
		holder.longDesc.setText(alert.get("ShortDescription"));

		// Explicit text colors on Android 2.3.3 and older
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// These colors are applied only on API level 10 and below; newer platforms keep the
			// colors from the row layout.
			int colorPrimary = context.getResources().getColor(
					android.R.color.primary_text_light);
			int colorSecondary = context.getResources().getColor(
					android.R.color.tertiary_text_light);
			holder.route.setTextColor(colorPrimary);
			holder.shortDesc.setTextColor(colorPrimary);
			holder.dot.setTextColor(colorPrimary);
			holder.longDesc.setTextColor(colorSecondary);
		}

		return convertView;
	}

	class ViewHolder {
		TextView route, shortDesc, longDesc, dot;

		int color;
	}

}
