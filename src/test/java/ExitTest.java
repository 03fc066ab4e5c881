/*
 * Checks that the fifth main menu item ends the MIDlet: four DOWNs and FIRE are typed without
 * waiting, then the test polls until another MIDlet is current.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

  @Test
  public void lastMainMenuItemEndsTheMidlet() throws Exception {
    cybores midlet = Phone.start();
    Phone.press(Phone.FIRE);
    assertSame(midlet.menuScreen, Phone.current());
    Phone.type(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
  }
}
