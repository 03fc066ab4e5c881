/*
 * Tests the game's rules directly on a new GameScreen and PlayerData for each test, without going
 * through the menus. The emulated phone is started once for the class, and each test drives the
 * screen by setting player fields and frameDelta, then calling initEnemies, spawnEnemy or
 * updateEnemies itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.core.TileLayer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameRulesTest {

  GameScreen game;
  PlayerData player;

  // A screen is a Canvas, which needs the emulated phone.
  @BeforeClass
  public static void start() {
    Phone.start();
  }

  @Before
  public void newGame() {
    game = new GameScreen();
    player = new PlayerData();
    // playerData has to be set before initEnemies, since the expected enemy spacing follows the
    // player's stage.
    game.playerData = player;
    game.initEnemies();
  }

  @Test
  public void shippedMapsLoadWithTilesInsideTheirSheet() {
    for (int stage = 0; stage < 6; stage++) {
      // (stage & 0x03) < 2 picks the first sheet for stages 0, 1, 4 and 5 and the second sheet for
      // stages 2 and 3.
      TileMap map = new TileMap(new TileLayer((stage & 0x03) < 2 ? "cybtiles.mbp" : "cybtile2.mbp"), null, 1);
      map.loadMap("world" + (stage + 1) + ".map");
      // The view scrolls past 912 pixels and is 104 wide.
      assertTrue(map.mapWidth * 8 >= 912 + 104);
      assertEquals(8, map.mapHeight);
      for (int i = 0; i < map.layerData.length; i++) {
        assertTrue(map.layerData[i] >= 0 && map.layerData[i] < map.numTiles);
      }
    }
    TileMap map = new TileMap(new TileLayer("cybtiles.mbp"), null, 1);
    map.loadMap("world1.map");
    assertEquals(0, map.tileAt(0, 0));
    // tileAt takes pixel coordinates: 39,40 falls in tile column 4, row 5, and 800,63 falls in
    // column 100, row 7.
    assertEquals(2, map.tileAt(4 * 8 + 7, 5 * 8));
    assertEquals(1, map.tileAt(100 * 8, 7 * 8 + 7));
  }

  @Test
  public void enemiesSpawnSpacedOutWithTheBigOneInSlotThree() {
    for (int slot = 0; slot < GameScreen.SLOT_COUNT; slot++) {
      SpriteRecord enemy = game.enemies[slot];
      // The expected spacing is 48 pixels at stage 0, so slot 0 starts at 144 and slot 3 at 288;
      // at stage 4 the spacing is 32, putting slot 4 at 256.
      assertEquals((slot + 1) * 48 + 96, enemy.worldX);
      assertEquals(1, enemy.inUse);
      assertEquals(0, enemy.live);
      if (slot == 3) {
        assertEquals(GameScreen.KIND_BOSS, enemy.kind);
      } else {
        assertTrue(enemy.kind == GameScreen.KIND_WALKER || enemy.kind == GameScreen.KIND_SHOOTER
            || enemy.kind == GameScreen.KIND_CHOPPER);
      }
    }
    player.stage = 4;
    game.initEnemies();
    assertEquals(5 * 32 + 96, game.enemies[4].worldX);
    // No more come once the scroll passes 896.
    player.scrollX = 896;
    game.spawnEnemy(0);
    assertEquals(0, game.enemies[0].inUse);
  }

  @Test
  public void enemyComesInFromTheRightAndWalksLeft() {
    SpriteRecord walker = only(0, GameScreen.KIND_WALKER);
    // worldX - 96 puts the walker right at the edge of the 96-pixel-wide area, where it must stay
    // dormant until the scroll moves one pixel more and it shows at screenX 95.
    player.scrollX = walker.worldX - 96;
    player.lastScrollX = player.scrollX;
    game.updateEnemies();
    assertEquals(0, walker.live);
    player.scrollX++;
    player.lastScrollX = player.scrollX;
    game.frameDelta = 1;
    game.updateEnemies();
    assertEquals(1, walker.live);
    assertEquals(95, walker.screenX);
  }

  @Test
  public void walkerStrikesOnItsStepsTwentyEightAndTwentyNine() {
    SpriteRecord walker = only(0, GameScreen.KIND_WALKER);
    walker.live = 1;
    // Starting from step 26, the first update is expected to leave the player unhurt and the
    // second to deal one damage and show frame 5.
    walker.steps = 26;
    game.frameDelta = 1;
    game.updateEnemies();
    assertEquals(0, player.damage);
    game.updateEnemies();
    assertEquals(1, player.damage);
    assertEquals(5, walker.frame);
  }

  @Test
  public void shotInsideTheBoxKillsAndScoresEightTimesTheKind() {
    SpriteRecord shooter = only(0, GameScreen.KIND_SHOOTER);
    shooter.live = 1;
    shooter.screenX = 40;
    player.shotFlash = 1;
    // At shotX 20 the shot misses the shooter at screenX 40, while at 50 it is expected to hit and
    // score 16 points.
    player.shotX = 20;
    player.shotY = 40;
    game.updateEnemies();
    assertEquals(0, shooter.dying);
    player.shotX = 50;
    game.updateEnemies();
    assertEquals(1, shooter.dying);
    assertEquals(16, player.points);
    // Once its dying time passes the slot is freed and refilled further on.
    player.shotFlash = 0;
    // A frameDelta of 17 carries the dying enemy past its dying time in one update; slot 0 is then
    // expected to be respawned at 384.
    game.frameDelta = 17;
    game.updateEnemies();
    assertEquals(1, game.deadCount);
    assertEquals(0, game.enemies[0].dying);
    assertEquals(48 * 8, game.enemies[0].worldX);
  }

  @Test
  public void bigEnemyRisesAttacksThenSinksAway() {
    SpriteRecord boss = only(3, GameScreen.KIND_BOSS);
    boss.live = 1;
    game.frameDelta = 1;
    // 24 one-step updates are expected to raise the boss to screenY 40 while it is still in phase
    // 0.
    for (int step = 0; step < 24; step++) {
      game.updateEnemies();
    }
    assertEquals(40, boss.screenY);
    assertEquals(0, boss.phase);
    // It attacks for 128 steps, then leaves.
    for (int step = 0; step < 128; step++) {
      game.updateEnemies();
    }
    assertEquals(2, boss.phase);
  }

  // Leaves one enemy, of the given kind, in the given slot.
  SpriteRecord only(int slot, int kind) {
    for (int i = 0; i < GameScreen.SLOT_COUNT; i++) {
      game.enemies[i].inUse = 0;
    }
    player.scrollX = 0;
    // (slot + 7) & 7 is the slot before, wrapping slot 0 round to 7.
    game.enemies[(slot + 7) & 7].kind = 0;
    game.randomIndex = 0;
    game.frameDelta = 0;
    SpriteRecord enemy = game.enemies[slot];
    do {
      game.spawnEnemy(slot);
    } while (enemy.kind != kind);
    return enemy;
  }
}
