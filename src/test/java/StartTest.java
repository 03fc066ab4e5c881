/*
 * Starts the game, expects its karma screen first, then presses fire and expects the main menu.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

  @Test
  public void splashLeadsToMainMenu() {
    cybores midlet = Phone.start();
    assertSame(midlet.karmaScreen, Phone.current());
    Phone.press(Phone.FIRE);
    assertSame(midlet.menuScreen, Phone.current());
  }
}
