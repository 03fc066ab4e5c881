/*
 * Plays the whole MIDlet on the emulated phone through its keys. One MIDlet is shared by every
 * test, and enterGame asserts that it starts at the main menu, so each test has to finish back
 * there. Changes to PlayerData are made through Phone.run, on the event thread between frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

  static cybores midlet;

  @BeforeClass
  public static void start() {
    midlet = Phone.start();
    // FIRE leaves the first screen for the main menu.
    Phone.press(Phone.FIRE);
  }

  // Main menu item 0 leads through the help and the stage intro into the game.
  @Before
  public void enterGame() {
    assertSame(midlet.menuScreen, Phone.current());
    Phone.press(Phone.FIRE);
    assertSame(midlet.helpDetailScreen, Phone.current());
    Phone.press(Phone.FIRE);
    assertSame(midlet.introScreen, Phone.current());
    Phone.press(Phone.FIRE);
    assertSame(midlet.gameScreen, Phone.current());
    assertTrue(midlet.gameScreen.ready);
  }

  @Test
  public void gameScrollsTakesAimFiresAndPauses() throws Exception {
    final PlayerData player = midlet.playerData;
    // Waits until the map has started to scroll.
    assertTrue(Phone.waitFor(() -> midlet.gameScreen.worldMap.scrollX > 0));
    // Key 9 sends the cursor to the bottom right spot and fires.
    Phone.press(Phone.KEY_9);
    assertEquals(80, player.targetX);
    assertEquals(48, player.targetY);
    assertTrue(Phone.waitFor(() -> player.shotFlash == 1));
    // The player then moves toward the cursor at 80,48.
    assertTrue(Phone.waitFor(() -> player.playerX >= 79 && player.playerY >= 47));
    assertTrue(Phone.hold(Phone.LEFT, () -> player.playerX < 60));
    assertTrue(Phone.waitFor(() -> player.shotFlash == 0));
    Phone.press(Phone.KEY_0);
    assertTrue(Phone.waitFor(() -> player.shotFlash == 1));
    Phone.press(Phone.STAR);
    assertSame(midlet.menuScreen, Phone.current());
  }

  @Test
  public void hurtToDeathThenGameOverScoresAndOptions() throws Exception {
    final PlayerData player = midlet.playerData;
    // Six damage is expected to bring energy down to 250 or less.
    Phone.run(() -> player.damage = 6);
    assertTrue(Phone.waitFor(() -> player.energy <= 250));
    // Points and fatal damage are set in one change, so the run ends holding 4500 points.
    Phone.run(() -> {
      player.points = 4500;
      player.damage = 300;
    });
    assertTrue(Phone.waitFor(() -> Phone.current() == midlet.deathScreen));
    Phone.press(Phone.FIRE);
    assertSame(midlet.gameOverScreen, Phone.current());
    assertEquals(4500, player.score);
    // 4500 is placed between 5000 and 4000 in the default table, and 1000 drops out.
    assertArrayEquals(new int[] {5000, 4500, 4000, 3000, 2000}, midlet.highScores.scores);
    Phone.press(Phone.FIRE);
    assertSame(midlet.scoreScreen, Phone.current());
    HighScores saved = new HighScores();
    // A table of zeros that loads to the same values shows that the score screen has saved the
    // table.
    saved.configure(5, 0, 0);
    saved.load("cybores");
    assertArrayEquals(midlet.highScores.scores, saved.scores);
    Phone.press(Phone.FIRE);
    assertSame(midlet.optionsMenu, Phone.current());
    // STAR leaves the options menu for the main menu, ready for the next test.
    Phone.press(Phone.STAR);
  }

  @Test
  public void starOnDeathScreenGoesToMainMenu() throws Exception {
    Phone.run(() -> midlet.playerData.damage = 300);
    assertTrue(Phone.waitFor(() -> Phone.current() == midlet.deathScreen));
    Phone.press(Phone.STAR);
    assertSame(midlet.menuScreen, Phone.current());
  }

  @Test
  public void stageEndsLeadToNextStageThenVictory() throws Exception {
    final PlayerData player = midlet.playerData;
    // 913 << 2 is 3652 scroll steps, which is expected to end the stage.
    Phone.run(() -> player.scrollSteps = 913 << 2);
    assertTrue(Phone.waitFor(() -> Phone.current() == midlet.introScreen));
    assertEquals(1, player.stage);
    Phone.press(Phone.FIRE);
    assertSame(midlet.gameScreen, Phone.current());
    // world2.map has a block where world1.map has none.
    assertEquals(2, midlet.gameScreen.worldMap.tileAt(14 * 8, 5 * 8));
    Phone.run(() -> {
      // Stage 5 is the last of the six maps, so ending it leads to the victory screen.
      player.stage = 5;
      player.scrollSteps = 913 << 2;
    });
    assertTrue(Phone.waitFor(() -> Phone.current() == midlet.victoryScreen));
    Phone.press(Phone.FIRE);
    assertSame(midlet.gameOverScreen, Phone.current());
    Phone.press(Phone.FIRE);
    // Game over, then scores, then options, where STAR returns to the main menu.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.STAR);
  }
}
