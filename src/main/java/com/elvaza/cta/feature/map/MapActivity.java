package com.elvaza.cta.feature.map;

// TEMPORARY placeholder so that the Java program compiles before the Kotlin map screen joins the
// build (issue 10); deleted when feature/map/MapActivity.kt is compiled.
public class MapActivity extends android.app.Activity {
}
