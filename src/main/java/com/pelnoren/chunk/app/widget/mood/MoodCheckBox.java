/*
 * Shows a brief check-state flash: kickBack flips the state at once and a delayed run flips it
 * back 250 ms later, with isKickBackOver false in between. Each call posts its own run.
 */
package com.pelnoren.chunk.app.widget.mood;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class MoodCheckBox extends AppCompatCheckBox implements Runnable {
  public boolean isKickBackOver = true;

  public MoodCheckBox(Context context) {
    this(context, null);
  }

  public MoodCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MoodCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  // toggling on click is disabled; state changes only through kickBack()
  @Override
  public void toggle() {
  }

  public void kickBack() {
    // super.toggle is needed because the overridden toggle does nothing.
    super.toggle();
    isKickBackOver = false;
    postDelayed(this, 250);
  }

  @Override
  public void run() {
    super.toggle();
    isKickBackOver = true;
  }
}
