package com.elvaza.cta.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Favorites;
import com.elvaza.cta.model.Trains;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroups;
import com.elvaza.cta.model.XmlRecents;

import java.util.HashMap;

// favorites adapter
public class FavoritesAdapter extends BaseAdapter {
	// view type for row types
	public static enum ViewType {
		/** No row type. */
		NONE,
		
		/** Group row. */
		GROUP,

		/** Header row above the favorites. */
		FAVORITES_HEADER,

		/** Favorite row. */
		FAVORITE,

		/** Header row above the recents. */
		RECENTS_HEADER,

		/** Recent row. */
		RECENT,
	}

	/**
	 * Rows are laid out in this order: groups, then a favorites header, favorites, a recents
	 * header and recents. For example, with 2 groups, 3 favorites and 2 recents, the favorites
	 * header is at 2, favorites at 3..5, the recents header at 6, recents at 7..8, and the count
	 * is 9.
	 */
	private Favorites fragment; // parent of adapter
	private LayoutInflater inflater; // inflater for views
	private XmlGroups groups; // group lists
	private XmlFavorites favorites; // favorite list
	private XmlRecents recents; // recent list
	private boolean actionModeEnabled; // whether action mode is enabled

	// constructor for adapter
	public FavoritesAdapter(Favorites fragment) {
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(fragment.getActivity());
	}

	// load new content on data changed
	public void update(XmlGroups groups, XmlFavorites favorites,
			XmlRecents recents) {
		this.groups = groups;
		this.favorites = favorites;
		this.recents = recents;

		// An empty list is invalidated rather than just changed.
		if (getCount() > 0) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	// switch action mode on or off
	public void setActionModeEnabled(boolean enabled) {
		if (actionModeEnabled != enabled) {
			actionModeEnabled = enabled;

			if (getCount() > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	// count for number of groups
	private int getGroupsCount() {
		return (groups == null) ? 0 : groups.size();
	}

	// count for number of favorites
	private int getFavoritesCount() {
		return (favorites == null) ? 0 : favorites.size();
	}

	// count for number of recents
	private int getRecentsCount() {
		// In action mode recents count as 0, which also hides the recents header.
		return (recents == null || actionModeEnabled) ? 0 : recents.size();
	}

	// count for number of favorites header
	private int getFavoritesHeaderCount() {
		// only show header if there are groups and favorites
		return (getGroupsCount() == 0 || getFavoritesCount() == 0) ? 0 : 1;
	}

	// favorites header position
	public int getFavoritesHeaderPosition() {
		// Returns the number of groups whenever any group exists, and -1 otherwise.
		return (getGroupsCount() > 0) ? getGroupsCount() : -1;
	}

	// count for number of recents header
	private int getRecentsHeaderCount() {
		// only show header if there are recents
		return (getRecentsCount() > 0) ? 1 : 0;
	}

	// recents header position
	public int getRecentsHeaderPosition() {
		return getGroupsCount() + getFavoritesHeaderCount()
				+ getFavoritesCount();
	}

	// favorites list offset
	public int getFavoritesOffset() {
		return getGroupsCount() + getFavoritesHeaderCount();
	}

	// recents list offset
	public int getRecentsOffset() {
		return getFavoritesOffset() + getFavoritesCount()
				+ getRecentsHeaderCount();
	}

	// total count
	@Override
	public int getCount() {
		return getGroupsCount() + getFavoritesCount() + getFavoritesHeaderCount()
				+ getRecentsHeaderCount() + getRecentsCount();
	}

	// item view type - used to match correct view
	@Override
	public int getItemViewType(int position) {
		// Enum ordinals serve as view type ids, so they stay within 0..getViewTypeCount()-1.
		// Reordering ViewType changes these ids. Any position past the favorites, including one
		// past the end, resolves to RECENT.
		return (position < 0) ? ViewType.NONE.ordinal() : position < getGroupsCount() ? ViewType.GROUP
				.ordinal() : position < getFavoritesOffset() ? ViewType.FAVORITES_HEADER
				.ordinal() : position < getFavoritesOffset()
				+ getFavoritesCount() ? ViewType.FAVORITE.ordinal() : position < getRecentsOffset() ? ViewType.RECENTS_HEADER
				.ordinal() : ViewType.RECENT.ordinal();
	}

	// item view type enum
	public ViewType getItemViewTypeEnum(int position) {
		// This relies on getItemViewType returning an ordinal of ViewType.
		return ViewType.values()[getItemViewType(position)];
	}

	// total view types
	@Override
	public int getViewTypeCount() {
		// The count must cover every ordinal, NONE included.
		return ViewType.values().length;
	}

	// item associated with position
	@Override
	public HashMap<String, String> getItem(int position) {
		HashMap<String, String> item;

		switch (getItemViewTypeEnum(position)) {
		case GROUP:
			// Groups start at position 0, so the position is the group index.
			item = groups.get(position);
			break;
		case FAVORITE:
			item = favorites.get(position - getFavoritesOffset());
			break;
		case RECENT:
			item = recents.get(position - getRecentsOffset());
			break;
		default:
			// Header rows have no item, so getView must not read from item for them.
			item = null;
			break;
		}

		return item;
	}

	// favorites don't have ids - fake it
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows shift.
		return position;
	}

	// modify view with the right content
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> item = getItem(position);

		switch (getItemViewTypeEnum(position)) {
		// group row view
		case GROUP:
			GroupHolder groupHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.favorites_row_group,
						null);

				groupHolder = new GroupHolder();
				groupHolder.name = (TextView) convertView
						.findViewById(R.id.favorites_name);

				groupHolder.renameGroup = (ImageView) convertView.findViewById(R.id.favorites_rename);
				groupHolder.renameGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position comes from the tag set on each bind, because this listener
						// is created only once per view and the view gets reused.
						int position = (Integer) v.getTag();
						fragment.renameGroup(position);
					}
				});

				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			String name = item.get("name");
			groupHolder.name.setText(name);

