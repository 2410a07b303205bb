/*
 * Covers the screen for one saved stop group. A group g1 holding stops A, B and C is written to
 * app storage before GroupActivity is opened with its id and name. Drag and remove are called on
 * the activity, and the group is read back from storage to prove both edits were saved. Adding a
 * stop goes through the routes flow with origin GROUP_ADD_A_STOP and returns to the group screen.
 * Up navigation and a right swipe are checked last.
 */
package com.elvaza.cta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.XmlGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    /**
     * Every GroupActivity here is opened for id g1 named Home; start() also sets the intent's
     * target class.
     */
    private static GroupActivity home() {
        return RoutesFlowTest.start(GroupActivity.class, new Intent().putExtra("id", "g1").putExtra("name", "Home"));
    }

    @Test
    public void showsReordersRemovesAndAddsAStopThroughTheRoutesFlow() throws Exception {
        // The group has to be written before the screen is built, because the screen reads its
        // stops from storage.
        XmlGroup group = new XmlGroup("g1");
        group.add(FavoritesTabTest.A);
        group.add(FavoritesTabTest.B);
        group.add(FavoritesTabTest.C);
        group.write(RuntimeEnvironment.getApplication());

        GroupActivity activity = home();
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.group_list);
        assertEquals("Clark & Lake", RoutesFlowTest.text(list, 0, R.id.group_stpnm));
        // Long-clicking row 0 switches the list into a mode where rebuilt rows show the
        // group_change_group control; the null view is enough for the listener.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.group_change_group).getVisibility());

        // drop(0, 2) moves A to the end, turning [A, B, C] into [B, C, A], and remove(0) then
        // drops B, leaving [C, A].
        activity.drop(0, 2);
        activity.remove(0);
        // Re-reading replaces the in-memory group with what the screen saved, so the asserts below
        // test storage and not this object.
        group.read(activity);
        assertEquals(FavoritesTabTest.C, group.get(0));
        assertEquals(FavoritesTabTest.A, group.get(1));

        shadowOf(activity).clickMenuItem(R.id.menu_group_add_stop);
        Intent routes = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutesActivity.class.getName(), routes.getComponent().getClassName());
        assertEquals(Origin.GROUP_ADD_A_STOP, routes.getSerializableExtra("origin"));
        // The route and direction screens are skipped: route 36 South Bound is added to the same
        // intent, so its origin, id and name carry over into StopsActivity.
        StopsActivity stops = RoutesFlowTest.start(StopsActivity.class,
                routes.putExtra("rt", "36").putExtra("dir", "South Bound"));
        // With the group origin, picking a stop returns to GroupActivity instead of the favorites
        // screen.
        Intent back = RoutesFlowTest.click(stops, RoutesFlowTest.awaitRows(stops, 4), 0);
        assertEquals(GroupActivity.class.getName(), back.getComponent().getClassName());
        // A fresh group screen lists the new stop at index 2, after C and A.
        assertEquals("Broadway & Irving Park", RoutesFlowTest.text(home().findViewById(R.id.group_list), 2, R.id.group_stpnm));
    }

    @Test
    public void upGoesWhereTheOriginSaysAndASwipeRightCloses() {
        // When RoutesActivity is opened to add a stop to a group, Up must return to that group
        // with the same id and name.
        RoutesActivity adding = RoutesFlowTest.start(RoutesActivity.class, new Intent()
                .putExtra("origin", Origin.GROUP_ADD_A_STOP).putExtra("id", "g1").putExtra("name", "Home"));
        shadowOf(adding).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(adding).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("g1", up.getStringExtra("id"));
        assertEquals("Home", up.getStringExtra("name"));

        GroupActivity group = home();
        // From the group screen itself, Up goes to Main with CLEAR_TOP set, so the screens above
        // Main are closed.
        shadowOf(group).clickMenuItem(android.R.id.home);
        up = shadowOf(group).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // All three events share a down time and one y coordinate; x runs 20 → 200 → 400 over 40
        // ms, a rightward swipe that must finish the screen.
        long t = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 300, 0));
        assertTrue(group.isFinishing());
    }
}
