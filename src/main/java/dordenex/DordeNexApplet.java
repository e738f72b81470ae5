/*
 * Runs a typing game in which sharks carry words and the player types them to kill them. initGame
 * seeds the random generator and sets up resources, sounds and the title screen, and checkTimers
 * later calls createButtons once to build the bottom bar and copy the word and name tables from
 * resources. onChoice routes button and dialog ids: a new game goes through requestNewGame to
 * restartGame and beginPlay, advanceLevel carries scores and lives into a fresh SharkBoard while
 * the map screen shows, and showLevelIntro then puts that board in front. dialog, inputDialog and
 * dialogAction are shared state, so only one of each dialog is open and an id-20 confirm knows
 * what to do.
 */
package dordenex;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import sexy.gui.SexyApplet;

import unnamed.BitmapFont;
import unnamed.BottomBar;
import unnamed.Button;
import unnamed.Color2;
import unnamed.ExplorationScreen;
import unnamed.GameClock;
import unnamed.Graphics2;
import unnamed.HintOptionsPanel;
import unnamed.LevelManager;
import unnamed.LoadingScreen;
import unnamed.MersenneTwister;
import unnamed.MessageDialog;
import unnamed.Instructions;
import unnamed.Shark;
import unnamed.SharkBoard;
import unnamed.ThemeLoader;
import unnamed.TitleScreen;
import unnamed.WidgetListener;
import unnamed.DordeNexGame;
import unnamed.WaveLoader;
import unnamed.SoundPlayer;

public class DordeNexApplet extends SexyApplet implements WidgetListener
{
   public GameClock clock;
   public SharkBoard level;
   public ExplorationScreen mapScreen;
   /**
    * Maps an Integer word length to a Vector of word lists, each a Vector of Strings, as pickWords
    * reads it. createButtons sets it to resources.wavesByLevel and advanceLevel may swap in a
    * random waveLoader table.
    */
   public Hashtable lengthBuckets = new Hashtable();
   /**
    * setDifficulty replaces this with one of the resource configs, then resets and ticks it, and
    * each new SharkBoard is built from it.
    */
   public LevelManager levelManager = new LevelManager(this);
   /**
    * Flipped by button ids 1 and 3; playSound does nothing while it is false.
    */
   public boolean soundOn = true;
   public BottomBar bottomBar;
   public Button newGameButton,
      soundOnButton,
      soundOffButton,
      pauseButton,
      zapperButton;
   public DordeNexGame resources;
   public SoundPlayer soundPlayer;
   public BitmapFont smallFont,
      mediumFont,
      largeFont;
   public TitleScreen titleScreen;   
   public MersenneTwister random;
   /**
    * At most one MessageDialog is held here; showDialog and showPleaseWait dismiss any older one
    * before creating theirs.
    */
   public MessageDialog dialog;
   /**
    * The input-taking panel from showMessage; dismissDialogs removes it and gives focus back to
    * the level.
    */
   public HintOptionsPanel inputDialog;
   public ThemeLoader themeLoader = new ThemeLoader(this);
   public Instructions instructions = null;
   public long playStartTime;
   public Vector bombs = new Vector();
   /**
    * Cleared by dialog id 111, after which showMessage returns without showing anything.
    */
   public boolean dialogsEnabled = true;
   public Vector gemNameList = new Vector(),
      shipNameList = new Vector(),
      extraWords = new Vector();

   /**
    * Needs level, mapScreen and pauseButton to exist. Puts the board on screen, focused and behind
    * the other widgets, hides the map screen, and may show the ready prompt.
    */
   public void beginPlay()
   {
      levelStarted = false;

      level.setBounds(0, 0, appWidth, appHeight);
      level.disabled = false;
      level.visible = true;
      // The start index equals the chosen difficulty, matching the number of times setDifficulty
      // ticked levelManager; difficulty 2 starts at index 2.
      level.levelIndex = difficulty;

      widgetManager.addWidget(level);
      // Sending the board to the back keeps the bottom bar, its buttons and any dialog drawn above
      // it.
      widgetManager.sendToBack(level);
      widgetManager.setFocus(level);

      mapScreen.disabled = true;
      mapScreen.setVisible(false);

      playStartTime = System.currentTimeMillis();

      if (!skipReadyPrompt)
      {
         tutorialPending = true;
         showMessage("Get Ready!", "Kill the sharks by\ntyping the words on them.\n" +
            "Be careful, any second now\n a wave will appear.\n", "Play", 2);
         // Set after showMessage so that the "Play" answer (id 20) clears level.waitingForInput
         // and closes the dialog.
         dialogAction = 1;
      }

      pauseButton.setDisabled(false);
   }

   /**
    * levelStarted is passed inverted to onLevelEnd on every tick, and the pause button only acts
    * while it is false. introShown makes checkTimers call createButtons at most once and stops
    * layoutTitle from resizing the title.
    */
   public boolean levelStarted,
      tutorialPending,
      introShown = false,
      pendingSound = false;

   /**
    * These lists are replaced with empty Vectors together whenever a game is torn down in
    * onChoice.
    */
   public Vector activeSharks = new Vector(),
      lostSharks = new Vector(),
      killedSharks = new Vector(),
      treasureWords = new Vector(),
      pendingWords = new Vector(),
      wordQueue = new Vector();

   /**
    * dialogAction picks what an id-20 confirm does: 0 ends the game, 1 or 2 let the board carry
    * on.
    */
   public int speedFactor = 1,
      dialogAction;

   /**
    * The used-name and used-word tables keep picks from repeating until each table is cleared. The
    * two index tables map an Integer score to an Integer position in treasureWords.
    */
   public Hashtable usedGemNames = new Hashtable(),
      usedShipNames = new Hashtable(),
      usedTreasureWords = new Hashtable(),
      treasureMaxIndex = new Hashtable(),
      treasureMinIndex = new Hashtable();

