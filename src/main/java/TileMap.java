/*
 * Renders a scrolling map of 8-pixel tiles into an off-screen pixel buffer, optionally over a 64
 * by 64 pixel background that wraps and scrolls at half speed. loadMap reads layer sizes, the
 * start position and tile bytes from a resource. The constructor takes the tile pixels and an
 * optional overlay and sizes the buffer. setScroll and then drawMap fill the buffer tile by tile
 * and draw it shifted by the sub-tile part of the scroll. tileAt looks up a tile by pixel position
 * from the same layer data.
 */
import javax.microedition.lcdui.Graphics;
import engine.core.ResourceReader;
import engine.core.TileLayer;

public class TileMap {

  static final byte KIND_SOLID = 0x01;
  static final byte KIND_OVERLAY = 0x02;

  int mapWidth, mapHeight;
  int layerCount;
  int startX, startY, numTiles, numNmi;

  int[] layerWidths, layerHeights;
  byte[] layerData;

  int scrollX, scrollY, viewWidth, viewHeight, tileStride, overlayFlag;

  TileLayer tileLayer;
  TileLayer overlayLayer;

  short[] frameBuffer;
  short[] tilePixels;
  short[] overlayPixels;

  public void loadMap(String res) {
    try {
      int map_offset = 0;
      byte[] header = ResourceReader.read(res, 2, map_offset);
      map_offset += 2;
      byte map_flags = header[0];
      layerCount = header[1];
      header = null;
      System.gc();
      // Each layer entry is four bytes: a 16-bit width then a 16-bit height, low byte first, so
      // bytes 0x28 0x00 give 40.
      byte[] header_l = ResourceReader.read(res, layerCount * 4, map_offset); // width and height of each layer, little endian
      map_offset += (layerCount * 4);
      int b = 0;
      layerWidths = new int[layerCount];
      layerHeights = new int[layerCount];
      for (int i = 0; i < layerCount; i++) {
        layerWidths[i] = ((header_l[b + 0] & 0x000000ff) | (((header_l[b + 1] & 0x000000ff) << 8)));
        layerHeights[i] = ((header_l[b + 2] & 0x000000ff) | (((header_l[b + 3] & 0x000000ff) << 8)));
        b += 4;
      }
      header_l = null;
      System.gc();
      byte[] header_end = ResourceReader.read(res, 6, map_offset); // start x, start y, nmi count
      map_offset += 6;
      startX = ((header_end[0] & 0x000000ff) | (((header_end[1] & 0x000000ff) << 8)));
      startY = ((header_end[2] & 0x000000ff) | (((header_end[3] & 0x000000ff) << 8)));
      numNmi = ((header_end[4] & 0x000000ff) | (((header_end[5] & 0x000000ff) << 8)));
      header_end = null;
      System.gc();
      System.out.println("-layers: " + layerCount + " w:" + layerWidths[0] + ",h:" + layerHeights[0] + ",numnmi: " +
          numNmi + ", flags: " + (map_flags & 0x000000ff));
      System.out.println("-startx: " + startX + " starty:" + startY);
      for (int i = 0; i < layerCount; i++) {
        int size = layerWidths[i] * layerHeights[i];
        System.out.println("layermap size: " + size);

        // Each pass replaces layerData, so after the loop it holds the final layer's bytes, while
        // mapWidth and mapHeight below come from layer 0.
        layerData = ResourceReader.read(res, size, map_offset);
        map_offset += size;
        System.out.println("done!");
      }
      mapWidth = layerWidths[0];
      mapHeight = layerHeights[0];
    } catch (Exception ex) {
      System.out.println("loadmap exception " + ex.toString());
    }
  }

  void drawMap(Graphics g, int x, int y) {
    if (overlayFlag > 0) {
      copyOverlay();
      drawNonEmptyTiles();
    } else {
      drawTiles();
    }

    tileLayer.setPixels(frameBuffer);
    // Subtracting the low three scroll bits shifts the buffer by the sub-tile offset: scrollX 21
    // starts at tile column 2 and draws 5 pixels to the left.
    tileLayer.draw(g, x - (scrollX & 0x0007), y - (scrollY & 0x0007));
  }

