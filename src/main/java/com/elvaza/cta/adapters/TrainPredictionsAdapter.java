/*
 * Groups a flat list of train prediction records, each a string map, into an expandable list with
 * one group per stopId and one child row per prediction. update rebuilds the children map and the
 * groups list from scratch and then notifies the widget. The getters read both structures by
 * position: group headers take the stpDe of the group's first record, and child rows show the
 * route name, destination, eta and a delay or scheduled label. Rows are recycled through small
 * holder objects kept in each view's tag.
 */
package com.elvaza.cta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Trains;

import java.util.ArrayList;
import java.util.HashMap;

public class TrainPredictionsAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Maps each stopId to its records in input order. A key is created only when a record is
	 * added, so every list holds at least one entry.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> children;
	/**
	 * Keys of children in HashMap iteration order, so group order is not the input order; group
	 * positions index into this list.
	 */
	private ArrayList<String> groups;
	
	public TrainPredictionsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null curFilter keeps every record. A record whose rt is unknown to Trains gets a null
	 * route name, so it passes only when there is no filter, because curFilter.equals(null) is
	 * false.
	 */
	public void update(ArrayList<HashMap<String, String>> data, String curFilter) {
		children = new HashMap<String, ArrayList<HashMap<String, String>>>();
		groups = new ArrayList<String>();
		
		if(data != null) {
			for(HashMap<String, String> entry: data) {
				String rt = entry.get("rt");
				String rtnm = Trains.contains(rt) ? context.getString(Trains.valueOf(rt).rtnm()) : null;
				
				if(curFilter == null || curFilter.equals(rtnm)) {
					String stpId = entry.get("stpId");
					if(!children.containsKey(stpId)) {
						children.put(stpId, new ArrayList<HashMap<String, String>>());
					}
					children.get(stpId).add(entry);
				}
			}
			
			groups = new ArrayList<String>(children.keySet());
		}
		
		// An empty result invalidates the list instead of reporting a change, so the widget drops
		// its old rows rather than keeping stale ones.
		if(getGroupCount()>0) {
			notifyDataSetChanged();			
		} else {
			notifyDataSetInvalidated();
		}
	}
	
	@Override
	public HashMap<String, String> getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		final ChildHolder holder;
		
		// Inflating only when no recycled view is offered, and caching the lookups in the tag,
		// avoids calling findViewById on every bind.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.train_predictions_row_child, null);
			
			holder = new ChildHolder();
			holder.color = convertView.findViewById(R.id.train_predictions_color);
			holder.rtnm = (TextView) convertView.findViewById(R.id.train_predictions_rtnm);
			holder.destNm = (TextView) convertView.findViewById(R.id.train_predictions_destNm);
			holder.eta = (TextView) convertView.findViewById(R.id.train_predictions_eta);
			holder.isSch = (TextView) convertView.findViewById(R.id.train_predictions_isSch);
			holder.isDly = (TextView) convertView.findViewById(R.id.train_predictions_isDly);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		HashMap<String, String> child = getChild(groupPosition, childPosition);
		String rt = child.get("rt");
		// Unknown routes fall back to the raw rt text here, whereas update uses null for its
		// filter check.
		String rtnm = Trains.contains(rt) ? context.getString(Trains.valueOf(rt).rtnm()) : rt;
		String destNm = child.get("destNm");
		String eta = child.get("eta");
		
		holder.rtnm.setText(rtnm);
		holder.destNm.setText(destNm);
		holder.eta.setText(eta);

		// Unknown routes get a transparent background so a recycled row does not keep the previous
		// route's colour.
		if(Trains.contains(rt)) {
			holder.color.setBackgroundResource(Trains.valueOf(rt).color());
		} else {
			holder.color.setBackgroundResource(android.R.color.transparent);
		}
		
		// A delay takes precedence: if both flags are "1", only the delay label shows. Both views
		// are set in every branch because a recycled row keeps the previous row's visibility.
		if(child.get("isDly").equals("1")) {
			holder.isDly.setVisibility(View.VISIBLE);
			holder.isSch.setVisibility(View.GONE);
		} else if(child.get("isSch").equals("1")) {
			holder.isSch.setVisibility(View.VISIBLE);
			holder.isDly.setVisibility(View.GONE);
		} else {
			holder.isDly.setVisibility(View.GONE);
			holder.isSch.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(children == null || groups == null) {
			return 0;
		} else {
			return children.get(groups.get(groupPosition)).size();
		}
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		final GroupHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.train_predictions_row_group, null);
			
			holder = new GroupHolder();
			holder.stpDe = (TextView) convertView.findViewById(R.id.train_predictions_stpDe);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		
		String group = getGroup(groupPosition);
		// Index 0 always exists, because update creates a stop's list only when it adds a record
		// to it.
		holder.stpDe.setText(children.get(group).get(0).get("stpDe"));
			
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * Used to collect view from XML.
	 */
	private class ChildHolder {
		View color;
		TextView rtnm;
		TextView destNm;
		TextView eta;
		TextView isSch;
		TextView isDly;
	}
	
	
	/**
	 * Used to collect View from XML.
	 */
	private class GroupHolder {
		TextView stpDe;
	}
}
