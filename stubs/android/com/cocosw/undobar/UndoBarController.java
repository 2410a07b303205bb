// Stand-in for cocosw's UndoBar library (not served): a bar at the bottom of the activity with a
// message and a button (the retry style's "Retry") that hides the bar and calls onUndo.
package com.cocosw.undobar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UndoBarController {

    public interface UndoListener {
        void onUndo(Parcelable token);
    }

    public static class UndoBarStyle {
        final String label;

        public UndoBarStyle(String label) {
            this.label = label;
        }
    }

    public static final UndoBarStyle RETRYSTYLE = new UndoBarStyle("Retry");

    /** The bar's tag in the activity's content view. */
    public static final String TAG = "undobar";

    private UndoBarController() {
    }

    public static void show(Activity activity, CharSequence message, final UndoListener listener,
            UndoBarStyle style) {
        clear(activity);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final LinearLayout bar = new LinearLayout(activity);
        bar.setTag(TAG);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(activity);
        button.setText(style.label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(bar);
                listener.onUndo(null);
            }
        });
        bar.addView(button);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static void clear(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View bar = content.findViewWithTag(TAG);
        if (bar != null) {
            content.removeView(bar);
        }
    }
}
