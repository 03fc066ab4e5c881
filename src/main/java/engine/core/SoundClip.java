package engine.core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundClip {

  String name;

  // The player of the last play.
  Player player;

  /**
   * Names name.wav in the jar's root.
   */
  public SoundClip(String name) {
    this.name = name;
  }

  /**
   * Plays the clip from its start, also while an earlier play goes on. MicroEmulator closes a
   * player whenever it stops, so each play opens a new one. Errors are only printed, and the clip
   * then stays silent.
   */
  public void play() {
    try {
      player = Manager.createPlayer(SoundClip.class.getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
      player.start();
    } catch (Exception e) {
      System.out.println("sound " + name + ": " + e.toString());
    }
  }

  /**
   * Stops the last play.
   */
  public void stop() {
    if (player == null) {
      return;
    }
    try {
      player.stop();
    } catch (Exception e) {
      System.out.println("stop: " + e.toString());
    }
  }

  /**
   * Lets go of the clip. A play goes on to its end: closing a player that has played can hold up
   * the sound device for seconds.
   */
  public void release() {
    player = null;
  }
}
