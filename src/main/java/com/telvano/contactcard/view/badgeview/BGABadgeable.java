package com.telvano.contactcard.view.badgeview;

/**
 * A view that can carry a badge (a red dot or a red label with a short text, e.g. a count) at its
 * edge. The badge is drawn by the view's BGABadgeViewHelper.
 */
public interface BGABadgeable {

    /**
     * Shows a red dot without text.
     */
    void showCirclePointBadge();

    /**
     * Shows a red label with the text, e.g. a count.
     */
    void showTextBadge(String badgeText);

    /**
     * Hides the badge.
     */
    void hiddenBadge();

    BGABadgeViewHelper getBadgeViewHelper();
}
