/*
 * Runs the stub score server as a child process, points the game's HTTP proxy at it, and drives
 * the options menu to submit a score. It then checks the server's printed line, kills the server,
 * and checks that the menu still responds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import org.junit.Test;

public class SubmitTest {

  @Test
  public void optionsItemThreeSendsTheLastScoreToTheServer() throws Exception {
    // Binding port 0 lets the system pick a free port, and closing it frees the number for the
    // child server.
    ServerSocket free = new ServerSocket(0);
    String port = String.valueOf(free.getLocalPort());
    free.close();
    Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "stubs/ScoreServer.java", port).redirectErrorStream(true).start();
    BufferedReader printed = new BufferedReader(new InputStreamReader(server.getInputStream()));
    try {
      // Waiting for the start line ensures the server listens before the game sends anything.
      assertTrue(printed.readLine().startsWith("score server on"));
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", port);
      final cybores midlet = Phone.start();
      Phone.press(Phone.FIRE);
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      assertSame(midlet.optionsMenu, Phone.current());
      // With no score yet the info bar shows instead.
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      assertEquals(1, midlet.optionsMenu.menuState);
      Phone.run(() -> midlet.playerData.score = 1230);
      Phone.press(Phone.FIRE);
      assertEquals("score 1230, all scores: [1230]", printed.readLine());
      // Without the server the error is printed and the menu goes on.
      server.destroy();
      server.waitFor();
      Phone.press(Phone.FIRE, Phone.UP);
      // Three DOWN presses from index 0 reached item 3, so one UP gives 2.
      assertEquals(2, midlet.optionsMenu.selected);
    } finally {
      server.destroy();
    }
  }
}
