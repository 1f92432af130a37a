package com.telvano.contactcard.view.dialog;

/**
 * Implementations expose one control: the speed of their ongoing animation.
 */
public interface Indeterminate {
	/**
	 * Sets the animation speed.
	 *
	 * @param speed the animation speed.
	 */
	void setAnimationSpeed(float speed);
}