  public TileMap(TileLayer tiles, TileLayer overlay, int options) {
    if ((options & 1) > 0) {
      viewWidth = 104;
      // tileStride is viewWidth minus one tile, the jump from the end of a tile row to its start
      // on the next pixel row.
      tileStride = 96;
    } else {
      viewWidth = 96;
      tileStride = 88;
    }

    if ((options & 2) > 0) {
      viewHeight = 72;
    } else {
      viewHeight = 64;
    }

    numTiles = tiles.getTileCount();
    tilePixels = tiles.getPixels();
    tiles = null;
    System.gc();
    System.out.println("numtiles: " + numTiles);
    if (overlay != null) {
      overlayLayer = overlay;
      overlayPixels = overlayLayer.getPixels();
      overlayFlag = 1;
    } else {
      overlayFlag = 0;
    }
    tileLayer = new TileLayer(viewWidth, viewHeight, false);
    frameBuffer = tileLayer.getPixels();
    scrollX = 0;
    scrollY = 0;
  }

  public void drawTiles() {
    mapWidth = layerWidths[0];
    mapHeight = layerHeights[0];
    int map = ((scrollY >> 3) * mapWidth) + (scrollX >> 3);
    // stride skips the map columns outside the view: mapWidth 40 with a 96-pixel view of 12 tiles
    // gives 28. The scroll must leave a full view of tiles inside the map.
    int stride = mapWidth - (viewWidth >> 3);

    for (int y = 0; y < viewHeight; y += 8) {
      for (int x = 0; x < viewWidth; x += 8)
        drawTile(x, y, layerData[map++]);

      map += stride; // advance to the next row in the tile map
    }
  }

  void release() {
    frameBuffer = null;
    tileLayer = null;
    overlayPixels = null;
    overlayLayer = null;
    tilePixels = null;
    layerWidths = null;
    layerHeights = null;
    layerData = null;
    System.gc();
  }

  public void copyOverlay() {
    int k = 0;

    // Subtracting the sub-tile offset cancels the shift drawMap applies later, so the overlay
    // shows at half the scroll: scrollX 21 gives 10 - 5 = 5, drawn 5 to the left for 10.
    int sx = ((scrollX >> 1) - (scrollX & 0x0007)) & 0x003f;
    int sy = ((scrollY >> 1) - (scrollY & 0x0007)) & 0x003f;

    sy <<= 6;

    for (int y = 0; y < viewHeight; y++) {
      int sxx = sx;

      for (int x = 0; x < viewWidth; x++)
        frameBuffer[k++] = overlayPixels[sy + (sxx++ & 0x003f)];

      // The row offset wraps at 4096 pixels, which is 64 rows of 64.
      sy = (sy + 64) & 0x0fff;
    }
  }

  public void drawNonEmptyTiles() {
    mapWidth = layerWidths[0];
    mapHeight = layerHeights[0];
    int map = ((scrollY >> 3) * mapWidth) + (scrollX >> 3);
    int stride = mapWidth - (viewWidth >> 3);
    byte t;
    for (int y = 0; y < viewHeight; y += 8) {
      for (int x = 0; x < viewWidth; x += 8) {
        t = layerData[map++];
        // Bytes are signed, so tile 0 and values above 127 are skipped and the overlay shows
        // through.
        if (t > 0)
          drawTile(x, y, t);
      }

      map += stride; // advance to the next row in the tile map
    }
  }

  void setScroll(int x, int y) {
    scrollX = x;
    scrollY = y;
  }

  public int tileAt(int x, int y) {
    // Takes pixel coordinates, divides them by 8 and indexes with layer 0's width, with no bounds
    // check.
    return layerData[((y >> 3) * layerWidths[0]) + (x >> 3)];
  }

  void drawTile(int x, int y, byte tile) {
    int dst = (y * viewWidth) + x;
    // Each tile is 64 consecutive pixels, so tile 3 starts at 192.
    int src = tile << 6;

    for (int row = 0; row < 8; row++) {
      for (int col = 0; col < 8; col++)
        frameBuffer[dst++] = tilePixels[src++];

      dst += tileStride; // advance to the next row in the display
    }
  }
}
