/*
 * Starts the game by building one shared PlayerData and one HighScores, creating every screen and
 * handing each the shared objects under the keys its code looks up. It then sets where each screen
 * goes next and shows the karma screen first. The language file must load before the game-over
 * message is taken from its strings. The two MenuScreen objects share one image and layout setup:
 * optionsMenu uses the multi layout with sound, vibration, scores and upload, while menuScreen
 * uses the single layout that leads into play, help, options and loading.
 */
import engine.core.GameMidlet;

public class cybores extends GameMidlet {
  PlayerData playerData;
  HighScores highScores;
  MenuScreen menuScreen, optionsMenu;
  TextScreen introScreen, deathScreen, helpScreen,
      helpDetailScreen, scoreScreen, loadingScreen,
      gameOverScreen, karmaScreen, victoryScreen;
  GameScreen gameScreen;

  public cybores() {
    m_AppName = "Cybores";
  }

  public void startGame() {
    setDelay(-1L);
    playerData = new PlayerData();
    playerData.load("language.dat");
    playerData.imageSheet = null;
    // These defaults apply on every start; vibrateLevel 1 is the on state that the options menu
    // toggles.
    playerData.vibrateLevel = 1;
    // soundLevel 1 turns on sound effects and lets the menus play music.
    playerData.soundLevel = 1;
    playerData.startLevel = 3;
    playerData.stage = 0;
    playerData.points = 0;
    playerData.soundOn = 0;
    playerData.score = 0;
    highScores = new HighScores();
    highScores.configure(5, 5000, 1000);
    highScores.load("cybores");
    karmaScreen = new TextScreen();
    victoryScreen = new TextScreen();
    gameScreen = new GameScreen();
    menuScreen = new MenuScreen();
    optionsMenu = new MenuScreen();
    scoreScreen = new TextScreen();
    introScreen = new TextScreen();
    deathScreen = new TextScreen();
    helpScreen = new TextScreen();
    helpDetailScreen = new TextScreen();
    gameOverScreen = new TextScreen();
    loadingScreen = new TextScreen();
    //karma
    karmaScreen.init();
    // Every screen gets the same PlayerData instance, so option and score changes made on one
    // screen are seen by all of them.
    karmaScreen.putResource("playerdata", playerData);
    karmaScreen.bg = "karma.mbp";
    karmaScreen.screenType = 7;
    // The karma screen is shown first and leads to the main menu.
    karmaScreen.setNextScreen(menuScreen);
    //victory
    victoryScreen.init();
    victoryScreen.putResource("playerdata", playerData);
    victoryScreen.bg = "victory.mbp";
    victoryScreen.screenType = 7;
    victoryScreen.setNextScreen(gameOverScreen);

    gameScreen.init();
    gameScreen.putResource("playerdata", playerData);
    gameScreen.putResource("highscores", highScores);
    // Pausing opens the main menu; death goes to deathScreen.
    gameScreen.levelScreen = introScreen;
    gameScreen.victoryScreen = victoryScreen;
    gameScreen.deathScreen = deathScreen;
    gameScreen.pauseScreen = menuScreen;
    gameScreen.setNextScreen(deathScreen);

    introScreen.init();
    introScreen.putResource("playerdata", playerData);
    introScreen.bg = "textbg.mbp";
    introScreen.screenType = 1;
    introScreen.textType = 2;
    introScreen.setNextScreen(gameScreen);

    helpScreen.init();
    helpScreen.putResource("playerdata", playerData);
    helpScreen.bg = "helpbg.mbp";
    helpScreen.screenType = 4;
    helpScreen.textOffset = 0;
    helpScreen.textTop = 32;
    helpScreen.lineCount = 4;
    helpScreen.setNextScreen(menuScreen);

    helpDetailScreen.init();
    helpDetailScreen.putResource("playerdata", playerData);
    helpDetailScreen.bg = "helpbg.mbp";
    helpDetailScreen.screenType = 4;
    helpDetailScreen.textOffset = 0;
    helpDetailScreen.textTop = 32;
    helpDetailScreen.lineCount = 4;
    // A new game runs menu, helpDetailScreen, introScreen and then gameScreen, because
    // menuScreen.gameScreen points here.
    helpDetailScreen.setNextScreen(introScreen);

    deathScreen.init();
    deathScreen.putResource("playerdata", playerData);
    deathScreen.putResource("highscores", highScores);
    deathScreen.exitScreen = gameOverScreen;
    deathScreen.menuScreen = menuScreen;
    deathScreen.bg = "textbg.mbp";
    deathScreen.screenType = 3;
    deathScreen.setNextScreen(menuScreen);

    loadingScreen.init();
    loadingScreen.putResource("playerdata", playerData);
    loadingScreen.bg = "textbg.mbp";
    loadingScreen.screenType = 5;
    loadingScreen.setNextScreen(menuScreen);

    scoreScreen.init();
    scoreScreen.putResource("playerdata", playerData);
    scoreScreen.putResource("highscores", highScores);
    scoreScreen.bg = "textbg.mbp";
    scoreScreen.scoreTableName = "cybores";
    scoreScreen.screenType = 2;
    // After the scores, the player lands in the options menu, which is also where its scores item
    // is chosen.
    scoreScreen.setNextScreen(optionsMenu);

    gameOverScreen.init();
    gameOverScreen.putResource("playerdata", playerData);
    gameOverScreen.putResource("highscores", highScores);
    gameOverScreen.screenType = 6;
    gameOverScreen.textOffset = 0;
    gameOverScreen.bg = "textbg.mbp";
    // language.dat needs at least eight strings, and loading it above must run first.
    gameOverScreen.message = playerData.strings[7];
    gameOverScreen.messageRow = 5;
    gameOverScreen.setNextScreen(scoreScreen);

    optionsMenu.init();
    optionsMenu.putResource("playerdata", playerData);
    optionsMenu.putResource("highscores", highScores);
    optionsMenu.setNextScreen(null);
    optionsMenu.backgroundImage = "cybmenu.mbp";
    optionsMenu.singleImage = "cybmenu1.mbp";
    optionsMenu.multiImage = "cybmenu2.mbp";
    // Multi mode items are 0 sound, 1 vibration, 2 scores, 3 upload and 4 back to menuScreen.
    optionsMenu.isMultiMenu = 1;
    optionsMenu.itemCount = 5;
    optionsMenu.itemOffsetX = 8;
    optionsMenu.itemOffsetY = 32;
    optionsMenu.itemSpacing = 5;
    optionsMenu.iconOffsetX = -8;
    optionsMenu.iconOffsetY = 0;
    // Multi-mode key handling reads only scoresScreen and backScreen, so these links matter only
    // if the mode changes.
    optionsMenu.gameScreen = helpDetailScreen;
    optionsMenu.helpScreen = helpScreen;
    optionsMenu.optionsScreen = optionsMenu;
    optionsMenu.loadingScreen = loadingScreen;
    optionsMenu.scoresScreen = scoreScreen;
    optionsMenu.backScreen = menuScreen;

    menuScreen.init();
    menuScreen.putResource("playerdata", playerData);
    menuScreen.putResource("highscores", highScores);
    menuScreen.setNextScreen(null);
    menuScreen.backgroundImage = "cybmenu.mbp";
    menuScreen.singleImage = "cybmenu1.mbp";
    menuScreen.multiImage = "cybmenu2.mbp";
    // Single mode items are 0 new game, 1 help, 2 options, 3 loading and 4 a switch to null.
    menuScreen.isMultiMenu = 0;
    menuScreen.itemCount = 5;
    menuScreen.itemOffsetX = 8;
    menuScreen.itemOffsetY = 32;
    menuScreen.itemSpacing = 5;
    menuScreen.iconOffsetX = -8;
    menuScreen.iconOffsetY = 0;
    menuScreen.gameScreen = helpDetailScreen;
    menuScreen.helpScreen = helpScreen;
    menuScreen.optionsScreen = optionsMenu;
    menuScreen.loadingScreen = loadingScreen;
    menuScreen.scoresScreen = scoreScreen;
    // The back key on the main menu switches to the main menu itself.
    menuScreen.backScreen = menuScreen;

    showScreen(karmaScreen);
  }
}