   /**
    * Shows a MessageDialog that takes no typing. dismissDialogs runs first and unpauses the board
    * for the old dialog, and this method pauses it again, so each open dialog pairs one pause with
    * one unpause on removal.
    */
   public void showDialog(String header, String message, String label, int code)
   {
      dismissDialogs();
      dialog = new MessageDialog(widgetManager, this, header, message, label, code);
      dialog.setColors(buttonColors);
      dialog.setHighlightColors(highlightColors);
      dialog.lineSpacing = 8;
      // Left edge 80, top 32, width 275, and a height the dialog works out for its text at that
      // width.
      dialog.setBounds(80, 32, 275, dialog.getPanelHeight(275));
      widgetManager.addWidget(dialog);
      widgetManager.bringToFront(dialog);

      if (level != null)
         level.setPaused(true);
   }

   /**
    * The random generator and clock come first. The resource loader, with the optional resbase
    * path, is in place before super.initGame() runs, and the title screen and fonts are set up
    * after it.
    */
   public void initGame()
   {
      int seed1 = DordeNexGame.timeSeed(1);
      logDebug("seed1 (applet) + " + seed1);
      random = new MersenneTwister(seed1);

      clock = new GameClock();

      super.appName = "DordeNex";
      super.buildNumber = 59;
      super.buildDate = "Thu Nov 14 14:13:31 2002";
      System.out.println("Build #" + super.buildNumber + " (" + super.buildDate + ")");

      // The resbase applet parameter overrides the resource base path only when it is given; null
      // keeps the loader's default.
      String parameter = getParameter("resbase");
      resources = new DordeNexGame(this);

      if(parameter != null)
      {
         resources.basePath = parameter;
      }

      super.resourceLoader = resources;    

      soundPlayer = new SoundPlayer();

      super.initGame();

      titleScreen = new TitleScreen(widgetManager, "Word Shark");
      widgetManager.addWidget(titleScreen);
      // layoutTitle sizes the title to the full applet, since introShown is still false here.
      layoutTitle();

      smallFont = createFont("SansSerif", Font.BOLD, 10);
      mediumFont = createFont("SansSerif", Font.BOLD, 11);
      largeFont = createFont("SansSerif", Font.BOLD, 12);
   }

   /**
    * Can be called with neither dialog open. Each dialog it removes unpauses the board once, and
    * removing the input panel also returns keyboard focus to the board.
    */
   public void dismissDialogs()
   {
      if (dialog != null)
      {
         widgetManager.removeWidget(dialog);
         dialog = null;
         if (level != null)
            level.setPaused(false);
      }

      if (inputDialog != null)
      {
         widgetManager.removeWidget(inputDialog);
         inputDialog = null;

         if (level != null)
         {
            level.setPaused(false);
            widgetManager.setFocus(level);
         }
      }
   }

   /**
    * Synchronized like checkTimers. Game logic runs only while neither the base class nor
    * gameStopped has halted play and no instructions are shown, but super.updateGame runs on every
    * call.
    */
   public synchronized void updateGame()
   {
      if (!super.stopped && !gameStopped && instructions == null)
      {
         if (level != null && !mapScreen.visible)
         {
            // The depth is the level index plus one, so index 0 gives depth 1. It is skipped while
            // the map screen is visible.
            setDepth(level.levelIndex+1);
         }

         onLevelEnd(!levelStarted, false);
      }

      super.updateGame();
   }

   // Picks words whose first letters all differ and are not yet on the board
   public Vector pickWords(int minLength, int maxLength, int wanted)
   {
      boolean[] usedInitials = new boolean[26];
      int index = 0;
      int last;
      Vector selection = new Vector();
      Vector wordlist;

      // -1 or any length outside 3 to 7 falls back to the default bound, 3 for the minimum and 7
      // for the maximum.
      if (minLength == -1 || minLength < 3 || minLength > 7)
         minLength = 3;

      if (maxLength == -1 || maxLength > 7 || maxLength < 3)
         maxLength = 7;

      // Each outer pass adds at most one word, and passes repeat until at least `wanted` words are
      // held. One pass always runs, even when wanted is 0.
      while(index == 0)
      {
         // The length is minLength plus a random remainder modulo the span. When the span is zero
         // the divisor becomes 1, so min 4 and max 4 give length 4.
         wordlist = (Vector)lengthBuckets.get(new Integer(minLength+(random.nextInt() % (maxLength-minLength == 0 ? 1 : maxLength-minLength))));   

         // A random word list is chosen from that length's bucket.
         wordlist = (Vector)wordlist.elementAt(random.nextInt() % wordlist.size());

         // The scan starts at a random index and moves forward, wrapping to 0 at the end.
         last = random.nextInt() % wordlist.size();
         int count = last;
         int done = 0;

         while(done == 0)
         {
            String sel = (String)wordlist.elementAt(count);
            // The first letter must be an uppercase A to Z: subtracting 65 indexes the 26-slot
            // table, so 'C' uses slot 2. A word is rejected if the board's usedWordTable already
            // holds it or its initial has been taken in this call.
            if(level.usedWordTable.get(sel) == null && !usedInitials[sel.charAt(0)-65])
            {
               usedInitials[sel.charAt(0)-65] = true;
               selection.addElement(sel);

               done = 1;
            }
            else
            {
               ++count;

               if(count >= wordlist.size())
                  count = 0;

               // Getting back to the start index means a full cycle found nothing, and the pass
               // ends without adding a word.
               if(count == last)
                  done = 1;
            }               
         }

         if(selection.size() >= wanted)
            index = 1;
      }

      return selection;
   }

