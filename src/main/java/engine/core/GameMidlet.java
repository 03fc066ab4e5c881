package engine.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet
    extends MIDlet implements Runnable {

  // The running MIDlet, which every screen's switchTo hands on to.
  static GameMidlet midlet;

  // A phone's display shows a frame at most every 32 ms.
  static final long REFRESH_TIME = 32;

  protected String m_AppName;

  // working data
  Display display;
  BaseScreen current;
  Thread loop;
  long delay;

  /**
   * Filled by the game: builds its screens and shows the first. startApp calls it once.
   */
  public abstract void startGame();

  public void startApp() {
    if (loop != null) {
      return;
    }
    midlet = this;
    display = Display.getDisplay(this);
    startGame();
    loop = new Thread(this);
    loop.start();
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    loop = null;
  }

  /**
   * Pause between frames in milliseconds; a negative delay means no pause.
   */
  public void setDelay(long delay) {
    this.delay = delay;
  }

  /**
   * Releases the current screen, then shows the new one and lets it load. null ends the MIDlet.
   */
  public void showScreen(BaseScreen screen) {
    if (current != null) {
      current.release();
    }
    current = screen;
    if (screen == null) {
      destroyApp(true);
      notifyDestroyed();
      return;
    }
    display.setCurrent(screen);
    screen.loadAssets();
  }

  /**
   * The frame loop: repaints the current screen until the MIDlet is destroyed. serviceRepaints
   * returns once the frame is drawn, which on an emulator is long before a phone's display could
   * show it, so each frame also waits out the display's refresh.
   */
  public void run() {
    while (loop == Thread.currentThread()) {
      try {
        long shown = System.currentTimeMillis() + REFRESH_TIME;
        BaseScreen screen = current;
        if (screen != null) {
          screen.repaint();
          screen.serviceRepaints();
        }
        long wait = shown - System.currentTimeMillis();
        if (wait > 0) {
          Thread.sleep(wait);
        }
        if (delay >= 0) {
          Thread.sleep(delay);
        }
      } catch (Exception e) {
        System.out.println("loop: " + e.toString());
      }
    }
  }
}
