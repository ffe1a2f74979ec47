/*
 * A static helper that cannot be instantiated; it inflates a layout into its container unless the
 * container already holds a view with the given key id.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 动态卡片的view拿到的是其布局的容器：通常布局已在其中
 * （include），否则在这里inflate到（空的）容器中。
 */
final class TimelineLayouts {

    private TimelineLayouts() {
    }

    /**
     * @param keyViewId 布局中的某个view；容器中没有它时将布局inflate进容器
     */
    static void ensureContent(View container, int layoutId, int keyViewId) {
        // A container that is not a ViewGroup is left unchanged, so later lookups in it may still
        // return null.
        if (container.findViewById(keyViewId) == null && container instanceof ViewGroup) {
            LayoutInflater.from(container.getContext()).inflate(layoutId, (ViewGroup) container, true);
        }
    }
}