   /**
    * Tears the play view down to the loading screen. gameStopped stops updateGame's game logic,
    * the bottom-bar widgets are hidden, so createButtons must already have built them, and the
    * board is dropped.
    */
   public void resetLevelView()
   {
      gameStopped = true;

      if (instructions != null)
      {
         widgetManager.removeWidget(instructions);
         instructions = null;
      }

      bottomBar.visible = false;
      newGameButton.visible = false;
      soundOnButton.visible = false;
      soundOffButton.visible = false;
      pauseButton.visible = false;
      zapperButton.visible = false;

      if (level != null)
         widgetManager.removeWidget(level);
      level = null;

      System.gc();

      // A loading screen is created only if none exists, and it is sent behind every other widget.
      if (loadingScreen == null)
      {
         loadingScreen = new LoadingScreen(this);
         loadingScreen.setBounds(0, 0, super.appWidth, super.appHeight);
         widgetManager.addWidget(loadingScreen);
         widgetManager.sendToBack(loadingScreen);
      }
   }

   public Vector roundLog = new Vector();
   public Vector roundHistory = new Vector();
   public Vector roundExtras = new Vector();
   public boolean firstGame = true;
   /**
    * While true, beginPlay skips the "Get Ready!" dialog.
    */
   public boolean skipReadyPrompt = true;
   /**
    * Starts true. restartGame and showInstructions clear it, and resetLevelView and the
    * game-ending dialog path set it again.
    */
   public boolean gameStopped = true;
   public boolean levelTransition;
   public LoadingScreen loadingScreen;
   public WaveLoader waveLoader;
   /**
    * The value last passed to setDifficulty, used by beginPlay as the starting level index.
    */
   public int difficulty;
   public long sessionTime, sessionHits, sessionTypos;

   /**
    * Moves play to the next level. Score, lives and timing values are read from the old board
    * before it is replaced, the new board is filled from them, and the board stays hidden and
    * disabled while the map screen is up. showLevelIntro shows it afterwards.
    */
   public void advanceLevel()
   {
      int cur = level.score;
      int life = level.livesLeft;
      int idx = level.levelIndex;
      int current_returns = level.returnCount;
      int lifeProgress = level.extraLifePoints;
      long accumulated = level.pausedTotal;
      int typed = level.wordsTyped;
      long startTime = level.startTime;
      // These four bar values go to the map screen, not to the new board.
      int spacing = level.barSpacing;
      int animFrame = level.barAnimFrame;
      int margin = level.barMargin;
      int maxSteps = level.barMaxSteps;
      int score_t = level.scoreTotal;

      setDepth(idx+1);

      // With no loaded word tables, the current lengthBuckets stays in use.
      int numWordLists = waveLoader.waveTables.size();

      if(numWordLists > 0)
      {
         int list = random.nextInt() % numWordLists;

         // Level indexes start at 0, so idx+2 is the level number being started as the player sees
         // it.
         logDebug("Switching to dictionary: " + (String)waveLoader.loadedPaths.elementAt(list) + " on start of level " + (idx+2));
         lengthBuckets = (Hashtable)waveLoader.waveTables.elementAt(list);
      }

      widgetManager.removeWidget(level);
      level = new SharkBoard(this, levelManager);
      // levelManager is ticked once per level and its wave index restarts at 0 for the new board.
      levelManager.tickLevel();

      levelManager.waveIndex = 0;
      level.waveConfig = levelManager;

      level.visible = false;
      level.disabled = true;

      level.score = cur;
      level.livesLeft = life;
      level.levelIndex = idx+1;
      level.scoreTotal = score_t;
      level.returnCount = current_returns;
      level.pausedTotal = accumulated;
      level.wordsTyped = typed;
      level.startTime = startTime;

      // The pause button stays disabled while the map screen shows; showLevelIntro enables it
      // again.
      pauseButton.setDisabled(true);

      // From level 17 onward, the water image is taken from images[29] the first time it is
      // needed.
      if(resources.waterImage == null && (idx+2) > 16)
         resources.waterImage = resources.images[29];

      level.setBounds(0, 0, appWidth, appHeight);

      // Clearing these makes pickGemName, nextShipName and getGemIndex choose fresh values for the
      // coming level.
      currentGemName = "";
      gemIndex = 0;
      currentShipName = "";

      level.extraLifePoints = lifeProgress;
      // Enough progress carried over earns an extra life
      if(lifeProgress >= level.extraLifeThreshold)
      {
         level.extraLifePoints -= level.extraLifeThreshold;
         mapScreen.needToPlayFoundSound = true;
         ++level.livesLeft;
      }

      if (mapScreen == null)
      {
         mapScreen = new ExplorationScreen(this);
         mapScreen.setBounds(0, 0, appWidth, appHeight - 24);
         mapScreen.startLevel(1);

         widgetManager.addWidget(mapScreen);
         widgetManager.setFocus(mapScreen);
      }
      else
      {
         // The map reflections are built when first needed, once either one is missing.
         if(resources.mapShipReflection == null || resources.mapXReflection == null)
            resources.createReflections();

         mapScreen.score = level.score;
         mapScreen.startLevel(idx+2);
         mapScreen.setVisible(true);
         mapScreen.disabled = false;

         mapScreen.spacing = spacing;
         mapScreen.maxSteps = maxSteps;
         mapScreen.animFrame = animFrame;
         mapScreen.offset = margin;
         mapScreen.returnCount = current_returns;

         widgetManager.setFocus(mapScreen);
         widgetManager.markDirty(mapScreen);
      }

      bottomBar.requestRedraw();
   }

   // Width of the text in the bitmap font, with glyphs overlapping by 3 pixels
   public int textWidth(String text)
   {
      int sum = 0;
      // Characters outside 0 to 254 are skipped, since the width table is indexed by character
      // code.
      for(int i = 0; i < text.length(); ++i)
      {
         char rep = text.charAt(i);
         if(rep < 0 || rep >= 255)
            continue;

         // Each glyph advances its width minus 3, the same step drawText uses. Widths of 10 and 12
         // give 7 + 9 + 2 = 18 for two characters.
         sum += resources.charWidths[rep] - 3;
      }

      return sum + 2;
   }

