/**
 * Holds one sprite's position, size, kind, animation frame and dying state as plain fields.
 */
public class SpriteRecord {
    short worldX;
    short screenX;
    short screenY;
    byte  width;
    byte  height;
    byte  kind;
    byte  dying;
    byte  dyingTime;
    byte  frame;
    byte  dyingLength;
    byte  phase;
    short steps;
    byte  inUse;
    byte  live;
}
