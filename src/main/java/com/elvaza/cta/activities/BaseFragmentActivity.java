/*
 * Common base for the app's action-bar activities. It turns on the Up arrow, opens a Flurry
 * analytics session in onStart and closes it in onStop, and optionally lets a right swipe finish
 * the screen. The optional "origin", "id", "name" and "query" extras decide where Up returns: the
 * screen that launched this one, rebuilt from those same extras, or Main when the origin has no
 * matching case.
 */
package com.elvaza.cta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.elvaza.cta.feature.map.MapActivity;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.utils.SwipeListener;
import com.flurry.android.FlurryAgent;
import com.metova.roboguice.appcompat.RoboActionBarActivity;

import javax.annotation.Nullable;

import roboguice.inject.InjectExtra;

public abstract class BaseFragmentActivity extends RoboActionBarActivity {
    
    /**
     * Built in onCreate. It is consulted only after setGestureEnabled(true), so subclasses opt in
     * to swipe-to-close.
     */
    private GestureDetector gestureDetector;
    private boolean gestureEnabled = false;
    
    /**
     * Stays Origin.NONE when the extra is absent, which sends Up to Main.
     */
    @InjectExtra(value = "origin", optional = true)
    Origin origin = Origin.NONE;
    
    @Nullable
    @InjectExtra(value = "name", optional = true)
    String name;
    
    @InjectExtra(value = "id", optional = true)
    String id;
    
    @Nullable
    @InjectExtra(value = "query", optional = true)
    String query;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // A left swipe reports false, so the event still reaches the views. A right swipe finishes
        // the activity and consumes the event.
        gestureDetector = new GestureDetector(this, new SwipeListener() {
            
            @Override
            protected boolean swipeLeft() {
                return false;
            }
            
            @Override
            protected boolean swipeRight() {
                finish();
                return true;
            }
            
        });
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setReportLocation(false);
        // Paired with onEndSession in onStop, so a session covers only the time the activity is
        // visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees touches before any child view, and only while gestures are enabled.
        // Unclaimed events continue through normal dispatch.
        if (gestureEnabled && gestureDetector.onTouchEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }
    
    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // CLEAR_TOP brings an existing instance of the target back to the front and drops the
            // activities above it. Each origin case below only swaps the target class and adds the
            // extras that screen needs.
            Intent intent = new Intent(this, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            switch (origin) {
            case SEARCH:
                intent.setClass(this, SearchActivity.class);
                // The ACTION_SEARCH action plus the original query let SearchActivity rerun the
                // same search.
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra("query", query);
                break;
            case GROUP:
            case GROUP_ADD_A_STOP:
                intent.setClass(this, GroupActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                break;
            case MAP:
                intent.setClass(this, MapActivity.class);
                break;
            default:
                break;
            }
            
            startActivity(intent);
            
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
    
    public void setActionBarTitle(int id) {
        getSupportActionBar().setTitle(id);
    }
    
}