   // Rank title for a score
   public String rankFor(int score)
   {
      // Below 1,885,000 there is one rank per 65,000 points: 130,000 / 65,000 = 2 picks
      // "Barnacle", and 1,884,999 reaches index 28. Above that, five widening bands use indices 29
      // to 33, and scores from 5,085,000 up get a fixed title.
      if(score < 1885000) 
         return rankNames[(score / 65000)];
      else if(score < 2085000)
         return rankNames[29];
      else if(score < 2285000)
         return rankNames[30];
      else if(score < 2685000)
         return rankNames[31];
      else if(score < 3485000)
         return rankNames[32];
      else if(score < 5085000)
         return rankNames[33];
      else
         return "Dordenex Master";
   }

   /**
    * 34 names, indexed 0 to 33, in the order rankFor and nextMilestone expect.
    */
   public String[] rankNames = {
      "Chum", "Flotsam", "Barnacle", "Sea Monkey", "Chicken of the Sea", "Lost at Sea", "Mud Sucker",
      "Dog Paddler", "Snorkeler", "Swimmer", "Pro Swimmer", "Diver", "Expert Diver", "SCUBA Diver",
      "Deep Sea Diver", "Salvage Diver", "Salvage Expert", "Salvage Master", "Frogman", "Shark Hunter",
      "Aqua Blaster", "Aqua Blaster X-Treme", "Dive Master", "Coral Commander", "Aqua Lung",
      "Scuba King", "Jacques Cousteau", "Master Mariner", "Ocean Emperor", "Sea Titan", "Nautilator", "Ultimate Nautilator", "Neptune, Sea God",
      "Lord Poseidon"
   };

   /**
    * Plays sound 7 for any menu id except 1.
    */
   public void onMenuSelected(int id)
   {
      if (id != 1)
      {
         playSound(7);
      }
   }

   /**
    * Sounds load once the title screen reports ready. The bottom bar and buttons are built once
    * the title is idle, if the intro is enabled, and only once, because createButtons sets
    * introShown.
    */
   public synchronized void checkTimers()
   {
      super.checkTimers();

      if (!resources.soundsLoaded && titleScreen.isReady())
      {
         resources.loadSounds();
      }

      if ((introShown == false) && resources.introEnabled && titleScreen.isIdle())
      {
         createButtons();
      }
   }

   /**
    * Does nothing while muted or when the index is at or beyond the loaded sound count.
    */
   public void playSound(int i)
   {
      if (!soundOn)    
         return;

      if(i >= resources.soundCount)
         return;

      soundPlayer.enqueue(resources.soundClips[i], 0);
   }

   /**
    * Values 0 to 4 pick easy, medium, hard, medium-crazy or crazy. Any other value keeps the
    * current levelManager but still resets it, ticks it and records the value.
    */
   public void setDifficulty(int difficultyLevel)
   {
      if(difficultyLevel == 0)
         levelManager = resources.easyConfig;
      if(difficultyLevel == 1) 
         levelManager = resources.mediumConfig;
      if(difficultyLevel == 2) 
         levelManager = resources.hardConfig;
      if(difficultyLevel == 3) 
         levelManager = resources.medCrazyConfig;
      if(difficultyLevel == 4)
         levelManager = resources.crazyConfig;

      difficulty = difficultyLevel;

      levelManager.reset();

      // The config is ticked once per difficulty step, so 3 resets medCrazyConfig and ticks it
      // three times to match a start at level index 3.
      for(int i = 0; i < difficultyLevel; ++i)
         levelManager.tickLevel();

      // Logged as 1-based, so difficulty 0 appears as 1.
      logDebug("Diff Level = " + (difficultyLevel+1));

      levelStartTime = System.currentTimeMillis();
   }

   /**
    * An empty string means no gem name has been chosen for the current level.
    */
   public String currentGemName = "";

   public String pickGemName()
   {
      // An empty currentGemName means a new name must be picked. Otherwise the same name is returned
      // until a caller clears it.
      if (currentGemName.equals("")) {
         // Redraws until the name is not in usedGemNames.
         while (usedGemNames.get(currentGemName = 
            (String)gemNameList.elementAt(random.nextInt() % gemNameList.size())) != null)
         {
            currentGemName = (String)gemNameList.elementAt(random.nextInt() % gemNameList.size());
         }

         usedGemNames.put(currentGemName, currentGemName);
      }

      // After the put, once every name has been used the used set is emptied, so later picks can
      // repeat names. The current name stays set.
      if (usedGemNames.size() == gemNameList.size())
      {
         usedGemNames = new Hashtable();
      }

      return currentGemName;
   }

   /**
    * 0 means not chosen yet; getGemIndex fills it and advanceLevel clears it.
    */
   public int gemIndex;

   public String getGemName()
   {
      // Subtracting 15 maps the gem image index onto the start of gemNames.
      return resources.gemNames[getGemIndex() - 15];
   }

   public String currentShipName = "";

   public String nextShipName()
   {        
      // Works like pickGemName, but over shipNameList, with its own used set and an
      // empty-string sentinel.
      if(currentShipName.equals(""))
      {
         while(usedShipNames.get(currentShipName =
           (String)shipNameList.elementAt(random.nextInt() % shipNameList.size())) != null)
         {
            currentShipName = (String)shipNameList.elementAt(random.nextInt() % shipNameList.size());
         }

         usedShipNames.put(currentShipName, currentShipName);
      }

      // Same reset as for gem names: a full used set is replaced by an empty one after the current
      // name is recorded.
      if(usedShipNames.size() == shipNameList.size())
         usedShipNames = new Hashtable();

      return currentShipName;
   }

