package engine.core;

import javax.microedition.lcdui.Display;

public class Utils {

  // Loading progress, as last reported by a screen
  static int progress, progressMax;

  public static void setProgress(int value, int max) {
    progress = value;
    progressMax = max;
  }

  /**
   * Vibrates for the given number of milliseconds.
   */
  public static void pulse(int duration) {
    Display.getDisplay(GameMidlet.midlet).vibrate(duration);
  }
}
