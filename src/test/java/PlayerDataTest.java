import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerDataTest {

  @Test
  public void loadsTheShippedLanguageFile() {
    PlayerData player = new PlayerData();
    player.load("language.dat");
    assertEquals(8, player.stringCount);
    assertEquals(8, player.strings.length);
    assertEquals("STAGE", player.strings[4]);
    assertEquals("GAME OVER", player.strings[7]);
    // The on/off icons stand beside the options menu's rows, clear of each other.
    assertEquals(48, player.offsetX);
    assertEquals(64, player.offsetY);
  }
}