   /**
    * Starts a new game: the bar and buttons come back, session counters reset, the old board and
    * its result screen are removed, and a new board is built from the current levelManager.
    */
   public void restartGame()
   {
      showGameUi();
      sessionTime = 0;
      sessionHits = 0;
      sessionTypos = 0;

      gameStopped = false;

      if(level != null)
      {
         widgetManager.removeWidget(level);

         if(level.resultScreen != null) 
            widgetManager.removeWidget(level.resultScreen);
      }

      level = new SharkBoard(this, levelManager);

      // The wave index restarts at 0 and the board reads its waves from levelManager.
      levelManager.waveIndex = 0;
      level.waveConfig = levelManager;

      // mapScreen is always rebuilt hidden, and beginPlay then adds the new level.
      if(mapScreen != null)
      {
         widgetManager.removeWidget(mapScreen);
         mapScreen = null;
      }

      if (mapScreen == null)
      {
         mapScreen = new ExplorationScreen(this);
         mapScreen.setBounds(0, 0, appWidth, appHeight - 24);
         widgetManager.addWidget(mapScreen);
         mapScreen.setVisible(false);
         mapScreen.disabled = true;

         beginPlay();
      }
      else
      {
         widgetManager.setFocus(mapScreen);
         widgetManager.sendToBack(mapScreen);
         mapScreen.setVisible(true);
         mapScreen.disabled = false;

         beginPlay();
      }

      bottomBar.requestRedraw();
   }

   /**
    * Runs once, from checkTimers, after the title screen has gone idle. It builds the bottom bar
    * and five buttons, all hidden until showGameUi, then copies the word, score and name tables
    * from resources and starts the first sprite set.
    */
   public void createButtons()
   {
      introShown = true;

      widgetManager.removeWidget(titleScreen);

      bottomBar = new BottomBar(this);
      // The bar is the bottom 27 pixels of the applet.
      bottomBar.setBounds(0, appHeight - 27, appWidth, 27);
      widgetManager.addWidget(bottomBar);

      // These ids must match the branches in onChoice: 0 new game, 1 sound on, 2 pause, 3 sound
      // off, 4 zapper.
      zapperButton = new Button(widgetManager, 4, this);
      zapperButton.setBounds(184, appHeight - 22, 29, 14);

      // Each pressed image is cut one pixel right and down from the normal one on the same sheet.
      zapperButton.normalImage = resources.createSprite(resources.images[12], 183, 4, 29, 14, null);
      zapperButton.pressedImage = resources.createSprite(resources.images[12], 184, 5, 29, 14, null);

      zapperButton.customCursor = true;
      widgetManager.addWidget(zapperButton);

      newGameButton = new Button(widgetManager, 0, this);
      newGameButton.setBounds(321, appHeight - 23, 106, 16);

      newGameButton.normalImage = resources.createSprite(resources.images[13], 320, 3, 106, 16, null);
      newGameButton.pressedImage = resources.createSprite(resources.images[13], 321, 4, 106, 16, null);
      newGameButton.customCursor = true;
 
      widgetManager.addWidget(newGameButton);

      soundOnButton = new Button(widgetManager, 1, this);
      soundOnButton.setBounds(68, appHeight - 23, 40, 16);

      soundOnButton.normalImage = resources.createSprite(resources.images[13], 67, 3, 40, 16, null);
      soundOnButton.pressedImage = resources.createSprite(resources.images[13], 68, 4, 40, 16, null);
      soundOnButton.customCursor = true;
      widgetManager.addWidget(soundOnButton);

      // The sound-off button sits over the sound-on button and starts hidden and disabled; ids 1
      // and 3 swap the two.
      soundOffButton = new Button(widgetManager, 3, this);
      soundOffButton.setBounds(73, appHeight - 19, 32, 12);

      soundOffButton.normalImage = resources.createSprite(resources.images[21], 0, 0, 32, 12, null);
      soundOffButton.pressedImage = resources.createSprite(resources.images[21], 1, 1, 32, 12, null);

      soundOffButton.customCursor = true;
      soundOffButton.setVisible(false);
      soundOffButton.disabled = true;
      widgetManager.addWidget(soundOffButton);

      pauseButton = new Button(widgetManager, 2, this);
      pauseButton.setBounds(13, appHeight - 23, 40, 16);
      pauseButton.normalImage = resources.createSprite(resources.images[13], 12, 3, 40, 16, null);
      pauseButton.pressedImage = resources.createSprite(resources.images[13], 13, 4, 40, 16, null);
      pauseButton.customCursor = true;
      widgetManager.addWidget(pauseButton);

      bottomBar.visible = false;
      newGameButton.visible = false;
      soundOnButton.visible = false;
      soundOffButton.visible = false;
      pauseButton.visible = false;
      zapperButton.visible = false;

      // Called only after the buttons exist, because resetLevelView hides them; it also shows the
      // loading screen.
      resetLevelView();
      lengthBuckets = resources.wavesByLevel;
      minWordScore = resources.firstWordScore;
      maxWordScore = resources.lastWordScore;
      treasureMaxIndex = resources.scoreEndIndex;
      treasureMinIndex = resources.scoreStartIndex;
      treasureWords = resources.dictionaryWords;
      themeLoader = resources.themeLoader;
      gemNameList = resources.gemNameList;
      shipNameList = resources.shipNameList;
      waveLoader = resources.loaderTask;

      // Sprites are released before set 0 is loaded.
      resources.releaseSprites();
      resources.loadSpriteSet(0, 0, true);     
   }

   // Score at which the next rank is reached
   public int nextMilestone(int score)
   {
      // Gives the upper bound of the current rank band in rankFor. 130,000 gives 195,000, 129,999
      // gives 130,000, and 2,100,000 gives 2,285,000. From 5,085,000 up it returns 10,170,000,
      // twice the last band's bound.
      if(score < 1885000)
         return 65000 * ((score / 65000) + 1);
      else if(score < 2085000)
         return 2085000;
      else if(score < 2285000)
         return 2285000;
      else if(score < 2685000)
         return 2685000;
      else if(score < 3485000)
         return 3485000;
      else if(score < 5085000)
         return 3485000 + 1600000;
      else
         return 10170000;
   }

