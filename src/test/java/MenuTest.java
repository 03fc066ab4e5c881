/*
 * Drives the main and options menus through keys on one shared MIDlet. atMainMenu asserts that
 * every test starts at the main menu, so each test has to end there too. The main menu has five
 * items, numbered 0 to 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

  static cybores midlet;

  @BeforeClass
  public static void start() {
    midlet = Phone.start();
    Phone.press(Phone.FIRE);
  }

  @Before
  public void atMainMenu() {
    assertSame(midlet.menuScreen, Phone.current());
  }

  @Test
  public void arrowStopsAtBothEnds() {
    // The arrow does not move above item 0 or below item 4.
    Phone.press(Phone.UP);
    assertEquals(0, midlet.menuScreen.selected);
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
    assertEquals(4, midlet.menuScreen.selected);
    Phone.press(Phone.UP);
    assertEquals(3, midlet.menuScreen.selected);
    // Back to item 0 for the next test.
    Phone.press(Phone.UP, Phone.UP, Phone.UP);
  }

  @Test
  public void eachArrowKeyPlaysItsSound() throws Exception {
    // Sounds playing are counted as the open source lines of the default Java Sound mixer.
    Mixer speaker = AudioSystem.getMixer(null);
    for (int i = 0; i < 2; i++) {
      // The last sound has ended before each key.
      assertTrue(Phone.waitFor(() -> speaker.getSourceLines().length == 0));
      Phone.type(Phone.DOWN);
      assertTrue(Phone.waitFor(() -> speaker.getSourceLines().length > 0));
    }
    // Undoes the two DOWNs.
    Phone.press(Phone.UP, Phone.UP);
  }

  @Test
  public void helpShowsAndComesBack() {
    // Item 1 opens the help screen.
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertSame(midlet.helpScreen, Phone.current());
    Phone.press(Phone.FIRE);
    assertSame(midlet.menuScreen, Phone.current());
  }

  @Test
  public void aboutShowsAndComesBack() {
    // Item 3 opens the about screen, held in loadingScreen.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertSame(midlet.loadingScreen, Phone.current());
    Phone.press(Phone.FIRE);
    assertSame(midlet.menuScreen, Phone.current());
  }

  @Test
  public void optionsToggleSoundAndVibration() {
    // Item 2 opens the options menu; FIRE on its first row toggles soundLevel, and on the second
    // row vibrateLevel.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertSame(midlet.optionsMenu, Phone.current());
    Phone.press(Phone.FIRE);
    assertEquals(0, midlet.playerData.soundLevel);
    Phone.press(Phone.FIRE);
    assertEquals(1, midlet.playerData.soundLevel);
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(0, midlet.playerData.vibrateLevel);
    Phone.press(Phone.FIRE);
    assertEquals(1, midlet.playerData.vibrateLevel);
    // The last item goes back.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertSame(midlet.menuScreen, Phone.current());
  }

  @Test
  public void optionsShowScoresThenStarGoesBack() {
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertSame(midlet.scoreScreen, Phone.current());
    // The defaults are expected, since no game in this run has saved a score.
    assertEquals(5000, midlet.highScores.scores[0]);
    assertEquals(1000, midlet.highScores.scores[4]);
    Phone.press(Phone.FIRE);
    assertSame(midlet.optionsMenu, Phone.current());
    Phone.press(Phone.STAR);
    assertSame(midlet.menuScreen, Phone.current());
  }
}
