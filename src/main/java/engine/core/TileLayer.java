package engine.core;

import javax.microedition.lcdui.Graphics;

/**
 * An image held as 16-bit pixels, 4 bits each of alpha, red, green and blue, so that the game
 * can write into it. An .mbp resource holds a 16-bit big-endian width and height, then width *
 * height such pixels, big-endian, row by row.
 */
public class TileLayer {

  static final int TILE_SIZE = 8;

  int width, height;
  boolean alpha;
  short[] pixels;
  // 32-bit copy of the pixels handed to drawRGB
  int[] rgb;

  public TileLayer(int width, int height, boolean alpha) {
    this.width = width;
    this.height = height;
    this.alpha = alpha;
    pixels = new short[width * height];
  }

  public TileLayer(String resource) {
    byte[] header = ResourceReader.read(resource, 4, 0);
    width = ((header[0] & 0x00ff) << 8) | (header[1] & 0x00ff);
    height = ((header[2] & 0x00ff) << 8) | (header[3] & 0x00ff);
    alpha = true;
    pixels = new short[width * height];
    byte[] data = ResourceReader.read(resource, pixels.length * 2, 4);
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = (short) (((data[i * 2] & 0x00ff) << 8) | (data[i * 2 + 1] & 0x00ff));
    }
  }

  public short[] getPixels() {
    return pixels;
  }

  public void setPixels(short[] pixels) {
    this.pixels = pixels;
  }

  /**
   * Each 8x8 tile is 64 consecutive pixels, so a tile sheet is 8 pixels wide.
   */
  public int getTileCount() {
    return pixels.length / (TILE_SIZE * TILE_SIZE);
  }

  /**
   * Returns a new layer holding a copy of the given part of this one.
   */
  public TileLayer createRegion(int x, int y, int w, int h) {
    TileLayer region = new TileLayer(w, h, alpha);
    for (int row = 0; row < h; row++) {
      System.arraycopy(pixels, (y + row) * width + x, region.pixels, row * w, w);
    }
    return region;
  }

  public void draw(Graphics g, int x, int y) {
    // Only the part inside the clip is handed on, as not every drawRGB clips.
    int left = Math.max(x, g.getClipX());
    int top = Math.max(y, g.getClipY());
    int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
    int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
    if (left >= right || top >= bottom) {
      return;
    }
    if (rgb == null) {
      rgb = new int[width * height];
    }
    // Each 4-bit channel n becomes the 8-bit value n * 17.
    for (int i = 0; i < rgb.length; i++) {
      int p = pixels[i];
      rgb[i] = (((p & 0xf000) << 12) | ((p & 0x0f00) << 8) | ((p & 0x00f0) << 4) | (p & 0x000f)) * 17;
    }
    g.drawRGB(rgb, (top - y) * width + (left - x), width, left, top, right - left, bottom - top, alpha);
  }
}