   public int getGemIndex()
   {
      // Picked once per level: 15 plus a random remainder modulo 5. getGemName subtracts 15 again
      // to index gemNames.
      if (gemIndex == 0) 
      {
         int min = 15;
         gemIndex = min + random.nextInt() % (20-min);
      }

      return gemIndex;
   }

/**
  * Implements the <code>WidgetListener</code> method responsible for receiving UI activity
  * messages.  This method drives the functionality for all buttons and other widgets on reception
  * of messages containing their identifiers.
  * @param id The identifier of the originating widget.
  */
   public void onChoice(int id)
   {
      if (id == 0)
      {
         // State 3 is the board's finished state, which requestNewGame also refuses to act on. In
         // it the game is torn down straight to the loading view and no confirmation is asked.
         if (level != null && level.state == 3)
         {
            widgetManager.removeWidget(level.resultScreen);
            gameStopped = true;
            setDepth(level.levelIndex+1);
            onLevelEnd(false, false);

            activeSharks = new Vector();
            lostSharks = new Vector();
            killedSharks = new Vector();
            bombs = new Vector();
            roundLog = new Vector();
            roundHistory = new Vector();
            roundExtras = new Vector();
            extraWords = new Vector();

            levelStarted = false;

            if (mapScreen != null)
            {
               mapScreen.setVisible(false);
               mapScreen.disabled = true;
               widgetManager.removeWidget(mapScreen);
               mapScreen = null; 
            }

            levelManager.reset();
            resetLevelView();
            dismissDialogs();
         }
         else
         {
            // Otherwise the new game starts at once when there is no board, or after the confirm
            // dialog.
            requestNewGame();
         }
      }
      else if (id == 2)
      {
         if (level != null && !levelStarted)
         {
            // A pause depth of zero or less counts as not paused. This toggle only acts while
            // levelStarted is false.
            if (level.pauseDepth <= 0)
            {
               level.setPaused(true);
            }
            else
            {
               level.setPaused(false);
            }
         }
      }
      else if (id == 3)
      {
         // Sound-off button: flips soundOn back and returns the sound-on button to use.
         soundOn = !soundOn;
         soundOnButton.disabled = false;
         soundOffButton.setVisible(false);
         soundOffButton.disabled = true;
      }
      else if (id == 1)
      {
         // Sound-on button: flips soundOn and puts the sound-off button over it. The click sound
         // plays only if sound is now on.
         soundOn = !soundOn;

         if(soundOn)
            playSound(7);

         soundOnButton.disabled = true;
         soundOffButton.setVisible(true);
         soundOffButton.disabled = false;
      }
      else if (id == 4)
      {
         // The zapper button sends key code 13 to the level, as if Enter were pressed.
         if (level != null)
            level.onKeyDown(13, false, false);
      }
      else if(id == 20)
      {
         // Answers the confirm button of the last dialog shown, according to dialogAction.
         switch(dialogAction)
         {
            case 0:
            {
               // Ending the game: the same teardown as the new-game path for a finished board,
               // with onLevelEnd told the end was confirmed.
               gameStopped = true;
               if(!mapScreen.visible)
                  setDepth(level.levelIndex+1);

               onLevelEnd(false, true);

               activeSharks = new Vector();
               lostSharks = new Vector();
               killedSharks = new Vector();
               bombs = new Vector();
               roundLog = new Vector();
               roundHistory = new Vector();
               roundExtras = new Vector();
               extraWords = new Vector();

               levelStarted = false;

               dismissDialogs();

               if (mapScreen != null)
               {
                  mapScreen.setVisible(false);
                  mapScreen.disabled = true;

                  widgetManager.removeWidget(mapScreen);
                  mapScreen = null;
               }

               levelManager.reset();
               resetLevelView();
               dismissDialogs();

               // Returns early, so the dismissDialogs after the switch is not run again.
               return;
            }
            case 1:
            case 2:
            {
               // For actions 1 and 2 the board stops waiting for input, and the dialog is
               // dismissed below.
               level.waitingForInput = false;
            }
         }

         dismissDialogs();
      }
      else if(id == 21)
      {
         switch(dialogAction)
         {
            default:
               dismissDialogs();
         }
      }
      else if(id == 111)
      {
         // Closes the current message and turns off later showMessage dialogs.
         level.waitingForInput = false;
         dialogsEnabled = false;
         dismissDialogs();
      }
      else if (id == 334)
      {
         // Puts the board into state 12 directly.
         level.state = 12;
      }
   }

   public void refreshPanels()
   {
      titleScreen.refresh();
   }

   public void layoutTitle()
   {
      // After introShown the title screen has been removed, so its bounds are not touched.
      if (!introShown)
      {
         titleScreen.setBounds(0, 0, super.appWidth, super.appHeight);
      }
   }

   /**
    * Shows a focused, pausing panel that takes typing. level.waitingForInput stays true until id
    * 20 with action 1 or 2, or id 111, clears it.
    */
   public void showMessage(String header, String message, String label, int code)
   {
      if(!dialogsEnabled)
         return;

      dismissDialogs();

      if(level != null)
         level.waitingForInput = true;

      inputDialog = new HintOptionsPanel(widgetManager, this, header, message, label, code);
      inputDialog.setColors(buttonColors);
      inputDialog.setHighlightColors(highlightColors);
      inputDialog.lineSpacing = 8;
      // Space, carriage return and newline are registered as the panel's separators.
      inputDialog.separators.addElement(new Character(' '));
      inputDialog.separators.addElement(new Character('\r'));
      inputDialog.separators.addElement(new Character('\n'));
      inputDialog.setBounds(80, 32, 275, inputDialog.getPanelHeight(275));

      widgetManager.addWidget(inputDialog);
      widgetManager.bringToFront(inputDialog);
      widgetManager.setFocus(inputDialog);

      if (level != null)
         level.setPaused(true);
   }

