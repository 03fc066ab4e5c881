/*
 * Draws a menu list with a selection arrow and turns key presses into screen changes or setting
 * changes. It has two modes: single mode launches the game, help, options and loading screens,
 * while multi mode toggles sound and vibration, opens scores and submits the score. The owner sets
 * the public configuration fields before loadAssets runs. loadAssets pulls the shared player data
 * and high scores, builds the images and sounds, and only then sets active. paint and keyPressed
 * do nothing until active is true, and release drops the assets and clears active again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import engine.core.BaseScreen;
import engine.core.SoundClip;
import engine.core.TileLayer;
import engine.core.Utils;

public class MenuScreen
    extends BaseScreen {

  // External Resources
  PlayerData playerData;
  HighScores highScores;

  // My Resources
  TileLayer background;
  TileLayer singleItem;
  TileLayer multiItem;
  TileLayer infoBar;
  TileLayer icon1;
  TileLayer icon0;
  TileLayer icon2;
  TileLayer icon3;
  TileLayer arrow;
  TileLayer sheet;

  // working data
  int animTick, needsClear;
  int frame;
  SoundClip music, moveSound, selectSound;

  // Settings assigned before the menu is shown
  public BaseScreen gameScreen;
  public BaseScreen helpScreen;
  public BaseScreen optionsScreen;
  public BaseScreen loadingScreen;
  public BaseScreen scoresScreen;
  public BaseScreen backScreen;
  public String backgroundImage, singleImage, multiImage, soundName;
  public int itemCount, itemOffsetX, itemOffsetY, itemSpacing;
  /**
   * isMultiMenu 1 selects the settings layout and key handling; any other value selects the single
   * layout.
   */
  public int iconOffsetX, iconOffsetY, isMultiMenu;

  // Working Data
  int selected;
  /**
   * menuState 1 shows the info bar; any up or down press resets it to 0.
   */
  int menuState;

  /**
   * active is cleared first so paint and key handling stop before the assets go; any exception
   * here is swallowed.
   */
  public void release() {
    try {
      active = false;
      if (music != null) {
        music.release();
        music = null;
      }
      moveSound.release();
      selectSound.release();
      moveSound = null;
      selectSound = null;
      background = null;
      infoBar = null;
      singleItem = null;
      multiItem = null;
      icon1 = null;
      icon0 = null;
      icon3 = null;
      icon2 = null;
      arrow = null;
      System.gc();
    } catch (Exception e) {
    }
  }

  public MenuScreen() {
    super("menu");
  }

  public void paint(Graphics graphics) {
    if (active == false) {
      return;
    }
    try {
      // The cast applies before the shift, so animTick is the low 32 bits of the current time
      // divided by 32.
      animTick = (int) System.currentTimeMillis() >> 5;
      if (needsClear == 1) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        needsClear = 0;
      }

      // Everything drawn after this is limited to the play area.
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      background.draw(graphics, originX, originY);
      if (isMultiMenu == 1) {
        multiItem.draw(graphics, originX + itemOffsetX, originY + itemOffsetY);
        // Row one shows the soundLevel icon. 3 and 2 have their own icons, other positive values
        // use icon1, and 0 or below uses icon0.
        if (playerData.soundLevel > 0) {
          if (playerData.soundLevel == 3) {
            icon3.draw(graphics, originX + itemOffsetX + playerData.offsetX, originY + itemOffsetY);
          } else if (playerData.soundLevel == 2) {
            icon2.draw(graphics, originX + itemOffsetX + playerData.offsetX, originY + itemOffsetY);
          } else {
            icon1.draw(graphics, originX + itemOffsetX + playerData.offsetX, originY + itemOffsetY);
          }
        } else {
          icon0.draw(graphics, originX + itemOffsetX + playerData.offsetX, originY + itemOffsetY);
        }
        // Row two is placed by playerData.offsetY on the x axis; vibrateLevel 2 reuses icon3.
        if (playerData.vibrateLevel == 2) {
          icon3.draw(graphics, originX + itemOffsetX + playerData.offsetY, originY + itemOffsetY + itemSpacing);
        } else if (playerData.vibrateLevel == 1) {
          icon1.draw(graphics, originX + itemOffsetX + playerData.offsetY, originY + itemOffsetY + itemSpacing);
        } else {
          icon0.draw(graphics, originX + itemOffsetX + playerData.offsetY, originY + itemOffsetY + itemSpacing);
        }
      } else {
        singleItem.draw(graphics, originX + itemOffsetX, originY + itemOffsetY);
      }
      // The arrow moves down itemSpacing pixels per item; with itemOffsetY 32, iconOffsetY 0,
      // spacing 5 and selected 2 it lands at originY + 42.
      arrow.draw(graphics, originX + itemOffsetX + iconOffsetX, originY + iconOffsetY + itemOffsetY + (selected * itemSpacing));
      if (menuState == 1) {
        infoBar.draw(graphics, originX + 8, originY + 56);
      }

    } catch (Exception e) {
      System.out.println("menu: " + e.toString());
    }
  }

  public void keyPressed(int keycode) {
    if (active == false) {
      return;
    }
    int action = getGameAction(keycode);

    if (action == Canvas.UP) {
      // selected stays within 0..itemCount-1, but the move sound still plays when it is already at
      // either end.
      if (selected > 0) {
        selected--;
      }
      // soundLevel above 0 enables sound effects.
      if (playerData.soundLevel > 0) {
        moveSound.play();
      }
      menuState = 0;
    }
    if (action == Canvas.DOWN) {
      if (selected < (itemCount - 1)) {
        selected++;
      }
      if (playerData.soundLevel > 0) {
        moveSound.play();
      }
      menuState = 0;
    }
    // FIRE and the raw key code -6 both act on the selected item.
    if (action == Canvas.FIRE || keycode == -6) {
      if (playerData.soundLevel > 0) {
        selectSound.play();
      }
      if (isMultiMenu == 1) {
        // The last item always leaves to backScreen, whatever itemCount is.
        if (selected == (itemCount - 1)) {
          switchTo(backScreen);
        } else {
          if (selected == 0) {
            // From 0 this gives 1, while 1 or 2 step past 1 and fall back to 0, so the setting
            // toggles between off and on; 3 is left as it is.
            if (playerData.soundLevel < 3) {
              playerData.soundLevel++;
              if (playerData.soundLevel > 1) {
                playerData.soundLevel = 0;
              }
              // Sound off also stops the menu music.
              if (playerData.soundLevel == 0 && music != null) {
                music.stop();
              }
            }
          }
          if (selected == 1) {
            // Toggles vibrateLevel between 0 and 1; a value of 2 is left unchanged.
            if (playerData.vibrateLevel < 2) {
              if (playerData.vibrateLevel == 0) {
                playerData.vibrateLevel = 1;
              } else {
                playerData.vibrateLevel = 0;
              }
            }
          }
          if (selected == 2) {
            switchTo(scoresScreen);
          }
          if (selected == 3) {
            // With no positive score the info bar is shown instead of uploading; upload errors are
            // only logged.
            if (playerData.score > 0) {
              try {
                highScores.submitScore("http://highscores.example", playerData.score);
              } catch (Exception e) {
                System.out.println("upload: " + e.toString());
              }
            } else {
              menuState = 1;
            }
          }
        }
      } else {
        if (selected == (itemCount - 1)) {
          // In single mode the last item switches to null rather than to a screen.
          switchTo(null);
        } else {
          if (selected == 0) {
            // Starting a game resets progress to startLevel 3, stage 0, points 0.
            playerData.startLevel = 3;
            playerData.stage = 0;
            playerData.points = 0;
            switchTo(gameScreen);
          }
          if (selected == 1) {
            switchTo(helpScreen);
          }
          if (selected == 2) {
            switchTo(optionsScreen);
          }
          if (selected == 3) {
            switchTo(loadingScreen);
          }
        }
      }
    }
    // KEY_STAR or the raw key code -7 leaves to backScreen in either mode.
    if (keycode == Canvas.KEY_STAR || keycode == -7) {
      switchTo(backScreen);
    }
  }

  /**
   * Resources must already be stored under these keys before this runs.
   */
  public void loadAssets() {
    playerData = (PlayerData) getResource("playerdata");
    highScores = (HighScores) getResource("highscores");
    Utils.setProgress(0, 100);
    try {
      sheet = new TileLayer("loading.mbp");
      // Only the 80 by 8 region is kept; the sheet reference is then dropped so the full image can
      // be collected.
      infoBar = sheet.createRegion(118, 0, 80, 8);
      sheet = null;
      System.gc();
      background = new TileLayer(backgroundImage);
      if (isMultiMenu == 1) {
        multiItem = new TileLayer(multiImage);
      } else {
        singleItem = new TileLayer(singleImage);
      }
      arrow = new TileLayer("arrow.mbp");
      sheet = new TileLayer("onoff.mbp");
      // The four on/off icons sit side by side as 16 by 8 cells, with icon0 at x 0 through icon3
      // at x 48.
      icon0 = sheet.createRegion(0, 0, 16, 8);
      icon1 = sheet.createRegion(16, 0, 16, 8);
      icon2 = sheet.createRegion(32, 0, 16, 8);
      icon3 = sheet.createRegion(48, 0, 16, 8);
      sheet = null;
      System.gc();
      moveSound = new SoundClip("move");
      selectSound = new SoundClip("select");
      // Music plays only with soundLevel exactly 1 and a sound name set.
      if (playerData.soundLevel == 1 && soundName != "" && soundName != null) {
        music = new SoundClip(soundName);
        music.play();
      }
      // Selection and info bar reset on each load, so re-entering a menu starts at the first item.
      animTick = 0;
      frame = 0;
      selected = 0;
      menuState = 0;
      if (getWidth() > AREA_WIDTH || getHeight() > AREA_HEIGHT) {
        needsClear = 1;
      }
      // Set last, so an exception above leaves paint and keys ignoring this screen.
      active = true;
    } catch (Exception e) {
    }
  }

}