			// The tag must be refreshed on every bind, or a recycled view would report its old
			// position.
			groupHolder.renameGroup.setTag(position);
			groupHolder.renameGroup.setVisibility(actionModeEnabled ? View.VISIBLE
					: View.GONE);
			break;
		case FAVORITES_HEADER:
			// header view only - no content needs to be set
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.favorites_row_favorites_header, null);
			}
			break;
		case FAVORITE:
		case RECENT:
			FavoriteHolder favoriteHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.favorites_row_favorite,
						null);

				favoriteHolder = new FavoriteHolder();
				favoriteHolder.rt = (TextView) convertView
						.findViewById(R.id.favorites_rt);
				favoriteHolder.dir = (TextView) convertView
						.findViewById(R.id.favorites_dir);
				favoriteHolder.stpnm = (TextView) convertView
						.findViewById(R.id.favorites_stpnm);
				favoriteHolder.color = convertView
						.findViewById(R.id.favorites_color);

				favoriteHolder.changeGroup = (ImageView) convertView
						.findViewById(R.id.favorites_change_group);
				favoriteHolder.divider = convertView
						.findViewById(R.id.favorites_divider);

				favoriteHolder.changeGroup
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								fragment.changeGroup(position);
							}
						});

				convertView.setTag(favoriteHolder);
			} else {
				favoriteHolder = (FavoriteHolder) convertView.getTag();
			}

			String rt = item.get("rt");
			String dir = item.get("dir");
			String stpnm = item.get("stpnm");

			favoriteHolder.rt.setText(rt);
			favoriteHolder.dir.setText(dir);
			favoriteHolder.stpnm.setText(stpnm);

			// Train routes show a colored swatch instead of the route text. Both branches set the
			// swatch and the text, since recycled views carry over the previous state.
			if (Trains.contains(rt)) {
				favoriteHolder.color.setBackgroundResource(Trains.valueOf(rt)
						.color());
				favoriteHolder.color.setVisibility(View.VISIBLE);
				favoriteHolder.rt.setVisibility(View.GONE);
			} else {
				favoriteHolder.color
						.setBackgroundResource(android.R.color.transparent);
				favoriteHolder.color.setVisibility(View.GONE);
				favoriteHolder.rt.setVisibility(View.VISIBLE);
			}

			favoriteHolder.changeGroup.setTag(position);
			// The change-group button appears only on favorites in action mode, never on recents.
			favoriteHolder.changeGroup
					.setVisibility(actionModeEnabled && getItemViewTypeEnum(position) == ViewType.FAVORITE ? View.VISIBLE
							: View.GONE);

			// The divider is hidden on the last favorite and on the last row. In the example
			// above, those are positions 5 and 8.
			if (position != getFavoritesOffset() + getFavoritesCount() - 1 &&
				position != getCount() - 1) {
				favoriteHolder.divider.setVisibility(View.VISIBLE);
			} else {
				// last item of its section - don't draw a divider
				favoriteHolder.divider.setVisibility(View.GONE);
			}
			break;
		case RECENTS_HEADER:
			// header view only - no content needs to be set
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.favorites_row_recents_header, null);
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	// text fields for groups object
	private class GroupHolder {
		TextView name;
		ImageView renameGroup;
	}

	// text fields for favorite object
	private class FavoriteHolder {
		TextView rt;
		TextView dir;
		TextView stpnm;
		View color;

		ImageView changeGroup;
		View divider;
	}
}
