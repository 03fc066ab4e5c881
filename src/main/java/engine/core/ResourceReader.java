package engine.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

  /**
   * Reads length bytes from offset of a resource at the jar's root. Errors are printed and give
   * null.
   */
  public static byte[] read(String path, int length, int offset) {
    try {
      InputStream stream = ResourceReader.class.getResourceAsStream("/" + path);
      if (stream == null) {
        throw new IOException("not found");
      }
      DataInputStream in = new DataInputStream(stream);
      try {
        // The bytes before offset are read and dropped.
        byte[] data = new byte[offset];
        in.readFully(data);
        data = new byte[length];
        in.readFully(data);
        return data;
      } finally {
        in.close();
      }
    } catch (Exception e) {
      System.out.println("read " + path + ": " + e.toString());
    }
    return null;
  }
}
