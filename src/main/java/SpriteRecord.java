/**
 * Field-only record; byte fields hold -128 to 127.
 */
public class SpriteRecord {
    short xOffset;
    short yOffset;
    short frameIndex;
    byte  flags;
    byte  left;
    byte  top;
    byte  right;
    byte  bottom;
    byte  type;
    byte  count;
    byte  delay;
    short loops;
    byte  priority;
    byte  layer;
}
