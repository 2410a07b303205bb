/*
 * Hosts the routes list fragment under a banner asking the user to pick a route, and turns a
 * collapsible search field in the action bar into a text filter on that fragment. The current
 * filter text is kept in curFilter and saved in the instance bundle; empty text and collapsing the
 * field both clear it to null. Menu preparation and item selections are forwarded to the fragment.
 * The activity looks up that fragment in onCreate, so it must be in the layout before the menu is
 * built.
 */
package com.elvaza.cta.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Routes;

import roboguice.inject.InjectView;

public class RoutesActivity extends BaseFragmentActivity {

	@InjectView(R.id.banner)
	LinearLayout banner;
	@InjectView(R.id.banner_text)
	TextView bannerText;

	private Routes routes;
	private String curFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routes);
		if (savedInstanceState != null) {
			// restore activity state
			curFilter = savedInstanceState.getString("curFilter");
		}
		setActionBarTitle(R.string.add_a_new_stop);
		// The fragment comes from the layout, so it exists once setContentView returns and the
		// menu callbacks can use it.
		routes = (Routes) getSupportFragmentManager().findFragmentById(
				R.id.routes_fragment);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curFilter", curFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		banner.setVisibility(View.VISIBLE);
		bannerText.setText(R.string.select_a_route);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.routes, menu);
		final MenuItem searchMenuItem = menu.findItem(R.id.menu_routes_filter);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchMenuItem);
		searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
		searchView.setQueryHint(getString(R.string.search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// do nothing
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text is stored as null, so the fragment gets the same no-filter value as
				// when the field collapses.
				curFilter = (newText == null || newText.length() == 0) ? null : newText;
				routes.setFilter(curFilter);
				return true;
			}
		});
		MenuItemCompat.setOnActionExpandListener(searchMenuItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// allow
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// remove filter
						curFilter = null;
						routes.setFilter(curFilter);
						return true;
					}
				});
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		routes.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The fragment sees every item and the result is always true, whatever either handler
		// returns.
		routes.onOptionsItemSelected(item);
		return true;
	}

}
