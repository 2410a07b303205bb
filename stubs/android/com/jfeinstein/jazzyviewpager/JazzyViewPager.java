// Stand-in for JazzyViewPager (jfeinstein10's ViewPager with page-transition effects, not served):
// a support ViewPager whose Tablet effect turns the pages as they slide.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class JazzyViewPager extends ViewPager {

    /**
     * The library's enum has more effects, such as CubeIn and Accordion; only these two exist
     * here.
     */
    public enum TransitionEffect {
        Standard, Tablet
    }

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, effect == TransitionEffect.Tablet ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setRotationY(position * -30f);
            }
        } : null);
    }

    /** The library keeps each page for its animations; the page transformer gets the page itself. */
    public void setObjectForPosition(Object obj, int position) {
    }
}
