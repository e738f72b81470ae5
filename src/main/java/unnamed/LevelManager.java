/*
 * Loads a line-based tag configuration of levels, waves and enemies, then answers questions about
 * whichever wave is current. loadConfig fills levels in file order and appends deep copies of
 * every level from index 11 on to activeLevels; reset rebuilds those copies so changes made during
 * play are discarded. While waveLevelIndex is below levels.size() the getters read
 * levels[waveLevelIndex]; past that they read activeLevels[levelIndex], which tickLevel and
 * nextWave pick with the shared MersenneTwister. loadConfig must run before reset, tickLevel or
 * any getter, since each of them indexes into the parsed lists.
 */
package unnamed;

import java.util.Vector;
import java.util.zip.ZipInputStream;

import sexy.gui.SexyApplet;

public class LevelManager {
	/**
	 * Levels in the order their Level blocks close in the config, indexed directly by
	 * waveLevelIndex while it is in range.
	 */
	public Vector levels = new Vector();
	/**
	 * Deep copies of levels from index 11 on, so tickLevel can raise their speeds without touching
	 * levels; reset replaces this list and loadConfig appends to it.
	 */
	public Vector activeLevels = new Vector();
	/**
	 * Index into activeLevels, chosen at random; the getters read it only once waveLevelIndex has
	 * reached levels.size().
	 */
	public int levelIndex;
	/**
	 * Shared by tickLevel and nextWave for every random level and wave pick.
	 */
	public MersenneTwister rng;
	public SexyApplet applet;
	/**
	 * Number of levels advanced since reset; selects levels[waveLevelIndex] while below
	 * levels.size() and drives the speed ramp in tickLevel from 17 on.
	 */
	private int waveLevelIndex;
	/**
	 * Index of the current wave inside whichever level is current; getWaveNumber reports it
	 * 1-based.
	 */
	public int waveIndex;
	public int treasureScore;
	/**
	 * Upper bound for treasureScore, reloaded from the current level's maxEndDiff by reset and
	 * tickLevel.
	 */
	public int maxTreasureScore;
	public void raiseTreasureScore() {
		// treasureScore counts up by one per call and stops at maxTreasureScore. reset and tickLevel
		// restart it at the current level's minEndDiff.
		treasureScore++;
		// Example: with minEndDiff 2 and maxEndDiff 4, three calls give 3, 4, 4.
		if(treasureScore > maxTreasureScore)
			treasureScore = maxTreasureScore;
	}
	/**
	 * Reads the current wave from levels[waveLevelIndex] while waveLevelIndex < levels.size() and
	 * from activeLevels[levelIndex] afterwards, the same rule every getter here uses; both
	 * branches need waveIndex to be valid for the chosen level.
	 */
	public int getEnemyCount() {
		if(waveLevelIndex < levels.size())
			return ((Wave)((Level)levels.elementAt(waveLevelIndex)).waves.elementAt(waveIndex)).enemies.size();
		return ((Wave)((Level)activeLevels.elementAt(levelIndex)).waves.elementAt(waveIndex)).enemies.size();
	}
	/**
	 * Column bounds come from the wave, which loadConfig seeds from the level's minCol and maxCol
	 * unless the Wave block sets its own.
	 */
	public int getMinColumn() {
		if(waveLevelIndex < levels.size())
			return ((Wave)((Level)levels.elementAt(waveLevelIndex)).waves.elementAt(waveIndex)).minCol;
		return ((Wave)((Level)activeLevels.elementAt(levelIndex)).waves.elementAt(waveIndex)).minCol;
	}
	/**
	 * Advances one level and reloads the treasure range from it. Below 16 the next level in levels
	 * is used with waveIndex unchanged; at exactly 16 a random activeLevels level and wave are
	 * also chosen; from 17 on each call picks again and ramps speeds.
	 */
	public void tickLevel() {
		waveLevelIndex++;
		// From 17 on each call adds (waveLevelIndex - 16) * 0.1 to every speed in activeLevels, so
		// the ramp grows: at 17 a speed of 1.0 becomes 1.1, at 18 it gains 0.2 more and reaches
		// 1.3.
		if(waveLevelIndex >= 9 + 8) {
			// The random pick happens before the speed change; an empty activeLevels makes this
			// modulo throw ArithmeticException.
			levelIndex = rng.nextInt() % activeLevels.size();
			waveIndex = rng.nextInt() % ((Level)activeLevels.elementAt(levelIndex)).waves.size();
			for(int i = 0; i < activeLevels.size(); ++i) {
				Level level = (Level)activeLevels.elementAt(i);
				// Level settings and each enemy are raised alike, because enemies hold their own
				// speed copies taken at load time and would not follow a change to the settings
				// alone.
				level.settings.minSpeed += (waveLevelIndex - (9 + 7)) * 0.1;
				level.settings.maxSpeed += (waveLevelIndex - (9 + 7)) * 0.1;
				for(int i2 = 0; i2 < level.waves.size(); ++i2) {
					Wave wave = (Wave)level.waves.elementAt(i2);
					for(int i3 = 0; i3 < wave.enemies.size(); ++i3) {
						Enemy enemy = (Enemy)wave.enemies.elementAt(i3);
						enemy.minSpeed += (waveLevelIndex - (9 + 7)) * 0.1;
						enemy.maxSpeed += (waveLevelIndex - (9 + 7)) * 0.1;
					}
				}
			}
		} else {
			// At exactly 16 a random level and wave are chosen with no speed change; the getters
			// use them only once waveLevelIndex is at least levels.size().
			if(waveLevelIndex == 9 + 7) {
				levelIndex = rng.nextInt() % activeLevels.size();
				waveIndex = rng.nextInt() % ((Level)activeLevels.elementAt(levelIndex)).waves.size();
			}
		}
		// Read after the random pick, so the treasure range comes from the level that is now
		// current.
		treasureScore = getLevelSettings().minEndDiff;
		maxTreasureScore = getLevelSettings().maxEndDiff;
	}
	/**
	 * Only seeds the generator; levels stays empty until loadConfig runs.
	 */
	public LevelManager(SexyApplet _applet) {
		applet = _applet;

		// initialise the random number generator
		int rngSeed = DordeNexGame.timeSeed(4);
		applet.logDebug("seed4 (config) = " + rngSeed);
		rng = new MersenneTwister(rngSeed);
	}
	/**
	 * Upper column bound of the current wave, chosen by the same levels or activeLevels rule as
	 * getMinColumn.
	 */
	public int getMaxColumn() {
		if(waveLevelIndex < levels.size())
			return ((Wave)((Level)levels.elementAt(waveLevelIndex)).waves.elementAt(waveIndex)).maxCol;
		return ((Wave)((Level)activeLevels.elementAt(levelIndex)).waves.elementAt(waveIndex)).maxCol;
	}
	/**
	 * Returns to the first level and wave and rebuilds activeLevels from levels, which discards
	 * the speed increases tickLevel made to the old copies; levelIndex is left as it was.
	 */
	public void reset() {
		waveLevelIndex = 0;
		waveIndex = 0;
		// Read before activeLevels is replaced: with levels non-empty it comes from levels[0],
		// with none it reads the old activeLevels.
		treasureScore = getLevelSettings().minEndDiff;
		maxTreasureScore = getLevelSettings().maxEndDiff;
		activeLevels = new Vector();
		// copy every level from index 11 on into the pool used once the level list is exhausted
		for(int i = 11; i < levels.size(); ++i) {
			// Each Level, Wave and Enemy is a new object with its fields copied one by one, so
			// changing a copy leaves the entry in levels untouched.
			Level level = new Level();
			level.settings = new LevelSettings();
			level.waves = new Vector();
			Level oldLevel = (Level)levels.elementAt(i);
			level.settings.diverSpeed = oldLevel.settings.diverSpeed;
			level.settings.knockBack = oldLevel.settings.knockBack;
			level.settings.letterDelay = oldLevel.settings.letterDelay;
			level.settings.maxCol = oldLevel.settings.maxCol;
			level.settings.minCol = oldLevel.settings.minCol;
			level.settings.maxDiff = oldLevel.settings.maxDiff;
			level.settings.maxEndDiff = oldLevel.settings.maxEndDiff;
			level.settings.maxSpeed = oldLevel.settings.maxSpeed;
			level.settings.numForPenalty = oldLevel.settings.numForPenalty;
			level.settings.minDiff = oldLevel.settings.minDiff;
			level.settings.minEndDiff = oldLevel.settings.minEndDiff;
			level.settings.minSpeed = oldLevel.settings.minSpeed;
			level.settings.treasureSecs = oldLevel.settings.treasureSecs;
			level.settings.timeDelay = oldLevel.settings.timeDelay;
			level.settings.mapDelay = oldLevel.settings.mapDelay;
			level.settings.penaltySpeed = oldLevel.settings.penaltySpeed;
			level.settings.penaltySpeedIncrease = oldLevel.settings.penaltySpeedIncrease;
			for(int j = 0; j < oldLevel.waves.size(); ++j) {
				Wave wave = new Wave();
				wave.enemies = new Vector();
				Wave oldWave = (Wave)oldLevel.waves.elementAt(j);
				wave.knockBack = oldWave.knockBack;
				wave.letterDelay = oldWave.letterDelay;
				wave.maxCol = oldWave.maxCol;
				wave.minCol = oldWave.minCol;
				wave.timeDelay = oldWave.timeDelay;
				wave.type = oldWave.type;
				for(int k = 0; k < oldWave.enemies.size(); ++k) {
					Enemy enemy = new Enemy();
					Enemy oldEnemy = (Enemy)oldWave.enemies.elementAt(k);
					enemy.knockBack = oldEnemy.knockBack;
					enemy.letterDelay = oldEnemy.letterDelay;
					enemy.maxNumber = oldEnemy.maxNumber;
					enemy.minNumber = oldEnemy.minNumber;
					enemy.maxDiff = oldEnemy.maxDiff;
					enemy.minDiff = oldEnemy.minDiff;
					enemy.maxSpeed = oldEnemy.maxSpeed;
					enemy.minSpeed = oldEnemy.minSpeed;
					enemy.themeMax = oldEnemy.themeMax;
					enemy.theme = oldEnemy.theme;
					enemy.themeRandom = oldEnemy.themeRandom;
					enemy.type = oldEnemy.type;
					wave.enemies.addElement(enemy);
				}
				level.waves.addElement(wave);
			}
			activeLevels.addElement(level);
		}
	}
	/**
	 * Inside a level from levels, waves cycle in order and wrap: with three waves waveIndex goes
	 * 0, 1, 2, 0. Past those levels each call picks a new random level and wave from activeLevels,
	 * so consecutive waves can come from different levels.
	 */
	public void nextWave() {
		applet.logDebug("IncCurrentWave called");
		if(waveLevelIndex < levels.size()) {
			waveIndex++;
			if(waveIndex >= ((Level)levels.elementAt(waveLevelIndex)).waves.size())
				waveIndex = 0;
		} else {
			levelIndex = rng.nextInt() % activeLevels.size();
			waveIndex = rng.nextInt() % ((Level)activeLevels.elementAt(levelIndex)).waves.size();
		}
	}
	/**
	 * 1-based: waveIndex 0 reports wave 1.
	 */
	public int getWaveNumber() {
	   	return waveIndex + 1;
	}
	/**
	 * Reads nBytes characters of a line-based tag format into levels, then appends copies of
	 * levels from index 11 on to activeLevels. Any exception, such as a malformed number, ends
	 * parsing but keeps the levels already closed and still builds the copies.
	 */
	public void loadConfig(ZipInputStream stream, int nBytes) {
		ResourceInfo rInfo = new ResourceInfo();
		try {
			ConfigParser cParser;
			cParser = new ConfigParser(null);

			boolean isInWave = false;
			boolean isInEnemy = false;
			boolean isInLevel = false;
			boolean isInDefault = false;
			char aChar;
			Level level = null;
			Wave wave = null;
			Enemy enemy = null;
			int index = 0;
			// These two defaults are set before parsing; every other default field stays at Java's
			// zero unless a Default block sets it.
			defaults.numForPenalty = 1;
			defaults.penaltySpeed = 1.0;

			// A line longer than 256 characters overflows this buffer; the exception is caught
			// below and parsing stops there.
			char strBuf[] = new char[256];

			// Read the stream creating a string every time a line break ends a
			// non-empty line.  Once the string has been created process it as
			// one of our xml tags.

			for (int i = 0; i < nBytes; ++i) {
				// Each byte becomes one char, so text is read as single-byte characters; a last
				// line with no trailing line break is never processed.
				aChar = (char)stream.read();
				if (aChar == '\r' || aChar == '\n') {
					// Blank lines and the second char of a \r\n pair leave index at 0 and are
					// skipped.
					if (index > 0) {
						String tagStr = new String(strBuf, 0, index);
						index = 0;
						cParser.setLine(tagStr);
						// readNext fills rInfo from the tag; index 1 opens a block and index 2
						// closes it, as the Level, Default, Wave and Enemy branches use them.
						cParser.readNext(rInfo);
						if (rInfo.index == 1 && rInfo.label.equals("Config")) {
							// nothing to do for the Config tag; the info object is kept
							continue;
						} else if (rInfo.index == 1 && rInfo.label.equals("Level")) {
							// A new level starts from the current defaults, so a Default block
							// only affects Level blocks that come after it.
							isInLevel = true;
							level = new Level();
							level.settings = new LevelSettings();
							level.waves = new Vector();
							level.settings.diverSpeed = defaults.diverSpeed;
							level.settings.knockBack = defaults.knockBack;
							level.settings.maxDiff = defaults.maxDiff;
							level.settings.maxEndDiff = defaults.maxEndDiff;
							level.settings.maxSpeed = defaults.maxSpeed;
							level.settings.minDiff = defaults.minDiff;
							level.settings.minEndDiff = defaults.minEndDiff;
							level.settings.minSpeed = defaults.minSpeed;
							level.settings.timeDelay = defaults.timeDelay;
							level.settings.treasureSecs = defaults.treasureSecs;
							level.settings.mapDelay = defaults.mapDelay;
							level.settings.minCol = defaults.minCol;
							level.settings.maxCol = defaults.maxCol;
							level.settings.letterDelay = defaults.letterDelay;
							level.settings.numForPenalty = defaults.numForPenalty;
							level.settings.penaltySpeed = defaults.penaltySpeed;
							level.settings.penaltySpeedIncrease = defaults.penaltySpeedIncrease;
						} else if (rInfo.index == 2 && rInfo.label.equals("Level")) {
							isInLevel = false;
							// The level is added only when its block closes, so a level cut off by
							// an error is not kept.
							levels.addElement(level);
						} else if (rInfo.index == 1 && rInfo.label.equals("Default")) {
							isInDefault = true;
						} else if (rInfo.index == 2 && rInfo.label.equals("Default")) {
							isInDefault = false;
						} else if (rInfo.index == 1 && rInfo.label.equals("Wave")) {
							isInWave = true;
							wave = new Wave();
							// Any Type other than Sharks gives a blueprints wave.
							if (((String)rInfo.properties.get("Type")).equals("Sharks")) {
								wave.type = Wave.WAVETYPE_SHARKS;
							} else {
								wave.type = Wave.WAVETYPE_BLUEPRINTS;
							}
							wave.enemies = new Vector();
							// Wave values are copied from the level at this point, so level tags
							// must come before the Wave to be inherited by it.
							wave.timeDelay = level.settings.timeDelay;
							wave.knockBack = level.settings.knockBack;
							wave.minCol = level.settings.minCol;
							wave.maxCol = level.settings.maxCol;
							wave.letterDelay = level.settings.letterDelay;
						} else if (rInfo.index == 2 && rInfo.label.equals("Wave")) {
							isInWave = false;
							level.waves.addElement(wave);
						} else if (rInfo.index == 1 && rInfo.label.equals("Enemy")) {
							isInEnemy = true;
							enemy = new Enemy();
							// Enemies take speeds, difficulty and knockBack from the level but
							// letterDelay from the enclosing wave; theme and themeMax start at -1
							// until a Theme, ThemeMin or ThemeMax tag sets them.
							enemy.knockBack = level.settings.knockBack;
							enemy.maxDiff = level.settings.maxDiff;
							enemy.maxSpeed = level.settings.maxSpeed;
							enemy.minDiff = level.settings.minDiff;
							enemy.minSpeed = level.settings.minSpeed;
							enemy.letterDelay = wave.letterDelay;
							enemy.theme = -1;
							enemy.themeMax = -1;
							String temp = (String)rInfo.properties.get("Type");
							if (temp.equals("Blue")) {
								enemy.type = Enemy.REDDIVER_BLUE;
							} else if (temp.equals("Black")) {
								enemy.type = Enemy.REDDIVER_BLACK;
							} else if (temp.equals("Toxic")) {
								enemy.type = Enemy.REDDIVER_TOXIC;
							} else if (temp.equals("CrazyToxic")) {
								enemy.type = Enemy.REDDIVER_CRAZYTOXIC;
							} else if (temp.equals("White")) {
								enemy.type = Enemy.REDDIVER_WHITE;
							} else if (temp.equals("Stealth")) {
								enemy.type = Enemy.REDDIVER_STEALTH;
							} else if (temp.equals("Red")) {
								enemy.type = Enemy.REDDIVER_RED;
							} else if (temp.equals("WhiteStealth")) {
								enemy.type = Enemy.REDDIVER_WHITESTEALTH;
							} else if (temp.equals("Purple")) {
								enemy.type = Enemy.REDDIVER_PURPLE;
							} else if (temp.equals("RedStealth")) {
								enemy.type = Enemy.REDDIVER_REDSTEALTH;
							} else if (temp.equals("BlackStealth")) {
								enemy.type = Enemy.REDDIVER_BLACKSTEALTH;
							} else {
								// An unknown type is logged and the enemy keeps the int default 0,
								// which is REDDIVER_BLUE.
								applet.logError("Invalid enemy colored:", temp);
							}
						} else if (rInfo.index == 2 && rInfo.label.equals("Enemy")) {
							isInEnemy = false;
							wave.enemies.addElement(enemy);
						} else if (rInfo.index == 1 && rInfo.label.equals("MinCol")) {
							// The value is the next token on the same line, read into a fresh info
							// object so rInfo keeps the tag. The flags are not cleared on nesting,
							// so checks run innermost first: inside a Wave, MinCol sets the wave
							// even though isInLevel is also true.
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInWave) {
								wave.minCol = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInLevel) {
								level.settings.minCol = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.minCol = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("LetterDelay")) {
							// LetterDelay is the only tag that checks all four scopes, from Enemy
							// outward to Default.
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInEnemy) {
								enemy.letterDelay = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInWave) {
								wave.letterDelay = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInLevel) {
								level.settings.letterDelay = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.letterDelay = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MaxCol")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInWave) {
								wave.maxCol = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInLevel) {
								level.settings.maxCol = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.maxCol = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("NumForPenalty")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.numForPenalty = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.numForPenalty = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("PenaltySpeed")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.penaltySpeed = Double.valueOf(rInfoT.label).doubleValue();
							} else if (isInDefault) {
								defaults.penaltySpeed = Double.valueOf(rInfoT.label).doubleValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MinSpeed")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInEnemy) {
								enemy.minSpeed = Double.valueOf(rInfoT.label).doubleValue();
							} else if (isInLevel) {
								level.settings.minSpeed = Double.valueOf(rInfoT.label).doubleValue();
							} else if (isInDefault) {
								defaults.minSpeed = Double.valueOf(rInfoT.label).doubleValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("PenaltySpeedIncrease")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.penaltySpeedIncrease = Double.valueOf(rInfoT.label).doubleValue();
							} else if (isInDefault) {
								defaults.penaltySpeedIncrease = Double.valueOf(rInfoT.label).doubleValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MaxSpeed")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInEnemy) {
								enemy.maxSpeed = Double.valueOf(rInfoT.label).doubleValue();
							} else if (isInLevel) {
								level.settings.maxSpeed = Double.valueOf(rInfoT.label).doubleValue();
							} else if (isInDefault) {
								defaults.maxSpeed = Double.valueOf(rInfoT.label).doubleValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MinDiff")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInEnemy) {
								enemy.minDiff = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInLevel) {
								level.settings.minDiff = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.minDiff = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MaxDiff")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInEnemy) {
								enemy.maxDiff = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInLevel) {
								level.settings.maxDiff = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.maxDiff = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MinNumber")) {
							// MinNumber and MaxNumber have no scope check and always go to the
							// most recently created enemy.
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							enemy.minNumber = Integer.valueOf(rInfoT.label).intValue();
						} else if (rInfo.index == 1 && rInfo.label.equals("MaxNumber")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							enemy.maxNumber = Integer.valueOf(rInfoT.label).intValue();
						} else if (rInfo.index == 1 && rInfo.label.equals("TimeDelay")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInWave) {
								wave.timeDelay = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInLevel) {
								level.settings.timeDelay = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.timeDelay = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("Theme")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							// Theme fixes a single value by setting theme and themeMax equal;
							// ThemeMin and ThemeMax set the two ends separately, so ThemeMin 2
							// with ThemeMax 5 gives the range 2 to 5.
							enemy.theme = Integer.valueOf(rInfoT.label).intValue();
							enemy.themeMax = enemy.theme;
						} else if (rInfo.index == 1 && rInfo.label.equals("ThemeRandom")) {
							// ThemeRandom takes no value, so no second token is read.
							enemy.themeRandom = true;
						} else if (rInfo.index == 1 && rInfo.label.equals("ThemeMin")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							enemy.theme = Integer.valueOf(rInfoT.label).intValue();
						} else if (rInfo.index == 1 && rInfo.label.equals("ThemeMax")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							enemy.themeMax = Integer.valueOf(rInfoT.label).intValue();
						} else if (rInfo.index == 1 && rInfo.label.equals("DiverSpeed")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.diverSpeed = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.diverSpeed = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MinEndDiff")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.minEndDiff = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.minEndDiff = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MaxEndDiff")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.maxEndDiff = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.maxEndDiff = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("TreasureSecs")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.treasureSecs = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.treasureSecs = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("KnockBack")) {
							// KnockBack inside an Enemy block sets the enclosing wave, since this
							// tag has no enemy branch and isInWave is still true.
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInWave) {
								wave.knockBack = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInLevel) {
								level.settings.knockBack = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.knockBack = Integer.valueOf(rInfoT.label).intValue();
							}
						} else if (rInfo.index == 1 && rInfo.label.equals("MapDelay")) {
							ResourceInfo rInfoT = new ResourceInfo();
							cParser.readNext(rInfoT);
							if (isInLevel) {
								level.settings.mapDelay = Integer.valueOf(rInfoT.label).intValue();
							} else if (isInDefault) {
								defaults.mapDelay = Integer.valueOf(rInfoT.label).intValue();
							}
						}

						// Create a new info object to get the info from the next tag.
						rInfo = new ResourceInfo();
					}
				} else {
					strBuf[index++] = aChar;
				}
			}
		} catch ( Exception e ) {
			System.err.println( e.toString() );
			e.printStackTrace();
			applet.logError(e.toString(), "In ConfigManager");
		}
		// Same deep copy as reset, but appended to the existing activeLevels instead of a new
		// Vector.
		for(int i = 11; i < levels.size(); ++i) {
			Level level = new Level();
			level.settings = new LevelSettings();
			level.waves = new Vector();
			Level oldLevel = (Level)levels.elementAt(i);
			level.settings.diverSpeed = oldLevel.settings.diverSpeed;
			level.settings.knockBack = oldLevel.settings.knockBack;
			level.settings.letterDelay = oldLevel.settings.letterDelay;
			level.settings.maxCol = oldLevel.settings.maxCol;
			level.settings.minCol = oldLevel.settings.minCol;
			level.settings.maxDiff = oldLevel.settings.maxDiff;
			level.settings.maxEndDiff = oldLevel.settings.maxEndDiff;
			level.settings.maxSpeed = oldLevel.settings.maxSpeed;
			level.settings.minDiff = oldLevel.settings.minDiff;
			level.settings.minEndDiff = oldLevel.settings.minEndDiff;
			level.settings.minSpeed = oldLevel.settings.minSpeed;
			level.settings.numForPenalty = oldLevel.settings.numForPenalty;
			level.settings.treasureSecs = oldLevel.settings.treasureSecs;
			level.settings.timeDelay = oldLevel.settings.timeDelay;
			level.settings.mapDelay = oldLevel.settings.mapDelay;
			level.settings.penaltySpeed = oldLevel.settings.penaltySpeed;
			level.settings.penaltySpeedIncrease = oldLevel.settings.penaltySpeedIncrease;
			for(int j = 0; j < oldLevel.waves.size(); ++j) {
				Wave wave = new Wave();
				wave.enemies = new Vector();
				Wave oldWave = (Wave)oldLevel.waves.elementAt(j);
				wave.knockBack = oldWave.knockBack;
				wave.letterDelay = oldWave.letterDelay;
				wave.maxCol = oldWave.maxCol;
				wave.minCol = oldWave.minCol;
				wave.timeDelay = oldWave.timeDelay;
				wave.type = oldWave.type;
				for(int k = 0; k < oldWave.enemies.size(); ++k) {
					Enemy enemy = new Enemy();
					Enemy oldEnemy = (Enemy)oldWave.enemies.elementAt(k);
					enemy.knockBack = oldEnemy.knockBack;
					enemy.letterDelay = oldEnemy.letterDelay;
					enemy.maxNumber = oldEnemy.maxNumber;
					enemy.minNumber = oldEnemy.minNumber;
					enemy.maxDiff = oldEnemy.maxDiff;
					enemy.minDiff = oldEnemy.minDiff;
					enemy.maxSpeed = oldEnemy.maxSpeed;
					enemy.minSpeed = oldEnemy.minSpeed;
					enemy.themeMax = oldEnemy.themeMax;
					enemy.theme = oldEnemy.theme;
					enemy.themeRandom = oldEnemy.themeRandom;
					enemy.type = oldEnemy.type;
					wave.enemies.addElement(enemy);
				}
				level.waves.addElement(wave);
			}
			activeLevels.addElement(level);
		}
	}
	/**
	 * Returns Wave.WAVETYPE_SHARKS or WAVETYPE_BLUEPRINTS, as set from the Wave tag's Type.
	 */
	public int getWaveType() {
		if(waveLevelIndex < levels.size())
			return ((Wave)((Level)levels.elementAt(waveLevelIndex)).waves.elementAt(waveIndex)).type;
		return ((Wave)((Level)activeLevels.elementAt(levelIndex)).waves.elementAt(waveIndex)).type;
	}
	/**
	 * index must be below getEnemyCount(), or Vector.elementAt throws.
	 */
	public Enemy getEnemy(int index) {
		if(waveLevelIndex < levels.size())
			return (Enemy)((Wave)((Level)levels.elementAt(waveLevelIndex)).waves.elementAt(waveIndex)).enemies.elementAt(index);
		return (Enemy)((Wave)((Level)activeLevels.elementAt(levelIndex)).waves.elementAt(waveIndex)).enemies.elementAt(index);
	}
	/**
	 * Settings of the current level; reset and tickLevel read the treasure range from it, so
	 * waveLevelIndex and levelIndex must already point at the new level.
	 */
	public LevelSettings getLevelSettings() {
		if(waveLevelIndex < levels.size())
			return ((Level)levels.elementAt(waveLevelIndex)).settings;
		return ((Level)activeLevels.elementAt(levelIndex)).settings;
	}
	/**
	 * knockBack of the current wave, which differs from the level's value only if the Wave block
	 * set KnockBack.
	 */
	public int getKnockBack() {
		if(waveLevelIndex < levels.size())
			return ((Wave)((Level)levels.elementAt(waveLevelIndex)).waves.elementAt(waveIndex)).knockBack;
		return ((Wave)((Level)activeLevels.elementAt(levelIndex)).waves.elementAt(waveIndex)).knockBack;
	}
	/**
	 * Per-level values, also used for the shared defaults; loadConfig copies them down into each
	 * Wave and Enemy when those are created.
	 */
	public class LevelSettings {
		public double minSpeed;
		public double maxSpeed;
		public int knockBack;
		public int minDiff;
		public int maxDiff;
		public int diverSpeed;
		public int minEndDiff;
		public int maxEndDiff;
		public int treasureSecs;
		public int timeDelay;
		public int mapDelay;
		public int minCol;
		public int maxCol;
		public int letterDelay;
		public int numForPenalty;
		public double penaltySpeed;
		public double penaltySpeedIncrease;
	}
	/**
	 * Template for each new Level in loadConfig, filled by Default blocks.
	 */
	public LevelSettings defaults = new LevelSettings();
	/**
	 * waves holds Wave objects in config order.
	 */
	public class Level {
		public LevelSettings settings;
		public Vector waves;
	}
	/**
	 * type holds WAVETYPE_SHARKS or WAVETYPE_BLUEPRINTS; enemies holds Enemy entries in config
	 * order.
	 */
	public class Wave {
		public final static int WAVETYPE_SHARKS = 0;
		public final static int WAVETYPE_BLUEPRINTS = 1;
		public int type;
		public int minCol;
		public int maxCol;
		public int timeDelay;
		public int knockBack;
		public int letterDelay;
		public Vector enemies;
	}
	/**
	 * type holds one of the REDDIVER constants, mapped from the Enemy tag's Type string in
	 * loadConfig; minNumber and maxNumber are set only by their own tags.
	 */
	public class Enemy {
		public final static int REDDIVER_BLUE = 0;
		public final static int REDDIVER_BLACK = 1;
		public final static int REDDIVER_RED = 2;
		public final static int REDDIVER_STEALTH = 3;
		public final static int REDDIVER_TOXIC = 4;
		public final static int REDDIVER_CRAZYTOXIC = 5;
		public final static int REDDIVER_WHITE = 6;
		public final static int REDDIVER_WHITESTEALTH = 7;
		public final static int REDDIVER_PURPLE = 8;
		public final static int REDDIVER_REDSTEALTH = 9;
		public final static int REDDIVER_BLACKSTEALTH = 10;
		public int type;
		public double minSpeed;
		public double maxSpeed;
		public int knockBack;
		public int minDiff;
		public int maxDiff;
		public int letterDelay;
		public int minNumber;
		public int maxNumber;
		public boolean themeRandom;
		public int theme;
		public int themeMax;
	}
}
