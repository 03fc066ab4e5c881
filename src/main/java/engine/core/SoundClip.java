package engine.core;

import java.util.Hashtable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundClip {

  // One open player a clip, kept for the MIDlet's life: closing a player can hold up the sound
  // device for seconds, so the next screen that names the clip takes it over instead.
  static Hashtable players = new Hashtable();

  Player player;

  /**
   * Opens name.wav from the jar's root. Errors are only printed, and the clip then stays silent.
   */
  public SoundClip(String name) {
    player = (Player) players.get(name);
    if (player != null) {
      return;
    }
    try {
      player = Manager.createPlayer(SoundClip.class.getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
      player.realize();
      player.prefetch();
      players.put(name, player);
    } catch (Exception e) {
      System.out.println("sound " + name + ": " + e.toString());
    }
  }

  /**
   * Plays the clip from its start, also when it is still playing.
   */
  public void play() {
    if (player == null) {
      return;
    }
    try {
      player.setMediaTime(0);
      player.start();
    } catch (Exception e) {
      System.out.println("play: " + e.toString());
    }
  }

  /**
   * Lets go of the clip; its player stays open for the next screen that names it.
   */
  public void release() {
    player = null;
  }
}