   // Draws the text glyph by glyph from the bitmap font, tinted with the given alpha
   public void drawText(Graphics2 g, String s, int x, int y, int trans)
   {
      // total_w is the pen position relative to x; y is the baseline, since glyph tops sit
      // maxAscent above it.
      int total_w = 0;
      int char_w;
      int char_o;

      for(int i = 0; i < s.length(); ++i) 
      {
         char ch = s.charAt(i);
         if (ch < 0 || ch >= 255) 
            continue;
         
         char_o = resources.charOffsets[ch];
         char_w = resources.charWidths[ch];

         // A copy of g is made for each glyph, so its clip and colour never build up on the
         // caller's Graphics2.
         Graphics2 g_2 = g.copy();
         g_2.clipRect(x + total_w, y-resources.maxAscent, char_w, resources.maxHeight);

         g_2.colorEnabled = true;
         g_2.color = new Color2(255, 255, 255, trans);
         // The whole font texture is drawn shifted left by the glyph's offset, and the clip lets
         // only that glyph's cell show. The colour is white with alpha trans.
         g_2.drawImage(resources.fontTexture, x + total_w-char_o, y-resources.maxAscent);
         g_2.colorEnabled = false;

         // Advances by the glyph width minus 3, the same rule textWidth uses.
         total_w += char_w-3;
      }
   }

   public void onReleased(int id)
   {
   }

   public void setDepth(int depth)
   {
   }

   public void onShown(int id)
   {
   }

   public void onHidden(int id)
   {
   }

   public void onLevelEnd(boolean notStarted, boolean confirmed)
   {

   }

   /**
    * Returns a random treasure word whose score index range covers minScore to maxScore. A word is
    * avoided while it is in usedTreasureWords, and it is recorded there before it is returned.
    */
   public String getTreasureWord(int minScore, int maxScore)
   {
      int minbound = 0, maxbound = 0;
      String word = null;
      // line records the last step reached, so the catch block can log where a failure happened.
      int line = 351;

      try
      {
         // -1 or a value outside minWordScore..maxWordScore is clamped into that range. A
         // maximum below minWordScore becomes minWordScore + 2.
         if(minScore==-1 || minScore < minWordScore)
            minScore = minWordScore;

         if (maxScore == -1 || maxScore > maxWordScore)
            maxScore=maxWordScore;

         if (maxScore < minWordScore)
            maxScore = minWordScore+2;

         if(minScore > maxWordScore)
            minScore=maxWordScore;

         line = 364;
         // minScore and maxScore must be keys in the index tables. A missing key ends in the catch
         // block.
         minbound = ((Integer)treasureMinIndex.get(new Integer(minScore))).intValue();
         
         line = 366;
         maxbound = ((Integer)treasureMaxIndex.get(new Integer(maxScore))).intValue();

         line = 368;
         // Picks from minbound plus a remainder modulo the span. With bounds 40 and 44 the offsets
         // run 0 to 3, and equal bounds always give minbound.
         word = (String)treasureWords.elementAt(minbound+(random.nextInt() % 
            (maxbound-minbound == 0 ? 1 : maxbound-minbound)));

         int count = 0;
         line = 371;
         while(usedTreasureWords.get(word) != null)
         {
            line = 374;
            word = (String)treasureWords.elementAt(
               minbound+(random.nextInt() % (maxbound-minbound == 0 ? 1 : maxbound-minbound)));

            line = 376;
            // After as many redraws as the span holds, the used set is emptied. The loop test then
            // passes and the last drawn word is taken.
            if(++count >= (maxbound-minbound == 0 ? 1 : maxbound-minbound))
            {
               line = 379;
               logDebug("count = " + count + ", maxbound = " + maxbound + ", minbound = " + minbound + ", word = " + word + ", hash size = " + usedTreasureWords.size());
               usedTreasureWords = new Hashtable();
            }
         }

         line = 385;
         usedTreasureWords.put(word, word);
      }
      catch(Exception e)
      {
         logDebug("minbound = " + minbound + ", maxbound = " + maxbound);
         logDebug("mUsedTreasureWords.size = " + usedTreasureWords.size() + ", mTreasureWords.size = " + treasureWords.size());
         logDebug("line = " + line);
         logError("in GetTreasureWord: line = " + line, e.toString());
      }

      return word;
   }

   /**
    * Shows a pausing message dialog with an empty button label and code 0, replacing any open
    * dialog.
    */
   public void showPleaseWait(boolean waitForMap)
   {
      dismissDialogs();

      dialog = new MessageDialog(widgetManager, this, "PLEASE WAIT", "Required images are being\nstreamed. If this takes\n" +
         "more than a minute, please\nrestart your browser.\n", "", 0);
      dialog.setColors(buttonColors);
      dialog.setHighlightColors(highlightColors);
      dialog.lineSpacing = 8;
      dialog.setBounds(80, 32, 275, dialog.getPanelHeight(275));

      widgetManager.addWidget(dialog);
      widgetManager.bringToFront(dialog);
      
      if (level != null)
      {
         level.setPaused(true);

         // waitForMap also sets mapPending on the paused level.
         if(waitForMap)
            level.mapPending = true;
      }
   }

   /**
    * Shows the instructions over the applet with the bottom bar hidden. gameStopped is cleared,
    * but updateGame's game logic still waits until instructions is null again; resetLevelView
    * removes them.
    */
   public void showInstructions()
   {
      showGameUi();
      gameStopped = false;
      bottomBar.setVisible(false);

      instructions = new Instructions(this);
      instructions.setBounds(0, 0, super.appWidth, super.appHeight);
      widgetManager.addWidget(instructions);
   }

