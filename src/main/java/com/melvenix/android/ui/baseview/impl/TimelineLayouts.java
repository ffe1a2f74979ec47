package com.melvenix.android.ui.baseview.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The timeline card views are given the container of their layout: usually the layout is already
 * there (an include), otherwise it is inflated into the (empty) container here.
 */
final class TimelineLayouts {

    private TimelineLayouts() {
    }

    /**
     * @param keyViewId a view of the layout; if the container lacks it the layout is inflated into it
     */
    static void ensureContent(View container, int layoutId, int keyViewId) {
        if (container.findViewById(keyViewId) == null && container instanceof ViewGroup) {
            LayoutInflater.from(container.getContext()).inflate(layoutId, (ViewGroup) container, true);
        }
    }
}
