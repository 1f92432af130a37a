/*
 * Declares a single callback method, so any implementation can be a short anonymous class.
 */
package com.telvano.contactcard.view.badgeview;

/**
 * 拖拽消失的回调，参数为与该拖拽View相绑定的BGABadgeable
 */
public interface BGADragDismissDelegate {
    void onDismiss(BGABadgeable badgeable);
}
