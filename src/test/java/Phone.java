import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs cybores in MicroEmulator's headless mode inside the test JVM, one MIDlet a JVM, and
 * presses its keys through the emulator's event queue as the keypad does.
 */
class Phone {

  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int FIRE = -5;
  static final int STAR = 42;
  static final int KEY_0 = 48;
  static final int KEY_9 = 57;

  static cybores midlet;

  static cybores start() {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "cybores"});
    midlet = (cybores) MIDletBridge.getCurrentMIDlet();
    // The first screen is set current by an event queued at the start.
    run(null);
    return midlet;
  }

  static Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  /**
   * Presses and releases each key in turn, then waits until the phone has handled them and
   * shown the screen they lead to. Keys queued behind one that changes the screen go to the old
   * screen, as on the phone.
   */
  static void press(int... keys) {
    type(keys);
    // A screen shown by a key is set current by an event queued behind the first wait.
    run(null);
    run(null);
  }

  /**
   * Presses and releases each key in turn, without waiting.
   */
  static void type(int... keys) {
    DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    for (int i = 0; i < keys.length; i++) {
      display.keyPressed(keys[i]);
      display.keyReleased(keys[i]);
    }
  }

  /**
   * Holds a key down until the check holds, for at most ten seconds, then lets it go.
   */
  static boolean hold(int key, Callable<Boolean> check) throws Exception {
    DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    display.keyPressed(key);
    boolean held = waitFor(check);
    display.keyReleased(key);
    return held;
  }

  /**
   * Runs a change on the phone's event thread, between two frames, and waits for it.
   */
  static void run(final Runnable change) {
    final boolean[] done = new boolean[1];
    Display.getDisplay(midlet).callSerially(new Runnable() {
      public void run() {
        if (change != null) {
          change.run();
        }
        synchronized (done) {
          done[0] = true;
          done.notify();
        }
      }
    });
    synchronized (done) {
      try {
        while (!done[0]) {
          done.wait();
        }
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /**
   * Waits for the frames to go on until the check holds, for at most ten seconds.
   */
  static boolean waitFor(Callable<Boolean> check) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!check.call()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      Thread.sleep(20);
    }
    return true;
  }
}
