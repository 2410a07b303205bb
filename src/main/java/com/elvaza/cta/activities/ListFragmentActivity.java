/*
 * Base for the list screens. It inflates the shared list layout and sets the list to show the
 * empty panel whenever its adapter has no rows. Item clicks go to the subclass's onItemClick.
 * Subclasses fill the adapter, banner text and empty text through these helpers.
 */
package com.elvaza.cta.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;

import roboguice.inject.InjectView;

/**
 * Creates an activity with a list view and banner.
 *
 */
public abstract class ListFragmentActivity extends BaseFragmentActivity
		implements AdapterView.OnItemClickListener {

	@InjectView(R.id.banner)
	LinearLayout banner;

	@InjectView(android.R.id.list)
	ListView list;

	@InjectView(android.R.id.empty)
	LinearLayout empty;

	@InjectView(R.id.banner_text)
	TextView bannerText;

	@InjectView(R.id.empty_text)
	TextView emptyText;

	@InjectView(R.id.empty_warning_icon)
	ImageView emptyWarningIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// Setting the empty view makes the list swap in the empty panel automatically whenever the
		// adapter is empty.
		list.setEmptyView(empty);
		list.setOnItemClickListener(this);

		setGestureEnabled(true);
	}

	public ListView getListView() {
		return list;
	}

	public LinearLayout getEmptyView() {
		return empty;
	}

	public void setListAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void setBannerText(String text) {
		bannerText.setText(text);
	}

	public void setBannerText(int resid) {
		bannerText.setText(resid);
	}

	public void setEmptyText(String text) {
		emptyText.setText(text);
	}

	public void setEmptyText(int resid) {
		emptyText.setText(resid);
	}

	/**
	 * A database error hides the banner and shows the warning icon with the error text; clearing
	 * it brings the banner back and blanks the empty text.
	 */
	public void showDatabaseError(boolean visible) {
		if (visible) {
			banner.setVisibility(View.GONE);
			emptyWarningIcon.setVisibility(View.VISIBLE);
			setEmptyText(R.string.database_error);
		} else {
			banner.setVisibility(View.VISIBLE);
			emptyWarningIcon.setVisibility(View.GONE);
			setEmptyText(null);
		}
	}

}
