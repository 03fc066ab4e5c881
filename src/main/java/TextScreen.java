import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import engine.core.BaseScreen;
import engine.core.TileLayer;

public class TextScreen
    extends BaseScreen {

  // Text stands in rows 8 pixels high, eight to the game area.
  static final int ROW_HEIGHT = 8;

  // External Resources
  PlayerData playerData;
  HighScores highScores;

  // My Resources
  TileLayer background;
  Font font;

  // working data
  int needsClear;

  // Settings assigned before the screen is shown
  public BaseScreen exitScreen;
  public BaseScreen menuScreen;
  public String bg, message, scoreTableName;
  public int screenType, textType, textOffset, textTop, lineCount, messageRow;

  public TextScreen() {
    super("text");
  }

  public void release() {
    active = false;
    background = null;
    System.gc();
  }

  public void paint(Graphics graphics) {
    if (active == false) {
      return;
    }
    try {
      if (needsClear == 1) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        needsClear = 0;
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      background.draw(graphics, originX, originY);
      graphics.setColor(0xffffff);
      graphics.setFont(font);
      // 7, the splash, shows the background only.
      if (screenType == 1) {
        drawRow(graphics, playerData.strings[4] + " " + (playerData.stage + 1), 3 * ROW_HEIGHT);
      }
      if (screenType == 2) {
        for (int i = 0; i < highScores.scores.length; i++) {
          drawRow(graphics, String.valueOf(highScores.scores[i]), textTop + (i * ROW_HEIGHT));
        }
      }
      if (screenType == 3) {
        drawRow(graphics, playerData.strings[5], 3 * ROW_HEIGHT);
      }
      if (screenType == 4) {
        for (int i = 0; i < lineCount; i++) {
          drawRow(graphics, playerData.strings[textOffset + i], textTop + (i * ROW_HEIGHT));
        }
      }
      if (screenType == 5) {
        drawRow(graphics, playerData.strings[6], 3 * ROW_HEIGHT);
      }
      if (screenType == 6) {
        drawRow(graphics, message, messageRow * ROW_HEIGHT);
      }
    } catch (Exception e) {
      System.out.println("text: " + e.toString());
    }
  }

  // Draws a line of text centred on the row that starts y pixels down the game area.
  void drawRow(Graphics graphics, String text, int y) {
    graphics.drawString(text, originX + 48, originY + y + ROW_HEIGHT - 1, Graphics.HCENTER | Graphics.BASELINE);
  }

  public void keyPressed(int keycode) {
    if (active == false) {
      return;
    }
    if (getGameAction(keycode) == Canvas.FIRE || keycode == -6) {
      // From the death screen FIRE ends the run.
      if (screenType == 3) {
        switchTo(exitScreen);
      } else {
        switchTo(nextScreen);
      }
    } else if (screenType == 3 && (keycode == Canvas.KEY_STAR || keycode == -7)) {
      switchTo(menuScreen);
    }
  }

  public void loadAssets() {
    playerData = (PlayerData) getResource("playerdata");
    highScores = (HighScores) getResource("highscores");
    try {
      background = new TileLayer(bg);
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // The run is over: its score, counted in points, goes into the table.
      if (screenType == 6) {
        playerData.score = playerData.points;
        highScores.addScore(playerData.score);
      }
      if (screenType == 2) {
        highScores.save(scoreTableName);
      }
      if (getWidth() > AREA_WIDTH || getHeight() > AREA_HEIGHT) {
        needsClear = 1;
      }
      // Set last, so paint and keys are ignored until every asset has loaded.
      active = true;
    } catch (Exception e) {
      System.out.println("text: " + e.toString());
    }
  }

}
