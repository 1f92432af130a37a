package com.telvano.contactcard.view.badgeview;

/**
 * A view that can carry a badge (a red dot or a red label with a short text, e.g. a count) at its
 * edge. The badge is kept and drawn by the view's BGABadgeViewHelper.
 */
public interface BGABadgeable {

    /**
     * Shows a red dot without text.
     */
    default void showCirclePointBadge() {
        getBadgeViewHelper().showCirclePointBadge();
    }

    /**
     * Shows a red label with the text, e.g. a count.
     */
    default void showTextBadge(String badgeText) {
        getBadgeViewHelper().showTextBadge(badgeText);
    }

    /**
     * Hides the badge.
     */
    default void hiddenBadge() {
        getBadgeViewHelper().hiddenBadge();
    }

    BGABadgeViewHelper getBadgeViewHelper();
}
