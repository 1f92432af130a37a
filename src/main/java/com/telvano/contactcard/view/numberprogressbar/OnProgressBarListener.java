/*
 * Callback interface that reports a progress change as two int values.
 */
package com.telvano.contactcard.view.numberprogressbar;

public interface OnProgressBarListener
{
  public abstract void onProgressChange(int paramInt1, int paramInt2);
}
