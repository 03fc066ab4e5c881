/*
 * Tests the high score table against the emulated phone's RecordStore. Each test starts from five
 * defaults, from 5000 down to 1000 in steps of 1000.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {

  // The RecordStore is the emulated phone's.
  @BeforeClass
  public static void start() {
    Phone.start();
  }

  HighScores table() {
    HighScores scores = new HighScores();
    scores.configure(5, 5000, 1000);
    return scores;
  }

  @Test
  public void newTableHoldsTheDefaults() {
    HighScores scores = table();
    // load swallows the failure to open the store, so the defaults stay.
    scores.load("no such table");
    assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, scores.scores);
  }

  @Test
  public void scoreGoesIntoItsPlaceAndTheLowestDropsOut() {
    HighScores scores = table();
    scores.addScore(6000);
    scores.addScore(3500);
    // 1000 only equals the last entry, and addScore needs a strictly higher score, so nothing
    // changes.
    scores.addScore(1000);
    assertArrayEquals(new int[] {6000, 5000, 4000, 3500, 3000}, scores.scores);
  }

  @Test
  public void savedTableLoadsBack() {
    HighScores scores = table();
    scores.addScore(4200);
    scores.save("round trip");
    // The second save overwrites the first record instead of adding another.
    scores.addScore(4300);
    scores.save("round trip");
    HighScores loaded = table();
    loaded.load("round trip");
    assertArrayEquals(new int[] {5000, 4300, 4200, 4000, 3000}, loaded.scores);
  }
}
