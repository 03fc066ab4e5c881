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
    stringCount = header[2];
    flagsByte = header[3];
    width = header[4];
    height = header[5];
    offsetX = header[6];
    offsetY = header[7];
    header = null;

    // Allocate the strings array
    strings = new String[stringCount];

    // Load the string data
    byte[] resource = ResourceReader.read(path, data_size, 8);

    // Parse the length-prefixed strings
    int offset = 0, len;
    for (byte i = 0; i < stringCount; i++) {
      // Each entry is a length byte, len-1 characters, then one skipped byte. Lengths above 127
      // read negative.
      len = resource[offset++];
      strings[i] = new String(resource, offset, len - 1);
      offset += len;
    }

    resource = null;
    System.gc();
  }

}