   public void showGameUi()
   {
      // The loading screen is removed if one is showing.
      if (loadingScreen != null)
      {
         widgetManager.removeWidget(loadingScreen);
         loadingScreen = null;
      }

      bottomBar.visible = true;
      widgetManager.markDirty(bottomBar);
      newGameButton.setVisible(true);
      soundOnButton.visible = true;
      zapperButton.visible = true;
      widgetManager.markDirty(zapperButton);

      // The sound-off button shows only while muted, so the bar reflects the current sound
      // setting.
      if (soundOn)
         soundOffButton.visible = false;
      else
         soundOffButton.visible = true;

      pauseButton.visible = true;
   }

   /**
    * Shows the board that advanceLevel built, behind the other widgets and focused, and repaints
    * everything. It needs level and mapScreen to exist.
    */
   public void showLevelIntro()
   {
      System.gc();

      widgetManager.addWidget(level);
      widgetManager.sendToBack(level);
      widgetManager.setFocus(level);
      widgetManager.markAllDirty();

      pauseButton.setDisabled(false);

      // Levels 1 to 5, 7 to 11, 13, 15 and 16 open with a warning. Each sets dialogAction to 1 so
      // its confirm lets the board go on.
      if (level.levelIndex == 1)
      {
         showMessage("Warning!", "Piranhas have been spotted\nin these waters! Kill them\nby typing the letter on\ntheir side.\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 2)
      {
         showMessage("Warning!", "Watch out for angry piranhas!\nIf you mistype a piranha\nletter, one of these nasty\ncreatures will appear!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 3)
      {
         showMessage("Warning!", "We've spotted some\nblack sharks! These guys\nare stronger, so it will\ntake 2 words to kill them!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 4)
      {
         showMessage("Warning!", "Deadly white piranhas\nare in these waters.\nBe on your guard, they are\nharder than regular ones!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 5)
      {
         showMessage("Warning!", "Ghost sharks and piranhas\nstalk these waters! These\ncreatures are tricky and\nwill hide from you.\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 7)
      {
         showMessage("Warning!", "Watch out for the evil\nred sharks! Stronger than\nblack sharks, it will\ntake 3 words to kill them!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 8)
      {
         showMessage("Warning!", "Deadly white ghost piranhas\nhave been discovered lurking\nin these waters.\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 9)
      {
         showMessage("Warning!", "You've entered polluted waters!\nThe sharks have started to mutate.\nWatch out for purple sharks, the\nletters are backwards on them!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 10)
      {
         showMessage("Warning!", "More pollution! Green, toxic\nsharks have been seen, with letters\nthat mutate at random!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 11)
      {
         showMessage("Warning!", "Watch out for the super toxic\nsharks! With not just letters, but\nsymbols that mutate, these animals\npack a ferocious bite!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 13)
      {
         showMessage("Warning!", "Can it get any worse? The spirits of\nthe dead black sharks have come\nback! Beware of these ghostly\nfish, lest you wind\nup like one of them!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 15)
      {
         showMessage("Warning!", "Your worst nightmare has come true.\nThe ghosts of the dead red sharks\nhave come back for vengeance!\nTurn back now while\nyou still have the chance!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }
      else if (level.levelIndex == 16)
      {
         showMessage("Warning!", "You've entered the\nBermuda Triangle! These\nwaters are very dangerous,\nso be prepared!\n",
            "Click here to continue", 2);
         dialogAction = 1;
      }

      // The level is made visible and the mapScreen hidden whether or not a warning was shown.
      level.visible = true;
      level.disabled = false;
      mapScreen.setVisible(false);
      mapScreen.disabled = true;
   }

   /**
    * With no board, a game starts at once. A finished board (state 3) is left alone here.
    * Otherwise a confirm dialog opens with dialogAction 0, so its confirm goes through the
    * game-ending branch of onChoice.
    */
   public void requestNewGame()
   {
      if (level == null)
      {
         restartGame();
         return;
      }

      if (level.state != 3)
      {
         showDialog("New Game?", "Are you sure you want to\nstart a new game?", null, 1);
         dialogAction = 0;
      }
   }

   // A random letter that no living shark's word starts with, or null if none is left
   public String findMissingLetter()
   {
      // Requires uppercase initials, since letters are compared with the characters 'A' to 'Z'
      // built from 65 onward.
      Shark shark;
      String letters = "";
      String missing = "";

      for(int i = 0; i < level.enemies.size(); ++i)
      {
         shark = (Shark)level.enemies.elementAt(i);

         // Only sharks in state 0 whose kind is not 1 count. Sharks with "A" and "B" leave "C" to
         // "Z", 24 letters to choose from.
         if(shark.state == 0 && shark.kind != 1)
            letters += "" + shark.word.charAt(0);
      }

      for(int i = 0; i < 26; ++i)
      {
         if(letters.indexOf("" + (char)(i+65)) == -1)
            missing += "" + (char)(i+65);
      }

      if(missing.equals(""))
         return null;
      else
         return "" + missing.charAt(random.nextInt() % missing.length());
   }

   /**
    * Score bounds set from resources in createButtons; getTreasureWord clamps its request into
    * them.
    */
   public int maxWordScore;
   public int minWordScore;

   /**
    * Colour rows passed to each dialog's setColors; the last row carries a fourth value, 128.
    */
   public static final int[][] buttonColors = {
      { 63, 153, 237 },
      { 255, 255, 255 },
      { 28, 246, 254 },
      { 255, 255, 255 },
      { 4, 28, 118 },
      { 0, 0, 0, 128 }
   };

   public static final int[][] highlightColors = {
      { 63, 153, 237 },
      { 5, 40, 153 },
      { 5, 45, 175 },
      { 6, 67, 240 },
      { 255, 255, 255 },
      { 255, 255, 255 },
      { 255, 255, 255 }
   };

   /**
    * Set when setDifficulty runs.
    */
   public long levelStartTime;
}
