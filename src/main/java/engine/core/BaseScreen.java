package engine.core;

import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;

public abstract class BaseScreen
    extends Canvas {

  // The game area, centred on the display
  protected static final int AREA_WIDTH = 96;
  protected static final int AREA_HEIGHT = 64;

  String name;
  Hashtable resources = new Hashtable();
  protected BaseScreen nextScreen;

  // Set by the screen once its assets are loaded
  protected boolean active;
  protected int originX, originY;
  protected int clipX, clipY, clipWidth, clipHeight;

  public BaseScreen(String name) {
    this.name = name;
  }

  /**
   * Makes the canvas full-screen and centres the 96x64 game area on it.
   */
  public void init() {
    setFullScreenMode(true);
    originX = (getWidth() - AREA_WIDTH) / 2;
    originY = (getHeight() - AREA_HEIGHT) / 2;
    clipX = originX;
    clipY = originY;
    clipWidth = AREA_WIDTH;
    clipHeight = AREA_HEIGHT;
  }

  public void putResource(String key, Object value) {
    resources.put(key, value);
  }

  public Object getResource(String key) {
    return resources.get(key);
  }

  public void setNextScreen(BaseScreen screen) {
    nextScreen = screen;
  }

  public void switchTo(BaseScreen screen) {
    GameMidlet.midlet.showScreen(screen);
  }

  // Called when the screen is shown
  public void loadAssets() {
  }

  // Called when another screen replaces this one
  public void release() {
  }
}
