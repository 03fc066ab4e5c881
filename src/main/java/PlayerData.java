import engine.core.ResourceReader;
import engine.core.TileLayer;

public class PlayerData {

  int playerX;
  int playerY;
  int targetX;
  int targetY;
  int scrollX;
  int lastScrollX;
  int scrollSteps;
  int speed;
  int points;
  int experience;
  int flashTime;
  int shotX;
  int shotY;
  int damage;
  int energy;
  // Set while the shot flash shows
  int shotFlash;

  int startLevel;
  int soundOn;
  int stage;
  int score;
  int soundLevel;
  int vibrateLevel;

  // Header values from the language file
  short width, height;
  short offsetX, offsetY;

  String strings[];
  int stringCount, flagsByte;

  // Sprite sheet
  TileLayer imageSheet;

  /**
   * The 8-byte header holds a 16-bit big-endian total size including the header, then string
   * count, flags, width, height, offsetX and offsetY as signed bytes. A size of 0x0120 reads 280
   * string bytes.
   */
  public void load(String path) {
    byte[] header = ResourceReader.read(path, 8, 0);

    // Parse header fields from bytes 0-7
    int data_size = ((header[0] & 0x00ff) << 8) + (header[1] & 0x00ff);
    data_size -= 8; // subtract the header size
    int strCount = (int) header[2];
    stringCount = strCount;
    flagsByte = (int) header[3];
    width = (short) header[4];
    height = (short) header[5];
    offsetX = (short) header[6];
    offsetY = (short) header[7];
    header = null;

    // Allocate the strings array
    strings = new String[strCount];

    // Load the string data
    byte[] resource = ResourceReader.read(path, data_size, 8);

    // Parse the length-prefixed strings
    int offset = 0, len;
    for (byte i = 0; i < strCount; i++) {
      // Each entry is a length byte, len-1 characters, then one skipped byte. Lengths above 127
      // read negative.
      len = resource[offset++];
      strings[i] = new String(resource, offset, len - 1);
      offset += len;
    }

    resource = null;
    resource = null;
    System.gc();
  }

}
