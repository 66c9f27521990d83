/*
 * Animates ViewPager page changes by scaling and fading pages as they move off centre and hiding
 * pages more than one position away.
 */
package com.qualera.gen;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View view, float position) {
        float scaleFactor;
        float translateX;
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1.0f) {
            view.setAlpha(0.0f);
        } else if (position <= 1.0f) {
            // Scale falls with distance from centre but never below MIN_SCALE, and alpha maps that
            // scale linearly onto 0.5 to 1.0. At position 0.1 the scale is 0.9 and alpha is (0.05
            // / 0.15) * 0.5 + 0.5 ≈ 0.67. From 0.15 outward the scale stays at 0.85 and alpha
            // stays at 0.5.
            scaleFactor = Math.max(MIN_SCALE, 1.0f - Math.abs(position));
            float verticalMargin = ((1.0f - scaleFactor) * pageHeight) / 2.0f;
            float horizontalMargin = ((1.0f - scaleFactor) * pageWidth) / 2.0f;
            if (position < 0.0f) {
                translateX = horizontalMargin - (verticalMargin / 2.0f);
            } else {
                translateX = (-horizontalMargin) + (verticalMargin / 2.0f);
            }
            view.setTranslationX(translateX);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha((((scaleFactor - MIN_SCALE) / (1.0f - MIN_SCALE)) * 0.5f) + 0.5f);
        } else {
            view.setAlpha(0.0f);
        }
    }
}
