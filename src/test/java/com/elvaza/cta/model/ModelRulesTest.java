/*
 * Checks the model rules against the Robolectric application context. XmlFavorites and XmlRecents
 * must survive a write followed by a fresh read through that context. Adding an entry that is
 * already present moves it rather than duplicating it. XmlList.crop keeps its bounds inside the
 * list, and the direction and train code helpers map names and codes both ways.
 */
package com.elvaza.cta.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvaza.cta.App;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationIsTheApp() {
        assertTrue(context instanceof App);
    }

    @Test
    public void favoritesAreWrittenAndReadBackAndAddMovesARepeatToTheEnd() {
        XmlFavorites favorites = new XmlFavorites();
        // With a null train direction the stop's map has no "trDr" key at all, which the last
        // assertion reads back.
        favorites.add(Stop.get("22", "North Bound", null, "1901", "Clark & Howard"));
        favorites.add(Stop.get("Red", "N", "1", "40900", "Howard"));
        // The repeat moves Clark & Howard behind Howard, so the two entries read back as Howard,
        // then Clark & Howard.
        favorites.add(Stop.get("22", "North Bound", null, "1901", "Clark & Howard"));
        favorites.write(context);

        XmlFavorites read = new XmlFavorites().read(context);
        assertEquals(2, read.size());
        assertEquals("40900", read.get(0).get("stpid"));
        assertEquals("1", read.get(0).get("trDr"));
        assertEquals("Clark & Howard", read.get(1).get("stpnm"));
        assertFalse(read.get(1).containsKey("trDr"));
    }

    @Test
    public void cropClampsToTheList() {
        XmlList list = new XmlFavorites();
        for (int i = 0; i < 5; i++)
            list.add(Stop.get("22", "North Bound", "" + i, "stop " + i));
        // The list holds five entries, stpid 0 to 4. The start 1 drops entry 0 and the end 20 is
        // clamped to 5, leaving 4 entries.
        list.crop(1, 20);
        assertEquals(4, list.size());
        assertEquals("1", list.get(0).get("stpid"));
    }

    @Test
    public void recentsSkipFavoritesPutTheNewestFirstAndKeepTwenty() {
        HashMap<String, String> favorite = Stop.get("36", "South Bound", "3611", "Broadway & Belmont");
        XmlFavorites favorites = new XmlFavorites();
        favorites.add(favorite);
        // Favorites are written first because recents consult the stored favorites and skip any
        // stop found there.
        favorites.write(context);

        XmlRecents recents = new XmlRecents();
        for (int i = 0; i < 25; i++)
            recents.add(context, Stop.get("22", "North Bound", "" + i, "stop " + i));
        // After twenty-five adds, stpid 24 is the newest. Re-adding 3 moves it to the front ahead
        // of 24, the favorite is not added, and only the newest twenty remain.
        recents.add(context, Stop.get("22", "North Bound", "3", "stop 3"));
        recents.add(context, favorite);

        XmlRecents read = new XmlRecents().read(context);
        assertEquals(20, read.size());
        assertEquals("3", read.get(0).get("stpid"));
        assertEquals("24", read.get(1).get("stpid"));
        assertFalse(read.contains(favorite));
    }

    @Test
    public void codesAndDirections() {
        assertEquals(Direction.NORTHBOUND, Direction.fuzzyValueOf("North Bound"));
        // fuzzyValueOf ignores spacing and case, while Trains.contains matches codes
        // case-sensitively.
        assertEquals(Direction.NORTHBOUND, Direction.fuzzyValueOf("NORTHBOUND"));
        assertEquals("West Bound", Direction.getOpposite("East Bound"));
        assertEquals("50", TrDr.getOpposite("10"));
        assertEquals("1", TrDr.getOpposite("5"));
        assertTrue(Trains.contains("Brn"));
        assertFalse(Trains.contains("brn"));
        assertFalse(Trains.contains("22"));
    }
}
