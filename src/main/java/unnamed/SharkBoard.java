/*
 * Runs one level of a typing game: a diver sinks down a scrolling board while waves of sharks and
 * piranhas, each carrying a word or a single character, swim in from the right. update() is the
 * per-tick step: it charges the zapper meter, scrolls the world through scrollWorld, moves every
 * entry of enemies through its own state codes, starts waves with spawnWave, and moves the board's
 * own state through capture, bonus and result screens. onKeyDown matches typed keys against one
 * target at a time through typedWord, and paint draws from the same fields. rollNextWave must fill
 * the per-type counts before spawnWave reads them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import unnamed.LevelManager.Enemy;

import dordenex.DordeNexApplet;

public class SharkBoard extends Widget
{
	/**
	 * Points needed in extraLifePoints for one extra life. showPointsPopup, addScore and
	 * showWordBonus each add to that counter and subtract this threshold once when it is reached,
	 * so any remainder carries over toward the next life.
	 */
	public int extraLifeThreshold = 300000;
	/**
	 * Maps an animation step to a sprite column. A swimming shark's frame cycles through these
	 * eight entries every 6 ticks, so the sheet plays columns 0 to 4 and back again; paint
	 * multiplies the entry by enemyWidth to find the column.
	 */
	public static final int[] sharkFrames = {0, 1, 2, 3, 4, 3, 2, 1};
	/**
	 * Piranha counterpart of sharkFrames: paint multiplies the entry by 50, the piranha frame
	 * width, and update wraps frame at this table's length.
	 */
	public static final int[] piranhaFrames = {0, 1, 2, 3, 4, 3, 2, 1};
	/**
	 * Biting piranhas in states 6 and 7 advance frame modulo this table's length, 7, every 4 ticks
	 * while within 40 px of the left edge.
	 */
	public static final int[] biteFrames = {2, 3, 4, 5, 4, 3, 2};
	/**
	 * Idle diver pose sequence, indexed by swayIndex, which update advances every 13 ticks modulo
	 * 16. paint shifts the diver sheet left by 46 px per entry, so the poses run 0 to 7 and back
	 * to 0.
	 */
	public static final int[] swayFrames = {0, 1, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 0};
	public DordeNexApplet applet;
	/**
	 * Tick count, incremented once per update after its early returns; most animations step when
	 * it is a multiple of some n, so they all stop while the board is paused.
	 */
	public int frameCounter;
	/**
	 * Nesting depth kept by setPaused. While it is above 0, update returns at once, onKeyDown
	 * drops letters before matching, and paint dims the board.
	 */
	public int pauseDepth;
	/**
	 * Every moving object on the board: kind 0 sharks, kind 1 bubbles that only float and are
	 * skipped by typing, and kind 2 piranhas. Finished enemies are moved to index 0, so paint,
	 * which walks the vector from the start, draws them beneath the live ones.
	 */
	public Vector enemies = new Vector<>();
	public Vector floatingTexts = new Vector<>();
	public BitmapFont smallFont;
	public BitmapFont titleFont;
	public BitmapFont labelFont;
	public BitmapFont tinyFont;
	public BitmapFont largeFont;
	public BitmapFont mediumFont;
	/**
	 * Board state code that update, onKeyDown and paint branch on: 0 while waves play (zapper
	 * charges, world scrolls, letters hit enemies), 1 while the diver is held, 4 while the diver
	 * sinks back after losing a life, 3 once lives run out and a ResultScreen is built, 10 for the
	 * shipwreck countdown, 6 while treasure words are typed, 9 and 7 for the found screen, then 15
	 * and 16, 12 to load the map and advance, and 14 where update returns at once.
	 */
	public int state;
	public String message;
	/**
	 * Ticks left to show message. Typo and blast warnings set it to 50 or 100, update counts it
	 * down and redraws at 0, and paint shows the text while it is above 0.
	 */
	public int messageTimer;
	/**
	 * World y at the top of the view. Screen y is world y minus scrollOffset throughout paint and
	 * update; scrollWorld raises it and caps it at the board's bottom.
	 */
	public int scrollOffset;
	/**
	 * Diver depth in world pixels. It starts at 89, grows by diverSpeed every second tick in
	 * scrollWorld, and is capped there at 81 + boardHeight + 44, which is 2595 with the default
	 * board.
	 */
	public int diverY = 89;
	/**
	 * Column in the caught-diver sheet; 0 means paint uses the idle sway sheet instead.
	 */
	public int swimFrame;
	public int swayIndex;
	public boolean diverCaught;
	/**
	 * While true, paint draws no diver at all; a shark carrying the diver off sets it on every
	 * tick.
	 */
	public boolean waitingForInput;
	/**
	 * Set by scrollWorld once the diver is low enough on screen, cleared at the bottom of the
	 * board or outside state 0. spawnWave starts no wave while it is false.
	 */
	public boolean scrollingDown;
	public int score;
	public double depthRatio;
	/**
	 * Highest depth percentage reached so far, 0 to 100. Thresholds used elsewhere: 60 starts the
	 * rising water, 90 draws and decodes the ocean floor, 92 stops new waves and intro resets, and
	 * 99 drops enemies still beyond the right edge.
	 */
	public int progressPct;
	public int lastAmbienceTick;
	public int ambienceLevel;
	public int levelIndex;
	/**
	 * Spare lives. Losing the diver decrements it, and below 0 the board enters state 3;
	 * extra-life awards increment it, and paint draws one icon per life.
	 */
	public int livesLeft = 2;
	public int waveFrame;
	public int surfaceTarget;
	public int accuracyStreak;
	public boolean bonusAwarded;
	public int treasurePoints;
	/**
	 * Enemies of the current wave not yet gone from the board, bubbles excluded. A wave starts
	 * only when it is 0, and each enemy decrements it once as it leaves, so the count must match
	 * the enemies actually placed.
	 */
	public int enemiesRemaining;
	public String enemyNoun;
	public String enemyLabel;
	public int lastProgressPct;
	public String treasureWord;
	public int bonusWordCount;
	public int bonusPoints;
	/**
	 * Timestamp for the shipwreck countdown: update compares the wall clock against it to tick
	 * shipwreckCountdown once per second. paint also overwrites it with elapsedTime when the
	 * accuracy streak is raised.
	 */
	public long shipwreckStart;
	public int foundScreenDelay;
	public String typedWord = new String();
	/**
	 * Height in pixels of the playable board below the 81-pixel surface band. Depth, scroll
	 * limits, the floor image position and the depth ticks are all derived from 81 + boardHeight.
	 */
	public int boardHeight = 2470;
	/**
	 * Divisions of the depth scale: scrollWorld turns depthRatio into a percentage with it, and
	 * paint draws one tick mark per step.
	 */
	public int progressSteps = 100;
	public int typoCount;
	public int hitCount;
	public long typingTime;
	public long typingStart;
	public boolean typing;
	/**
	 * Milliseconds spent paused, summed by setPaused; elapsedTime subtracts it so wave timers and
	 * typing speed leave pauses out.
	 */
	public long pausedTotal;
	public long pauseStart;
	/**
	 * Width of one frame in the shark sheet, a fifth of that image's width. Used for sprite
	 * clipping, for the off-screen margins and for the entry overlap boxes.
	 */
	public int enemyWidth;
	public int sharksKilled;
	public int piranhasKilled;
	public int accuracyPct;
	public int wordsPerMinute;
	public boolean showBackdrop = true;
	/**
	 * Treasure words already used on this board, keyed by the word itself; update re-rolls
	 * getTreasureWord until it returns one not in here.
	 */
	public Hashtable usedWords = new Hashtable<>();
	public boolean flashRising = false;
	public int flashAlpha = 255;
	/**
	 * Air bar width in pixels, 240 when full. In state 6 it drops by 1 every 5 ticks, and when it
	 * goes below 0, about 1205 ticks later, the treasure round ends.
	 */
	public int timeBarWidth = 240;
	/**
	 * Seeded generator for wave sizes, word picks, row placement and letter scrambling;
	 * Math.random is used for effects and some speeds instead.
	 */
	public MersenneTwister randomSource;
	/**
	 * Sharks that have entered the swimming area. A queued shark is admitted only after a check
	 * against every entered one in this list.
	 */
	public Vector reachableEnemies = new Vector<>();
	/**
	 * Digits and symbols already given to type 6 and 7 piranhas in the current wave, so each
	 * piranha gets a distinct one while any of the 16 remain.
	 */
	public String piranhaLetters = "";
	public boolean showIntro = true;
	/**
	 * Source of level settings, the current wave's enemy list and type, and the wave counter;
	 * spawnWave advances it with nextWave after each wave starts.
	 */
	public LevelManager waveConfig;
	/**
	 * Ticks to wait, counted only while no enemies remain, before the next wave may start; 150 at
	 * construction and 50 after losing a life.
	 */
	public int waveDelay;
	/**
	 * True from a piranha wave's start until its last piranha is finished; any correct letter
	 * typed on a piranha also clears it.
	 */
	public boolean piranhaWaveActive;
	/**
	 * Piranhas of the current wave still alive, raised by penalty spawns; while it is above 0,
	 * onKeyDown treats typos as able to spawn extra piranhas.
	 */
	public int piranhasLeft;
	public int shipwreckCountdown;
	public Vector waveEnemies = new Vector<>();
	/**
	 * Screen y of three rows of 256-pixel water tiles. scrollWorld moves each up by the scroll
	 * step and wraps it to height - 24 once it passes -256.
	 */
	public int waterOffsetA;
	public int waterOffsetB;
	public int waterOffsetC;
	public int penaltyTypoCount;
	public int penaltySpawnCount;
	/**
	 * Screen y of the rising water layers, 65536 until scrollWorld first places them below the
	 * view after progress reaches 60%.
	 */
	public double waterlineA;
	public double waterlineB;
	public double waterlineC;
	public double waterlineD;
	public boolean waterRising;
	public boolean bubblesReady = true;
	public int bubbleCount;
	/**
	 * Per-wave durations in ms, paired with waveAccuracies; both are appended when a wave is
	 * cleared, when the diver is taken, or when the bottom is reached.
	 */
	public Vector waveDurations = new Vector<>();
	public long waveStart;
	public Vector waveAccuracies = new Vector<>();
	public int hits;
	public int misses;
	/**
	 * Guards spawnBubbles so one capture records its stats once; scrollWorld clears it on every
	 * call.
	 */
	public boolean deathRecorded;
	public Vector deathWaves = new Vector<>();
	public Vector speedHistory = new Vector<>();
	public Vector accuracyHistory = new Vector<>();
	public int correctLetters;
	public int wrongLetters;
	public Vector levelHistory = new Vector<>();
	public ResultScreen resultScreen = null;
	public boolean playerRising;
	public boolean swarmAttack;
	public int swarmCount;
	public int swarmTicks;
	public int introAlpha = 255;
	public boolean biteSoundPending = true;
	public boolean playerEaten = false;
	public boolean playerBehind = true;
	public long lastBubbleTime;
	public long bubbleStart;
	public boolean bubblesAvailable;
	public int streak;
	/**
	 * Speed multiplier for penalty piranhas. onKeyDown multiplies it by 1.7 from the sixth penalty
	 * spawn of a streak, and correct letters on anything but type 2 piranhas, new waves and lost
	 * lives reset it to 1.
	 */
	public double multiplier = 1.0;
	public long deathTime;
	public boolean mapPending = false;
	public boolean mapShown = false;
	public Hashtable usedWordTable = new Hashtable<>();
	public boolean zapping;
	public boolean flashScreen;
	public int zapX;
	public int zapProgress;
	public int zapAlpha = 255;
	public int sharkPoints;
	public boolean zapperDraining;
	/**
	 * Zapper charge, 0 to 8000. It rises by 1 per tick in state 0 with no dialog open, must equal
	 * 8000 for ENTER to fire, and then drains by 100 per tick.
	 */
	public long powerMeter;
	/**
	 * Points counted toward the next extra life; reduced by extraLifeThreshold each time a life is
	 * granted.
	 */
	public int extraLifePoints;
	public boolean extraLifeFlash;
	public boolean extraLifeShown;
	public int extraLifeTimer;
	public int youFoundAlpha = 255;
	public boolean levelCompleteDone;
	public boolean letterFlash;
	public boolean wobbleUp = true;
	public int glowFrame;
	public int fadeValue;
	public boolean fadeUp;
	public long hoverStart;
	public boolean hovering;
	public boolean showZapperHint;
	public int helpAlpha = 0;
	public boolean helpDone;
	public boolean forceRestart;
	public int nextWaveAlpha;
	public int wavePoints;
	public int levelPoints;
	public int consecutiveWaves;
	public int bonusAlpha;
	public boolean firstWave = true;
	public boolean hudEnabled = true;
	public boolean gaugeEnabled = true;
	public PixelImage bonusImage;
	public boolean tutorialWave;
	public int lastWaveBonus;
	public int bonusTimer;
	public int bonusOffset;
	public boolean zapperUsed;
	public int pauseTimer;
	public int zapNoticeAlpha;
	/**
	 * Ticks before the zapper notice starts fading; -1 until the zapper is first fired.
	 */
	public int zapNoticeDelay = -1;
	public boolean waveCleared;
	public int warningTimer;
	public boolean restartPending;
	public int extraWordCount = 0;
	public int blueCount = 0;
	public int redCount = 0;
	public int stealthCount = 0;
	public int toxicCount = 0;
	public int crazyToxicCount = 0;
	public int blackCount = 0;
	public int purpleCount = 0;
	public int redStealthCount = 0;
	public int blackStealthCount = 0;
	public int whiteCount = 0;
	public int whiteStealthCount = 0;
	public int nextWaveSize;
	/**
	 * Countdown used by piranhas latched onto the diver: -1 means not started, update lowers it to
	 * 0, and piranha state 6 then lets the diver rise.
	 */
	public int piranhaDelay = -1;
	public TextPanel continueButton;
	public int returnCount, wordsTyped, scoreTotal, barSpacing, barAnimFrame, barMargin, barMaxSteps;
	public long startTime;

	/**
	 * Wall-clock ms minus total paused time. Its absolute value means nothing; only differences
	 * between two calls are used, and those leave out any pause that ended in between.
	 */
	public long elapsedTime()
	{
		return System.currentTimeMillis() - this.pausedTotal;
	}

	/**
	 * Removes from the container every widget this board added there: all live popups, the
	 * continue button (also dropped from the field) and the result screen, after the base class
	 * detaches.
	 */
	@Override
	public void detach(WidgetContainer container)
	{
		super.detach(container);
		Enumeration popups = this.floatingTexts.elements();

		while (popups.hasMoreElements())
			container.removeWidget((FloatingText)popups.nextElement());

		if (this.continueButton != null)
		{
			container.removeWidget(this.continueButton);
			this.continueButton = null;
		}

		if (this.resultScreen != null)
			container.removeWidget(this.resultScreen);
	}

	/**
	 * Handles one key press. Space and ENTER are dealt with first for dialogs, the continue screen
	 * and the zapper; then, in states 0 and 6 only, a printable key is upper-cased and matched. In
	 * state 0 it goes to the first enemy whose word continues typedWord with this letter, in state
	 * 6 to treasureWord; a key that nothing takes counts as a typo and may spawn a penalty
	 * piranha.
	 */
	@Override
	public void onKeyDown(int keyCode, boolean shift, boolean alt)
	{
		// line markers identify the failing step in the error report
		int lineNo = 528;

		try
		{
			// A disabled board ignores keys entirely, even space.
			if (this.disabled)
			{
				return;
			}

			lineNo = 529;
			super.onKeyDown(keyCode, shift, alt);

			// Space on the continue screen switches to state 12, where update loads the map and
			// advances the level. Because the next check needs state != 12, the same press does
			// not also reach onChoice.
			if (this.state == 16 && keyCode == 32)
			{
				this.state = 12;
			}

			// Space closes an open input dialog.
			if (this.applet.inputDialog != null && keyCode == 32)
			{
				this.applet.dismissDialogs();
			}

			// Outside states 3, 12 and 16, with no dialog or map screen showing, space goes to the
			// applet's onChoice(2) and handling ends there, so in that case space is never matched
			// as a letter.
			if (this.state != 12 && this.applet.inputDialog == null && this.applet.dialog == null
							&& !this.applet.mapScreen.visible && this.state != 16 && keyCode == 32
							&& this.state != 3)
			{
				this.applet.onChoice(2);
				return;
			}

			if (keyCode == 10 || keyCode == 13)
			{
				// ENTER (10 or 13) fires the zapper only when the meter is exactly full (8000) and the
				// diver is below 275. The beam sweeps from 25 up to the board width.
				if (!this.zapping && this.state == 0 && this.powerMeter == 8000L && this.diverY > 275)
				{
					lineNo = 586;
					this.zapperUsed = true;
					this.zapNoticeAlpha = 255;
					this.applet.logDebug("EMP used");
					this.zapNoticeDelay = 150;
					this.zapping = true;
					this.zapProgress = 25;
					this.flashScreen = true;
					this.zapX = this.width;
					this.zapAlpha = 255;
					this.zapperDraining = true;
					this.applet.playSound(13);
					lineNo = 600;
				}
				else if (this.powerMeter < 8000L && this.state == 0)
				{
					this.message = "NOT ENOUGH POWER TO USE BLAST!";
					this.messageTimer = 100;
				}
				else if (this.diverY <= 275 && this.state == 0)
				{
					this.message = "TOO CLOSE TO SURFACE TO USE BLAST!";
					this.messageTimer = 100;
				}
			}

			// Only states 0 and 6 take letters; ENTER and space were handled above.
			if (this.state != 0 && this.state != 6)
			{
				return;
			}

			// Keeps printable ASCII only, space through tilde; ENTER (10 or 13) stops here.
			if (keyCode < 32 || keyCode > 126)
			{
				return;
			}

			// Lower-case letters become upper case, for example 'a' (97) becomes 'A' (65), so a
			// lower-case key matches the upper-case letters in the words.
			if (keyCode >= 97 && keyCode <= 122)
			{
				keyCode -= 32;
			}

			if (this.state == 9 || this.state == 7)
			{
				this.state = 12;
				return;
			}

			if (this.pauseDepth > 0)
			{
				return;
			}

			// accuracyPenalty is not changed anywhere in this method, so in state 0 every key that
			// no enemy takes falls through to the typo branch.
			int accuracyPenalty = 0;
			// The first key typed while the help text is fully shown starts its fade; update
			// lowers helpAlpha by 10 per tick once helpDone is set.
			if (this.helpAlpha == 255)
			{
				this.helpDone = true;
			}

			if (this.state == 0)
			{
				// Walks enemies in vector order; the first enemy that accepts the key ends the
				// method, so when two enemies could take the same first letter, the one earlier in
				// the vector wins.
				for (int index = 0; index < this.enemies.size(); index++)
				{
					Shark obj = (Shark)this.enemies.elementAt(index);

					// Skips bubbles (kind 1), enemies not in state 0, and stealth types 3, 7, 9
					// and 10 until update marks them revealed at mid-screen.
					if ((obj.revealed || obj.type != 3 && obj.type != 7 && obj.type != 10 && obj.type != 9) && obj.kind != 1 && obj.state == 0)
					{
						boolean found = true;

						// This shark is tested only if it already has typed letters, or if its x
						// plus 35 is below the applet's width.
						if (obj.typed != 0 || !(obj.x + 35.0 >= this.applet.appWidth))
						{
							lineNo = 660;
							// typedWord belongs to this enemy only when its typed count equals
							// typedWord's length and its word is longer. With nothing typed, every
							// enemy with typed 0 qualifies; once a target has letters, enemies
							// with typed 0 fail, which forces one word to be finished before
							// another. Example: typedWord "SH" fits a shark with word "SHARK" and
							// typed 2.
							if (this.typedWord.length() < obj.word.length() && this.typedWord.length() == obj.typed)
							{
								if (this.typedWord.length() > 0)
								{
									// Confirms the letters already typed match this word's prefix;
									// a mismatch skips this enemy.
									for (int pos = 0; pos < this.typedWord.length(); pos++)
									{
										lineNo = 670;
										if (this.typedWord.charAt(pos) != obj.word.charAt(pos))
										{
											found = false;
											break;
										}
									}
								}

								if (found)
								{
									lineNo = 683;
									// The key must equal the word's next letter, at index
									// typedWord.length().
									if (obj.word.charAt(this.typedWord.length()) == (char)keyCode)
									{
										// letterFlash makes paint draw the muzzle flash on its
										// next call. It is set before the position check, so it
										// shows even when the letter is refused below.
										this.letterFlash = true;
										// An enemy more than 10 px past the right edge refuses the
										// letter; the break below then ends the search and the key
										// falls through to the typo branch.
										if (!(obj.x - 10.0 > this.width))
										{
											// hits feeds the per-wave accuracy, while hitCount and
											// the typing timer feed level statistics and are
											// counted for sharks only.
											this.accuracyBonusHit();

											if (obj.kind == 0)
											{
												this.hitCount++;
												if (this.typedWord.length() == 0)
												{
													this.typing = true;
													this.typingStart = this.elapsedTime();
												}
											}
											else if (this.piranhaWaveActive)
											{
												this.piranhaWaveActive = false;
											}

											this.applet.playSound(5);
											// Knock-back applies only when the shark's x plus 40
											// is at most the applet's width.
											if (obj.x + 40.0 <= this.applet.appWidth)
											{
												obj.x += this.waveConfig.getKnockBack();
											}

											String previous = this.typedWord;
											this.typedWord = previous + (char)keyCode;
											lineNo = 722;
											// A correct letter on a shark, or on a piranha whose
											// type is not 2, resets the typo-spawn streak and
											// speed multiplier.
											if (obj.kind == 0 || obj.kind == 2 && obj.type != 2)
											{
												this.streak = 0;
												this.multiplier = 1.0;
											}

											// Word finished: the branches below score it and
											// decide whether the enemy dies, swaps to a new word
											// or, for a piranha, is finished at once.
											if (this.typedWord.length() == obj.word.length())
											{
												// The typing timer stops only when the shark has no
												// lives left; a shark that swaps to its label keeps
												// the timer running into its next word.
												if (obj.kind == 0 && obj.lives <= 0)
												{
													lineNo = 735;
													this.typingTime += this.elapsedTime() - this.typingStart;
													this.typing = false;
												}
												else if (obj.kind == 2)
												{
													lineNo = 743;
													// Counts piranhas not yet in state 4. This one is
													// still in state 0 until the code below sets it, so
													// living <= 1 means it was the last live piranha.
													this.piranhasLeft--;
													int living = 0;

													for (int other = 0; other < this.enemies.size(); other++)
													{
														if (((Shark)this.enemies.elementAt(other)).kind == 2
																		&& ((Shark)this.enemies.elementAt(other)).state != 4)
														{
															living++;
														}
													}

													if (living <= 1)
													{
														this.piranhaWaveActive = false;
													}
												}

												// Popup points are wordScore * 10, multiplied by the
												// enemy's type. For example, wordScore 5 on a
												// type 2 shark gives 150.
												if (obj.kind == 0)
												{
													switch (obj.type)
													{
														case 1:
														case 8:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 2, (int)obj.x + 51, (int)obj.y + 40 - this.scrollOffset, false);
															break;
														case 2:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 3, (int)obj.x + 51, (int)obj.y + 40 - this.scrollOffset, false);
															break;
														case 4:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 4, (int)obj.x + 51, (int)obj.y + 40 - this.scrollOffset, false);
															break;
														case 5:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 5, (int)obj.x + 51, (int)obj.y + 40 - this.scrollOffset, false);
															break;
														case 9:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 4, (int)obj.x + 51, (int)obj.y + 40 - this.scrollOffset, false);
															break;
														case 10:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 3, (int)obj.x + 51, (int)obj.y + 40 - this.scrollOffset, false);
															break;
														default:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10, (int)obj.x + 51, (int)obj.y + 40 - this.scrollOffset, false);
															break;
													}
												}
												else if (obj.kind == 2)
												{
													switch (obj.type)
													{
														case 3:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 2, (int)obj.x + 25, (int)obj.y + 40 - this.scrollOffset, true);
															break;
														case 6:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 3, (int)obj.x + 25, (int)obj.y + 40 - this.scrollOffset, true);
															break;
														case 7:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 4, (int)obj.x + 25, (int)obj.y + 40 - this.scrollOffset, true);
															break;
														default:
															this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10, (int)obj.x + 25, (int)obj.y + 40 - this.scrollOffset, true);
															break;
													}
												}

												// Type 1 and 10 sharks with lives left swap to
												// their label word. Type 2 and 9 sharks swap to the
												// label when lives drops to 1 and to the hint when
												// it drops to 0. Any other shark, or one with lives
												// 0, is killed: lives becomes -1 so state 3 sends it
												// to state 4.
												if (obj.kind == 0)
												{
													if (obj.type != 0 && obj.lives != 0)
													{
														if (obj.type != 1 && obj.type != 10 || obj.lives <= 0)
														{
															if ((obj.type == 2 || obj.type == 9) && obj.lives > 0)
															{
																obj.state = 3;
																this.typedWord = "";
																obj.lives--;
																obj.typed = 0;
																if (obj.lives == 1)
																{
																	obj.word = obj.label;
																}
																else if (obj.lives == 0)
																{
																	obj.word = obj.hint;
																}
															}
														}
														else
														{
															obj.state = 3;
															this.typedWord = "";
															obj.lives--;
															obj.typed = 0;
															obj.word = obj.label;
														}
													}
													else
													{
														this.sharksKilled++;
														obj.lives = -1;
														obj.state = 3;
														this.typedWord = "";
													}
												}
												else if (obj.kind == 2)
												{
													// A finished piranha goes straight to state 4 and to
													// the front of the vector. Moving it shifts indexes,
													// which is harmless because the method returns right
													// after.
													this.piranhasKilled++;
													obj.state = 4;
													this.enemies.removeElementAt(index);
													this.enemies.insertElementAt(obj, 0);
												}

												// timer 30 is the hit pause that update's shark
												// state 3 counts down before reviving or removing
												// the shark; piranha state 4 does not read it.
												obj.timer = 30;
												obj.frame = 0;
												this.applet.playSound(4);
												// Clears the typed prefix so the next key starts a
												// fresh search across all enemies.
												this.typedWord = "";
												return;
											}

											// Keeps typed in step with typedWord's length; if
											// typed ever runs past it, the state is logged and
											// typed is clamped back.
											obj.typed++;
											if (obj.typed > this.typedWord.length())
											{
												this.applet.logError("StringIndexOOB");
												this.applet.logField("mLetterVector", this.typedWord);
												this.applet.logField("obj.mLetter", obj.word);
												this.applet.dumpState();
												obj.typed = this.typedWord.length();
											}

											return;
										}

										break;
									}

									// The key was not this shark's next letter but a prefix was in
									// progress: the shark flashes, update toggling stunned every
									// 50 ms for 6 changes, and the search goes on to other
									// enemies.
									if (obj.kind == 0 && this.typedWord.length() > 0)
									{
										obj.stunned = true;
										obj.flashCount = 6;
										obj.lastTime = this.elapsedTime();
									}
								}
							}
						}
					}
				}
			}
			else if (!this.treasureWord.equals("") && this.state == 6)
			{
				// Treasure round: keys match treasureWord once update has picked one. typedWord is
				// cleared when a word completes, so it stays shorter than treasureWord and charAt
				// stays in range.
				if ((char)keyCode == this.treasureWord.charAt(this.typedWord.length()))
				{
					this.hitCount++;
					this.correctLetters++;
					if (this.typedWord.length() == 0)
					{
						this.typing = true;
						this.typingStart = this.elapsedTime();
					}

					String previous = this.typedWord;
					this.typedWord = previous + (char)keyCode;
					this.applet.playSound(5);
					if (this.typedWord.length() == this.treasureWord.length())
					{
						this.typingTime += this.elapsedTime() - this.typingStart;
						this.typing = false;
						// bonusWordCount picks a rising sound for the first five words, the fifth
						// sound repeating after that, and sets the value showWordBonus pays.
						this.bonusWordCount++;

						switch (this.bonusWordCount)
						{
							case 1:
								this.applet.playSound(15);
								break;
							case 2:
								this.applet.playSound(16);
								break;
							case 3:
								this.applet.playSound(17);
								break;
							case 4:
								this.applet.playSound(18);
								break;
							case 5:
								this.applet.playSound(19);
								break;
							default:
								this.applet.playSound(19);
								break;
						}

						// showWordBonus reads treasureWord for its popup, so it must run before
						// the word is cleared; clearing it makes update pick a new word on the
						// next tick.
						this.showWordBonus();
						this.treasureWord = "";
						this.typedWord = "";
						return;
					}
				}
				else
				{
					// A wrong treasure letter counts toward both level typos and round accuracy
					// but leaves the typed prefix in place.
					this.typoCount++;
					this.wrongLetters++;
					this.applet.playSound(6);
					this.message = "TYPO! \"" + (char)keyCode + "\" doesn't match!";
					this.messageTimer = 100;
				}

				return;
			}

			// A key no enemy took counts as a miss for wave accuracy and a typo for level
			// statistics.
			if (accuracyPenalty == 0 && this.state == 0)
			{
				this.typoCount++;
				this.misses++;
				this.applet.playSound(6);
				this.message = "TYPO! \"" + (char)keyCode + "\" does not match any enemies";
				this.messageTimer = 50;
				lineNo = 948;
				// A piranha wave is in play while piranhasLeft counts its piranhas. The LevelManager's
				// wave type cannot tell: spawnWave has already moved it on to the next wave.
				if (this.piranhasLeft > 0)
				{
					boolean eat = false;

					for (int index = 0; index < this.enemies.size(); index++)
					{
						Shark obj = (Shark)this.enemies.elementAt(index);

						// A penalty needs a piranha more than 50 px inside the right edge.
						if (obj.kind == 2 && obj.x + 50.0 < this.width)
						{
							eat = true;
							break;
						}
					}

					// every few typos in a piranha wave brings in an extra piranha
					if (this.enemiesRemaining + 1 < 26 && eat && ++this.penaltyTypoCount >= this.waveConfig.getLevelSettings().numForPenalty)
					{
						// Each penalty piranha counts as a wave enemy and a live piranha, so
						// wave-end checks wait for it too; the enemiesRemaining + 1 < 26 test
						// above keeps that total at 25 or less. Example with numForPenalty 3: the
						// third such typo spawns one and the typo count restarts.
						this.enemiesRemaining++;
						this.piranhasLeft++;
						this.penaltyTypoCount = 0;
						// Spawn depth: 25 px below the higher of the view top and 89, plus a
						// random 0 to 145 px, capped at the diver's depth. Example: scrollOffset
						// 500 gives 525 to 670, so a diver at 600 caps it at 600.
						double angle = Math.random() * 145.0;
						double initialY = (this.scrollOffset < 89.0 ? 89.0 : this.scrollOffset) + 25.0;
						double yMax = this.diverY;
						double x1 = this.applet.appWidth - 10;
						double spawnY = initialY + angle;
						if (spawnY >= yMax)
						{
							spawnY = yMax;
						}

						Shark obj = new Shark();
						obj.kind = 2;
						// Each penalty piranha is faster by penaltySpeedIncrease than the one
						// before. From the sixth spawn in a streak, multiplier grows by 1.7 each
						// time and adds multiplier * 0.4 more: the sixth gets +0.68, the seventh
						// +1.156.
						obj.speed = this.waveConfig.getLevelSettings().penaltySpeed + this.penaltySpawnCount * this.waveConfig.getLevelSettings().penaltySpeedIncrease;
						if (++this.streak >= 6)
						{
							this.multiplier *= 1.7;
							obj.speed += this.multiplier * 0.4;
						}

						this.penaltySpawnCount++;
						obj.x = x1;
						obj.y = spawnY;
						// viewY is what update holds fixed on screen; y is recomputed from it each
						// tick.
						obj.viewY = (int)(obj.y - this.scrollOffset);
						obj.type = 2;
						obj.word = this.applet.findMissingLetter();
						this.enemies.addElement(obj);
						return;
					}

					return;
				}

				return;
			}

			// Reached in state 6 before a treasure word has been picked; the key only plays a
			// sound.
			this.applet.playSound(5);
			return;
		}
		catch (Exception ex)
		{
			// Any exception while matching is logged with typedWord and every non-bubble enemy's
			// word, position, type, lives and typed count, then reported with the last lineNo
			// reached; the key is dropped.
			System.err.println(ex.toString());
			ex.printStackTrace();
			this.applet.logDebug("Lettervector contains: " + this.typedWord);

			for (int index = 0; index < this.enemies.size(); index++)
			{
				Shark obj = (Shark)this.enemies.elementAt(index);
				if (obj.kind != 1)
				{
					String temp = obj.word + " at (" + obj.x + ", " + obj.y + ") and is " + obj.type + " with lives left of " + obj.lives + " and numType = " + obj.typed + "\n";
					this.applet.logDebug(temp);
				}
			}

			this.applet.logError("line = " + lineNo + ": " + ex.toString(), "line = " + lineNo);
			return;
		}
	}

	/**
	 * Counts one correct letter toward the current wave's accuracy, hits / (hits + misses); the
	 * wave-end code reads and resets both counters.
	 */
	private void accuracyBonusHit()
	{
		this.hits++;
	}

	/**
	 * One game tick. After the early returns it updates timers and fades, runs the board-state
	 * transitions, steps every enemy (except in states 3 and 5), may start a wave, handles the
	 * bottom of the board and the per-state logic, then moves popups and prepares images that
	 * finished loading. Counters shared with onKeyDown and paint, such as typedWord,
	 * enemiesRemaining and the accuracy fields, are read and reset here.
	 */
	@Override
	public void update()
	{
		super.update();
		// States 14 and 16, a pause or a disabled board freeze the tick completely: frameCounter,
		// timers, enemies and popups all stop.
		if (this.state == 14)
		{
			return;
		}

		if (this.state == 16)
		{
			return;
		}

		if (this.pauseDepth > 0)
		{
			return;
		}

		if (this.disabled)
		{
			return;
		}

		// the zapper charges while a wave is being played
		if (this.state == 0 && this.applet.dialog == null && this.applet.inputDialog == null && this.pauseDepth == 0 && (this.powerMeter += 1L) > 8000L)
		{
			this.powerMeter = 8000L;
		}

		// Shows the first-game tip once, when the meter first fills while no wave is on the board;
		// clearing applet.firstGame stops it repeating.
		if (this.applet.firstGame && this.enemiesRemaining == 0 && this.powerMeter == 8000L && this.state == 0)
		{
			this.applet.firstGame = false;
			this.applet.dialogAction = 1;
			this.applet.showMessage("Did you know?",
							"Your Shark Zapper is now\nfully charged! Use it\nby pressing the ENTER key.\nDo it when there are sharks\nor piranhas around to blast\nthem out of the water!\n",
							"Click here to continue", 2);
			this.waitingForInput = false;
		}

		// Hovering in the region tracked by onMouseMove shows the ENTER hint from 1 s to 5 s after
		// the hover began; leaving the region clears it.
		if (this.hovering && System.currentTimeMillis() - this.hoverStart >= 1000L)
		{
			if (System.currentTimeMillis() - this.hoverStart <= 5000L)
			{
				this.showZapperHint = true;
			}
			else
			{
				this.showZapperHint = false;
			}
		}

		// A pending map switch waits, returning early each tick, until all map images are loaded;
		// then it closes dialogs, builds reflections, parks the board in state 14 and advances the
		// level.
		if (this.mapPending)
		{
			if (!this.applet.resources.mapBackground.isLoaded())
			{
				return;
			}

			if (!this.applet.resources.pointImage.isLoaded())
			{
				return;
			}

			if (!this.applet.resources.mapBackground.isLoaded())
			{
				return;
			}

			if (!this.applet.resources.mapX.isLoaded())
			{
				return;
			}

			if (!this.applet.resources.mapShip.isLoaded())
			{
				return;
			}

			this.mapPending = false;
			this.applet.dismissDialogs();
			this.applet.resources.createReflections();
			this.state = 14;
			this.applet.advanceLevel();
			return;
		}

		// Decodes the floor image once it is loaded and depth is at least 90%, as long as its
		// palette is still null.
		if (this.progressPct >= 90 && this.applet.resources.oceanFloor.isLoaded() && this.applet.resources.oceanFloor.palette == null)
		{
			this.applet.resources.oceanFloor.decodeImage();
		}

		this.frameCounter++;
		// After a blast the meter drains 100 per tick, so a full meter empties in 80 ticks and
		// zapperDraining then clears.
		if (this.zapperDraining && (this.powerMeter -= 100L) <= 0L)
		{
			this.powerMeter = 0L;
			this.zapperDraining = false;
		}

		// States 9 and 7 wait foundScreenDelay ticks before moving to state 15. State 15 fades the text
		// by 4 per tick, from 255 to 0 in 64 ticks, and then shows the continue button in state
		// 16.
		if (this.foundScreenDelay > 0 && (this.state == 9 || this.state == 7))
		{
			this.foundScreenDelay--;
		}
		else if (this.state != 9 && this.state != 7)
		{
			if (this.state == 15)
			{
				if (this.youFoundAlpha > 0)
				{
					this.youFoundAlpha -= 4;
					if (this.youFoundAlpha < 0)
					{
						this.youFoundAlpha = 0;
					}
				}
				else
				{
					this.state = 16;
					this.youFoundAlpha = 0;
					this.applet.bottomBar.setLocked(true);
					this.continueButton.visible = true;
				}
			}
		}
		else
		{
			this.state = 15;
		}

		// The zapper notice stays for 150 ticks, then fades by 4 per tick.
		if (this.zapNoticeDelay > 0)
		{
			this.zapNoticeDelay--;
		}

		if (this.zapNoticeDelay == 0 && this.zapNoticeAlpha > 0)
		{
			if (this.zapNoticeAlpha > 0)
			{
				this.zapNoticeAlpha -= 4;
			}

			if (this.zapNoticeAlpha < 0)
			{
				this.zapNoticeAlpha = 0;
			}
		}

		// The tutorial help text appears once waveDelay is down to 50 while the tutorial is
		// pending and not yet dismissed.
		if (this.applet.tutorialPending && this.waveDelay <= 50 && this.helpAlpha == 0 && !this.helpDone)
		{
			this.helpAlpha = 255;
		}

		// When warningTimer runs out below 92% depth, the next wave's counts are rolled; spawnWave
		// needs warningTimer at 0, so the wave starts after this. forceRestart stops scrollWorld
		// from arming the timer again when the intro fades.
		if (this.warningTimer > 0 && --this.warningTimer == 0 && this.progressPct < 92)
		{
			this.applet.logDebug("gnws from 1940");
			this.rollNextWave();
			this.forceRestart = true;
		}

		if (this.helpDone && this.helpAlpha > 0 && (this.helpAlpha -= 10) < 0)
		{
			this.helpAlpha = 0;
		}

		// The accuracy bonus text rises 1 px per tick: 60 ticks at full alpha, then fading by 4
		// per tick for about 64 more.
		if (this.bonusTimer > 0 && this.bonusAlpha > 0)
		{
			this.bonusOffset--;
			if (--this.bonusTimer <= 0)
			{
				this.bonusTimer = 0;
			}
		}

		if (this.bonusAlpha > 0 && this.bonusTimer == 0)
		{
			this.bonusOffset--;
			if ((this.bonusAlpha -= 4) <= 0)
			{
				this.bonusAlpha = 0;
			}

			// Once the bonus text is at 50 alpha or less, firstWave is cleared, so paint's banner
			// says NEXT WAVE from then on.
			if (this.bonusAlpha <= 50)
			{
				if (this.nextWaveAlpha == 0 && this.progressPct < 92)
				{
				}

				this.firstWave = false;
			}
		}

		// pauseTimer, set to 75 by the low-accuracy popup, also clears firstWave when it runs out.
		if (this.pauseTimer > 0 && --this.pauseTimer == 0)
		{
			if (this.progressPct < 92)
			{
			}

			this.firstWave = false;
		}

		if (this.piranhaDelay > 0)
		{
			this.piranhaDelay--;
		}

		// The found screens animate the gem glow, cycling glowFrame 0 to 5 every 15 ticks, and
		// ping-pong fadeValue between 0 and 255 by 2 per tick.
		if (this.state == 9 || this.state == 15)
		{
			if (this.frameCounter % 15 == 0 && ++this.glowFrame > 5)
			{
				this.glowFrame = 0;
			}

			if (this.fadeUp)
			{
				if ((this.fadeValue += 2) > 255)
				{
					this.fadeValue = 255;
					this.fadeUp = !this.fadeUp;
				}
			}
			else if ((this.fadeValue -= 2) < 0)
			{
				this.fadeValue = 0;
				this.fadeUp = !this.fadeUp;
			}
		}

		// The air bar shrinks every 5 ticks; when it goes below 0 the round ends in state 9 and
		// its word count, speed and accuracy are appended to the level history.
		if (this.state == 6 && this.frameCounter % 5 == 0 && --this.timeBarWidth < 0)
		{
			this.timeBarWidth = 0;
			this.state = 9;
			this.youFoundAlpha = 255;
			this.levelHistory.addElement(new Integer(this.bonusWordCount));
			// Speed treats the round as half a minute at five letters a word: correctLetters * 2 /
			// 5 / 1, or 0.4 per letter, so 100 correct letters give 40.
			double minutes = 0.5;
			double inverse = 1.0 / minutes;
			int speed = (int)(this.correctLetters * inverse / 5.0 / (minutes * inverse));
			this.speedHistory.addElement(new Integer(speed));
			// Accuracy as a percentage of correct letters among all typed: 90 right and 10 wrong
			// give 90.
			int accuracy = (int)((double)this.correctLetters / (this.correctLetters + this.wrongLetters) * 100.0);
			this.accuracyHistory.addElement(new Integer(accuracy));
			this.foundScreenDelay = this.waveConfig.getLevelSettings().treasureSecs;
			// The treasure award grows with level and difficulty. Below levelIndex 16 it is 5000 +
			// (levelIndex + 1) * 1500 * difficulty, so levelIndex 3 at difficulty 2 gives 17000;
			// from 16 on it is 5000 + (levelIndex - 15) * 15000 * difficulty, so levelIndex 16 at
			// difficulty 1 gives 20000.
			if (this.levelIndex < 16)
			{
				this.treasurePoints = 5000 + (this.levelIndex + 1) * 1500 * this.applet.difficulty;
			}
			else
			{
				this.treasurePoints = 5000 + (this.levelIndex - 15) * 15000 * this.applet.difficulty;
			}

			this.addScore(this.treasurePoints);
			this.applet.playSound(9);
		}

		// The beam sweeps 8 px per tick from 25 up to zapX; on a board 640 px wide it ends after
		// 77 ticks.
		if (this.zapping && (this.zapProgress += 8) >= this.zapX)
		{
			this.zapping = false;
		}

		// The extra-life text blinks, toggling every 20 ticks, for 250 ticks.
		if (this.extraLifeFlash)
		{
			if (--this.extraLifeTimer <= 0)
			{
				this.extraLifeFlash = false;
				this.extraLifeShown = false;
			}
			else if (this.extraLifeTimer % 20 == 0)
			{
				this.extraLifeShown = !this.extraLifeShown;
			}
		}

		// Intro bubble sounds: a sound becomes ready 300 ms after the last one and plays only when
		// 600 ms have passed since bubbleStart, which is reset on the second sound. So the first
		// two play 300 ms apart, the third 600 ms after the second and the fourth 300 ms after the
		// third.
		if (this.elapsedTime() - this.lastBubbleTime >= 300L && this.showIntro && this.bubblesAvailable)
		{
			this.bubblesReady = true;
		}

		if (this.showIntro && this.bubbleCount < 4 && this.bubblesReady && this.bubblesAvailable && this.elapsedTime() - this.bubbleStart >= 600L)
		{
			if (++this.bubbleCount == 2)
			{
				this.bubbleStart = this.elapsedTime();
			}

			if (this.bubbleCount >= 4)
			{
				this.bubblesAvailable = false;
			}

			this.bubblesReady = false;
			this.applet.playSound(8);
			this.lastBubbleTime = this.elapsedTime();
		}

		// The idle sway freezes once depth reaches 99%.
		if (this.frameCounter % 13 == 0 && this.progressPct < 99)
		{
			this.swayIndex = (this.swayIndex + 1) % 16;
		}

		// waveFrame cycles 0 to 7 every 8 ticks and picks the column of hoseImage that paint
		// shows.
		if (this.frameCounter % 8 == 0)
		{
			this.waveFrame = (this.waveFrame + 1) % 8;
		}

		if (this.messageTimer > 0 && --this.messageTimer == 0)
		{
			this.requestRedraw();
		}

		// The world scrolls only in state 0; any other state clears the scroll flag, which also
		// keeps spawnWave from starting waves.
		if (this.state == 0)
		{
			this.scrollWorld();
			this.requestRedraw();
		}
		else
		{
			this.scrollingDown = false;
		}

		// Caught diver animation: against a shark the sheet advances to column 5 and stays there;
		// under a piranha swarm it wobbles between columns 0 and 1.
		if (this.frameCounter % 4 == 0 && this.diverCaught && this.swimFrame < 5 && this.swarmCount == 0)
		{
			this.swimFrame++;
		}
		else if (this.frameCounter % 4 == 0 && this.diverCaught && this.swarmCount > 0)
		{
			if (this.wobbleUp)
			{
				if (++this.swimFrame == 2)
				{
					this.wobbleUp = false;
					this.swimFrame = 1;
				}
			}
			else if (--this.swimFrame < 0)
			{
				this.wobbleUp = true;
				this.swimFrame = 0;
			}
		}

		// State 1 runs the capture bookkeeping each tick. State 4 waits 1 s after the loss, then
		// lowers the diver 1 px per tick with all capture flags cleared, returning to state 0 once
		// its screen y passes height - 168.
		if (this.state == 1)
		{
			this.spawnBubbles();
		}
		else if (this.state == 4 && this.elapsedTime() - this.deathTime >= 1000L)
		{
			this.diverY++;
			this.surfaceTarget = this.diverY;
			this.playerRising = false;
			this.swarmCount = 0;
			this.playerBehind = true;
			this.playerEaten = false;
			this.waitingForInput = false;
			this.biteSoundPending = true;
			this.swarmAttack = false;
			this.typedWord = "";
			this.diverCaught = false;
			this.swimFrame = 0;
			if (this.diverY - this.scrollOffset > this.height - 144 - 24)
			{
				this.state = 0;
			}
		}

		// Enemy step, skipped in states 3 and 5. leftmostX gathers the smallest x of swimming
		// sharks and piranhas for the ambience sounds below.
		if (this.state != 3 && this.state != 5)
		{
			int leftmostX = this.width;
			// About one tick in 100 adds a decorative bubble at a random x at the bottom of the
			// view. Its frame, 0 to 2, sets both its image and a rising speed of 0.25, 0.5 or 0.75
			// px per tick; a spawn point past the floor is moved to 81 + boardHeight + 14.
			if (Math.random() < 0.01)
			{
				Shark bubble = new Shark();
				bubble.kind = 1;
				bubble.entered = true;
				bubble.x = (int)(Math.random() * this.width);
				bubble.y = this.scrollOffset + this.height - 24;
				if (bubble.y > 81 + this.boardHeight - 14)
				{
					bubble.y = 81 + this.boardHeight + 14;
				}

				bubble.frame = (int)(Math.random() * 3.0);
				bubble.speed = 1.0 * (bubble.frame + 1) / 4.0;
				this.enemies.addElement(bubble);
			}

			// Removal happens at the end of each pass with index-- so the next element is not
			// skipped; moving an element to index 0 shifts only earlier elements, so every later
			// one is still visited once.
			for (int index = 0; index < this.enemies.size(); index++)
			{
				boolean remove = false;
				Shark obj = (Shark)this.enemies.elementAt(index);

				switch (obj.kind)
				{
					case 0:
						switch (obj.state)
						{
							case 0:
							{
								// A swarm attack sends every swimming shark away to the left in
								// state 5.
								if (this.swarmAttack)
								{
									obj.state = 5;
									break;
								}

								// The beam hits a shark once its x is within zapProgress plus the
								// beam width less 42. A zapped shark dies outright whatever its
								// lives, scoring at the screen centre with multipliers of 2 for
								// types 1 and 4, 3 for types 2 and 5, else 1.
								if (this.zapping && obj.x <= this.zapProgress + this.applet.resources.empWaveImage.width - 42)
								{
									obj.state = 3;
									obj.timer = 30;
									obj.lives = -1;
									this.sharksKilled++;
									switch (obj.type)
									{
										case 1:
										case 4:
											this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 2, this.width / 2, (int)obj.y + 40 - this.scrollOffset, false);
											break;
										case 2:
										case 5:
											this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 3, this.width / 2, (int)obj.y + 40 - this.scrollOffset, false);
											break;
										default:
											this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10, this.width / 2, (int)obj.y + 40 - this.scrollOffset, false);
											break;
									}

									// If the zapped shark held a partial prefix, typedWord is
									// cleared so typing is not stuck on a dead target.
									if (obj.typed > 0 && obj.typed < obj.word.length())
									{
										this.typedWord = "";
									}

									break;
								}

								if (obj.entered)
								{
									int sharkX = (int)obj.x;
									if (sharkX < leftmostX)
									{
										leftmostX = sharkX;
									}

									// Swimming enemies keep their depth in view space (viewY),
									// so they stay put on screen while the world scrolls.
									obj.y = obj.viewY + this.scrollOffset;
									// At 99% depth, sharks still beyond the right edge are dropped
									// without a fight.
									if (this.progressPct >= 99 && obj.x >= this.width)
									{
										remove = true;
										this.enemiesRemaining--;
									}

									// A stunned shark toggles every 50 ms until flashCount runs
									// out; the 6 toggles end on the unstunned look.
									if (obj.flashCount > 0)
									{
										if (this.elapsedTime() - obj.lastTime >= 50L)
										{
											obj.stunned = !obj.stunned;
											obj.flashCount--;
											obj.lastTime = this.elapsedTime();
										}
									}
									else
									{
										obj.stunned = false;
									}

									obj.x -= obj.speed;
									// Stealth types 3, 9 and 10 show their word once past
									// mid-screen; onKeyDown ignores them until then.
									if ((obj.type == 3 || obj.type == 10 || obj.type == 9) && obj.x < this.width / 2)
									{
										obj.revealed = true;
									}

									// toxic sharks keep scrambling their untyped letters
									if (obj.type == 4 || obj.type == 5)
									{
										// Toxic sharks (type 4 and 5) re-roll their untyped
										// letters. The first letter changes every letterDelay ticks
										// while nothing is typed. Letter pos changes when
										// frameCounter is a multiple of letterDelay + pos * 10, so later
										// letters change less often. letterDelay is the enemy's,
										// which must be non-zero here.
										if (this.frameCounter % obj.letterDelay == 0 && this.typedWord.length() == 0)
										{
											String letter = null;

											try
											{
												letter = this.applet.findMissingLetter();
											}
											catch (Exception ex)
											{
												System.out.println("Faulted at String s = mApplet.GetPiranhaLetter");
												this.applet.logError("GetPiranhaLetter", "null");
											}

											if (letter != null)
											{
												obj.word = letter.charAt(0) + obj.word.substring(1);
											}
										}

										for (int pos = this.typedWord.length() == 0 ? 1 : this.typedWord.length(); pos < obj.word.length(); pos++)
										{
											if (this.frameCounter % (obj.letterDelay + pos * 10) == 0)
											{
												char c;
												// Type 4 draws 'A' to 'Z' from 65 + nextInt % 26.
												// Type 5 maps a pick of 0 to 41: 0 to 8 give '1' to
												// '9', 9 to 15 seven symbols, 16 to 41 'A' to 'Z',
												// so pick 20 gives 'E'.
												if (obj.type == 4)
												{
													c = (char)(65 + this.randomSource.nextInt() % 26);
												}
												else
												{
													int pick = this.randomSource.nextInt() % 42;
													if (pick <= 8)
													{
														c = (char)(49 + pick);
													}
													else if (pick == 9)
													{
														c = '$';
													}
													else if (pick == 10)
													{
														c = '#';
													}
													else if (pick == 11)
													{
														c = '!';
													}
													else if (pick == 12)
													{
														c = '?';
													}
													else if (pick == 13)
													{
														c = '&';
													}
													else if (pick == 14)
													{
														c = '(';
													}
													else if (pick == 15)
													{
														c = ')';
													}
													else
													{
														c = (char)(pick - 16 + 65);
													}
												}

												String s = obj.word;
												obj.word = s.substring(0, pos) + c + s.substring(pos + 1);
											}
										}
									}

									// Within 40 px of the left edge a shark speeds up by 0.05 per
									// tick.
									if (obj.x <= 40.0)
									{
										obj.speed += 0.05;
									}

									// Once any shark is this close, paint draws the diver after
									// the enemies instead of before them.
									if (obj.x <= 72.0)
									{
										this.playerBehind = false;
									}

									// A shark fully past the left edge catches the diver: the
									// board enters state 1, this shark starts its grab in state 1
									// and every other swimming non-bubble enemy retreats in state
									// 5. While the board is already in state 1, another shark
									// reaching this point is simply removed.
									if (obj.x < -this.enemyWidth && this.state != 1 && this.state != 3)
									{
										this.state = 1;
										obj.state = 1;
										obj.x = -this.enemyWidth;
										obj.frame = 0;
										if (this.livesLeft >= 0)
										{
											for (int other = 0; other < this.enemies.size(); other++)
											{
												Shark temp2 = (Shark)this.enemies.elementAt(other);
												if (temp2.kind != 1 && temp2.state == 0)
												{
													temp2.state = 5;
													temp2.entered = true;
												}
											}
										}

										this.diverCaught = true;
									}
									else if (obj.x < -this.enemyWidth && this.state == 1 && this.state != 3)
									{
										this.enemiesRemaining--;
										remove = true;
									}

									if (this.frameCounter % 6 == 0)
									{
										obj.frame = (obj.frame + 1) % sharkFrames.length;
									}

									break;
								}

								boolean canEnter = true;

								// A queued shark (entered false) joins the reachable set only if
								// it overlaps no reachable leader and would not run into one.
								// Otherwise it stays off to the right and is tried again next
								// tick.
								for (int other = 0; other < this.reachableEnemies.size(); other++)
								{
									Shark leader = (Shark)this.reachableEnemies.elementAt(other);
									if (!remove && this.progressPct >= 99 && obj.x >= this.width)
									{
										this.enemiesRemaining--;
										remove = true;
									}

									if (leader != obj && leader.entered)
									{
										Rectangle leaderBox = new Rectangle((int)leader.x, leader.viewY + 10, this.enemyWidth * 2, 25);
										Rectangle sharkBox = new Rectangle((int)obj.x, obj.viewY + 10, this.enemyWidth * 2, 25);
										if (leaderBox.intersects(sharkBox))
										{
											canEnter = false;
											break;
										}

										// would this shark catch up with the one ahead while still on screen
										sharkBox.x = leaderBox.x;
										if (leaderBox.intersects(sharkBox))
										{
											// catchTime is the number of ticks for the queued
											// shark to close on the leader's back edge; the
											// leader's x at that time decides. Example: leader at
											// 100 moving 1, queued shark at 741 moving 0.5,
											// enemyWidth 100: closing -0.5, catchTime (200 - 741)
											// / -0.5 = 1082, leader x then 100 - 1082 = -982, not
											// above 50, so this leader does not block it.
											double closing = obj.speed - leader.speed;
											double catchTime = (leader.x + this.enemyWidth - obj.x) / closing;
											if (leader.x - catchTime * leader.speed > 50.0)
											{
												canEnter = false;
												break;
											}
										}
									}
								}

								if (canEnter)
								{
									obj.entered = true;
									this.reachableEnemies.addElement(obj);
								}

								break;
							}
							// Grab: the shark turns and swims right at 2 px per tick level with
							// the diver; between x -70 and -30 it takes hold, moving to state 2
							// with a 60-tick hold and a full bubble chance.
							case 1:
								this.playerBehind = false;
								if (this.frameCounter % 8 == 0 && obj.frame < 4)
								{
									obj.frame++;
								}

								obj.speed = 2.0;
								obj.x += obj.speed;
								obj.y = this.diverY;
								if (obj.x > -70.0 && obj.x <= -30.0)
								{
									this.applet.playSound(3);
									obj.state = 2;
									obj.bubbleChance = 1.0;
									obj.frame = 0;
									obj.timer = 60;
								}

								break;
							// Carry: the shark drags the diver right at 2.5 px per tick while
							// bubbles trail, bubbleChance falling 0.01 per tick. Leaving the right
							// edge costs a life; with lives left, the wave state resets, the next
							// wave is rolled and the diver restarts 80 px above the view top in
							// state 4.
							case 2:
								this.playerRising = true;
								this.playerEaten = true;
								if (obj.bubbleChance > 0.0)
								{
									obj.bubbleChance -= 0.01;
									if (Math.random() < obj.bubbleChance)
									{
										Shark bubbleEffect = new Shark();
										bubbleEffect.kind = 1;
										bubbleEffect.entered = true;
										bubbleEffect.x = 20.0 + obj.x + (Math.random() - 0.5) * 8.0;
										bubbleEffect.y = 11.0 + obj.y + (Math.random() - 0.5) * 8.0;
										bubbleEffect.frame = (int)(Math.random() * 3.0);
										bubbleEffect.speed = 1.0 + Math.random();
										this.enemies.addElement(bubbleEffect);
									}
								}

								this.waitingForInput = true;
								obj.speed = 2.5;
								obj.x += obj.speed;
								if (obj.timer > 0)
								{
									obj.timer--;
								}
								else if (this.frameCounter % 8 == 0 && obj.frame < 4)
								{
									obj.frame++;
								}

								if (obj.x > this.width + (this.enemyWidth - 40))
								{
									this.enemiesRemaining--;
									remove = true;
									// livesLeft below 0 moves the board to state 3, where update
									// builds the result screen.
									if (--this.livesLeft < 0)
									{
										this.state = 3;
									}
									else
									{
										if (this.tutorialWave)
										{
											this.applet.tutorialPending = false;
											this.helpDone = false;
											this.helpAlpha = 0;
											this.rollNextWave();
										}

										this.tutorialWave = false;
										this.waveDelay = 50;
										this.firstWave = false;
										this.streak = 0;
										this.multiplier = 1.0;
										this.consecutiveWaves = 0;
										this.bonusAlpha = 0;
										this.bonusOffset = 0;
										this.state = 4;
										this.applet.logDebug("Player died in shark wave");
										this.rollNextWave();
										this.zapperUsed = false;
										this.deathTime = this.elapsedTime();
										this.introAlpha = 255;
										this.diverY = this.scrollOffset;
										if (this.progressPct <= 92)
										{
											this.showIntro = true;
											this.introAlpha = 255;
											this.bubblesReady = true;
											this.bubbleCount = 0;
										}

										this.diverY = this.scrollOffset - 80;
										this.diverCaught = false;
										this.swimFrame = 0;
									}
								}

								break;
							// Hit pause: the shark flickers for 30 ticks, then dies if lives is
							// below 0, or swims on with its new word.
							case 3:
								if (obj.timer > 0)
								{
									obj.timer--;
									if (this.frameCounter % 3 == 0)
									{
										obj.frame = (obj.frame + 1) % 2;
									}

									break;
								}

								if (obj.lives < 0)
								{
									obj.state = 4;
									this.enemies.removeElementAt(index);
									this.enemies.insertElementAt(obj, 0);
									obj.frame = 0;
									// The wave is cleared when every non-bubble enemy is in state
									// 4; waveCleared makes the stats and bonus happen once per
									// wave.
									boolean allDone = true;

									for (int other = 0; other < this.enemies.size(); other++)
									{
										Shark temp2 = (Shark)this.enemies.elementAt(other);
										if (temp2.kind != 1 && temp2.state != 4)
										{
											allDone = false;
											break;
										}
									}

									if (allDone && !this.waveCleared)
									{
										this.waveCleared = true;
										this.firstWave = false;
										// waveStart turns from start time into duration here; if
										// it was never set, the difference is the full wall-clock
										// time, far above 10^9 ms, and nothing is recorded.
										// Example: 19 hits and 1 miss give 95, which earns the
										// bonus unless the wave was the tutorial or used the
										// zapper; otherwise the next wave is rolled at once behind
										// a 75-tick warning.
										this.waveStart = this.elapsedTime() - this.waveStart;
										int accuracy = 0;
										if (this.waveStart < 1000000000L)
										{
											this.waveDurations.addElement(new Long(this.waveStart));
											accuracy = (int)((double)this.hits / (this.hits + this.misses) * 100.0);
											this.waveAccuracies.addElement(new Integer(accuracy));
											if (accuracy >= 95 && !this.tutorialWave && !this.zapperUsed)
											{
												this.consecutiveWaves++;
												this.applet.playSound(10);
												this.bonusTimer = 60;
												this.bonusAlpha = 255;
												this.bonusOffset = 0;
												this.giveWaveBonus(accuracy, this.wavePoints);
											}
											else if ((accuracy < 95 || this.zapperUsed) && this.progressPct < 92)
											{
												this.rollNextWave();
												this.warningTimer = 75;
												this.waveDelay = 50;
											}
										}

										if (!this.tutorialWave)
										{
											this.showAccuracyPopup(accuracy);
										}
									}

									break;
								}

								if (obj.lives >= 0)
								{
									obj.state = 0;
									obj.frame = 0;
								}

								break;
							// Dying: the shark rises 2 px per tick and is removed once 50 px above
							// the view. The last one out resets the wave counters and, after a
							// bonus wave, rolls the next wave here, since a low-accuracy wave
							// already did so in state 3.
							case 4:
								obj.y -= 2.0;
								obj.viewY = (int)(obj.viewY - 2.0);
								if (obj.viewY < -50)
								{
									if (--this.enemiesRemaining == 0)
									{
										this.wavePoints = 0;
										this.hits = 0;
										this.misses = 0;
										int lastAccuracy = 0;
										if (this.waveAccuracies.size() > 0)
										{
											lastAccuracy = (Integer)this.waveAccuracies.elementAt(this.waveAccuracies.size() - 1);
										}
										else if (this.tutorialWave)
										{
											this.rollNextWave();
											this.forceRestart = true;
										}

										if (this.progressPct < 92 && !this.zapperUsed && lastAccuracy >= 95)
										{
											this.rollNextWave();
											this.warningTimer = 50;
										}

										this.tutorialWave = false;
										this.zapperUsed = false;
									}

									obj.entered = false;
									remove = true;
								}

								if (this.frameCounter % 2 == 0 && obj.frame < 15)
								{
									obj.frame++;
								}

								break;
							// Retreat: the shark accelerates left by 0.15 per tick and is removed
							// past the left edge, lowering the wave count.
							case 5:
								obj.speed += 0.15;
								obj.y = obj.viewY + this.scrollOffset;
								obj.x -= obj.speed;
								if (obj.x <= -this.enemyWidth)
								{
									remove = true;
									this.enemiesRemaining--;
								}

								if (this.frameCounter % 6 == 0)
								{
									obj.frame = (obj.frame + 1) % sharkFrames.length;
								}

								break;
							default:
								break;
						}

						break;
					// Bubbles wobble sideways by up to (frame + 1) / 8 px and rise by their speed;
					// they are removed once 8 px above the view or above world y 81.
					case 1:
						obj.x += (Math.random() - 0.5) * (obj.frame + 1) / 4.0;
						obj.y -= obj.speed;
						if (!(obj.y < this.scrollOffset - 8) && !(obj.y < 81.0))
						{
							break;
						}

						remove = true;
						break;
					case 2:
						switch (obj.state)
						{
							// Swimming piranha: depth follows viewY, clamped between world y 89
							// and 81 + boardHeight + 32. The zapper hits it once x is at or left
							// of zapProgress, without the beam-width allowance sharks get.
							case 0:
							{
								int piranhaX = (int)obj.x;
								if (piranhaX < leftmostX)
								{
									leftmostX = piranhaX;
								}

								obj.y = obj.viewY + this.scrollOffset;
								if (this.frameCounter % 6 == 0)
								{
									obj.frame = (obj.frame + 1) % piranhaFrames.length;
								}

								if (obj.y < 89.0)
								{
									obj.y = 89.0;
									obj.viewY = (int)(obj.y - this.scrollOffset);
								}

								if (obj.y > 81 + this.boardHeight + 150 - 118)
								{
									obj.y = 81 + this.boardHeight + 150 - 118;
									obj.viewY = (int)(obj.y - this.scrollOffset);
								}

								if (this.zapping && obj.x <= this.zapProgress)
								{
									obj.state = 4;
									switch (obj.type)
									{
										case 3:
											this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 2, this.width / 2, (int)obj.y + 40 - this.scrollOffset, true);
											break;
										case 6:
											this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 3, this.width / 2, (int)obj.y + 40 - this.scrollOffset, true);
											break;
										case 7:
											this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10 * 4, this.width / 2, (int)obj.y + 40 - this.scrollOffset, true);
											break;
										default:
											this.showPointsPopup(DordeNexGame.wordScore(obj.word) * 10, this.width / 2, (int)obj.y + 40 - this.scrollOffset, true);
											break;
									}

									this.piranhasKilled++;
									break;
								}

								// During a swarm, piranhas still right of x 45 switch to the
								// biting approach in state 7 while swarmCount is at most 4; once
								// it passes 4, the rest retreat in state 5.
								if (this.swarmAttack && this.swarmCount <= 4 && obj.x > 45.0)
								{
									this.swarmCount++;
									obj.state = 7;
									obj.frame = 0;
									break;
								}

								if (this.progressPct >= 99 && obj.x >= this.width)
								{
									remove = true;
								}

								obj.x -= obj.speed;
								if (obj.x <= 40.0)
								{
									obj.speed += 0.05;
								}

								// entered only marks a piranha that is on screen; piranhas do not
								// go through the queue check that sharks use.
								if (obj.x < this.width)
								{
									obj.entered = true;
								}

								if ((obj.type == 3 || obj.type == 7) && obj.x < this.width / 2)
								{
									obj.revealed = true;
								}

								if (this.swarmCount > 4)
								{
									obj.state = 5;
									obj.frame = 0;
								}

								// The first piranha past x -50 starts the capture: the board
								// enters state 1 with swarmAttack set, which draws other piranhas
								// into the swarm through the check above.
								if (obj.x < -50.0 && this.state != 1 && this.state != 3)
								{
									this.playerBehind = true;
									this.state = 1;
									this.swarmAttack = true;
									if (this.swarmCount <= 4)
									{
										this.swarmCount++;
										obj.state = 7;
									}
									else
									{
										obj.state = 5;
									}

									obj.x = -50.0;
									obj.frame = 0;
									this.diverCaught = true;
									break;
								}

								if (obj.x < -50.0)
								{
									remove = true;
									this.enemiesRemaining--;
								}

								break;
							}
							// Latching: a piranha in state 1 swims right level with the diver and,
							// between x -50 and 20, bites on in state 6, placed 15 px above the
							// highest piranha already in state 6, or at the diver's depth if there
							// is none.
							case 1:
								if (this.frameCounter % 8 == 0 && obj.frame < 4)
								{
									obj.frame++;
								}

								obj.speed = 2.0;
								obj.x += obj.speed;
								obj.y = this.diverY;
								obj.y -= 2.0;
								if (obj.x > -50.0 && obj.x <= 20.0)
								{
									this.applet.playSound(3);
									obj.state = 6;
									obj.bubbleChance = 1.0;
									double topY = 99999.0;

									for (int other = 0; other < this.enemies.size(); other++)
									{
										Shark biter = (Shark)this.enemies.elementAt(other);
										if (biter.state == 6 && biter.y < topY)
										{
											topY = biter.y;
										}
									}

									if (topY == 99999.0)
									{
										obj.y = this.diverY;
									}
									else
									{
										obj.y = topY - 15.0;
									}
								}

								break;
							// Carry: like the shark's, a piranha drags right at 2 px per tick
							// trailing bubbles. With no spare lives left, passing width - 80 moves
							// the board to state 3 and records the wave's duration and accuracy.
							case 2:
								if (obj.bubbleChance > 0.0)
								{
									obj.bubbleChance -= 0.01;
									if (Math.random() < obj.bubbleChance)
									{
										Shark bubbleEffect = new Shark();
										bubbleEffect.kind = 1;
										bubbleEffect.entered = true;
										bubbleEffect.x = 20.0 + obj.x + (Math.random() - 0.5) * 8.0;
										bubbleEffect.y = 11.0 + obj.y + (Math.random() - 0.5) * 8.0;
										bubbleEffect.frame = (int)(Math.random() * 3.0);
										bubbleEffect.speed = 1.0 + Math.random();
										this.enemies.addElement(bubbleEffect);
									}
								}

								obj.speed = 2.0;
								obj.x += obj.speed;
								obj.y = this.diverY;
								if (obj.timer > 0)
								{
									obj.timer--;
								}
								else if (this.frameCounter % 8 == 0 && obj.frame < 9)
								{
									obj.frame++;
								}

								if (obj.x > this.width + 50)
								{
									remove = true;
								}

								if (obj.x > this.width - 80 && this.livesLeft == 0)
								{
									this.state = 3;
									this.applet.gameStopped = true;
									this.waveStart = this.elapsedTime() - this.waveStart;
									if (this.waveStart < 1000000000L)
									{
										this.waveDurations.addElement(new Long(this.waveStart));
										int accuracy = (int)((double)this.hits / (this.hits + this.misses) * 100.0);
										this.waveAccuracies.addElement(new Integer(accuracy));
									}

									this.hits = 0;
									this.misses = 0;
								}

								break;
							// Dying piranha: it rises 2 px per tick. The first one to find every
							// non-bubble enemy in state 4 records the wave stats and bonus, then
							// below 92% rolls the next wave at once, with forceRestart after the
							// tutorial or a 50-tick warning otherwise.
							case 4:
							{
								obj.y -= 2.0;
								boolean allDone = true;

								for (int other = 0; other < this.enemies.size(); other++)
								{
									Shark temp2 = (Shark)this.enemies.elementAt(other);
									if (temp2.kind != 1 && temp2.state != 4)
									{
										allDone = false;
										break;
									}
								}

								if (allDone && !this.waveCleared)
								{
									this.waveCleared = true;
									this.waveStart = this.elapsedTime() - this.waveStart;
									if (this.waveStart < 1000000000L)
									{
										this.waveDurations.addElement(new Long(this.waveStart));
										int accuracy = (int)((double)this.hits / (this.hits + this.misses) * 100.0);
										this.waveAccuracies.addElement(new Integer(accuracy));
										if (accuracy >= 95 && !this.tutorialWave && !this.zapperUsed)
										{
											this.consecutiveWaves++;
											this.applet.playSound(10);
											this.bonusAlpha = 255;
											this.bonusTimer = 60;
											this.bonusOffset = 0;
											this.giveWaveBonus(accuracy, this.wavePoints);
										}

										if (!this.tutorialWave)
										{
											this.showAccuracyPopup(accuracy);
										}
									}

									this.hits = 0;
									this.misses = 0;
									this.wavePoints = 0;
									if (this.tutorialWave && this.progressPct < 92)
									{
										this.forceRestart = true;
										this.rollNextWave();
									}
									else if (this.progressPct < 92 && !this.tutorialWave)
									{
										this.rollNextWave();
										this.warningTimer = 50;
										this.firstWave = false;
									}

									this.tutorialWave = false;
								}

								// Removed once 50 px above the view or above the surface line at
								// world y 81.
								if (obj.y - this.scrollOffset < -50.0 || obj.y < 81.0)
								{
									this.enemiesRemaining--;
									if (this.enemiesRemaining == 0)
									{
										this.firstWave = false;
										this.zapperUsed = false;
									}

									remove = true;
								}

								if (this.frameCounter % 2 == 0 && obj.frame < 15)
								{
									obj.frame++;
								}

								break;
							}
							case 5:
								obj.speed += 0.15;
								obj.y = obj.viewY + this.scrollOffset;
								obj.x -= obj.speed;
								if (obj.x <= -50.0)
								{
									remove = true;
									this.enemiesRemaining--;
								}

								if (this.frameCounter % 6 == 0)
								{
									obj.frame = (obj.frame + 1) % piranhaFrames.length;
								}

								if (obj.frame >= piranhaFrames.length)
								{
									obj.frame = 0;
								}

								break;
							// Bitten on: while the diver rises, the piranha rises with it;
							// otherwise a 150-tick piranhaDelay starts, and when update has
							// counted it to 0 the diver begins rising. The last enemy to clear the
							// view top costs a life, and with lives left the wave resets and the
							// diver restarts above the view in state 4.
							case 6:
								this.playerEaten = true;
								if (this.playerRising)
								{
									obj.y -= 2.0;
								}
								else if (this.piranhaDelay < 0)
								{
									this.piranhaDelay = 150;
								}
								else if (this.piranhaDelay == 0)
								{
									this.playerRising = true;
									this.piranhaDelay = -1;
								}

								if (obj.y - this.scrollOffset < -50.0)
								{
									remove = true;
									if (--this.enemiesRemaining == 0)
									{
										if (--this.livesLeft >= 0)
										{
											if (this.tutorialWave)
											{
												this.rollNextWave();
											}

											this.tutorialWave = false;
											this.streak = 0;
											this.multiplier = 1.0;
											this.state = 4;
											this.applet.logDebug("Player died in piranha wave");
											this.rollNextWave();
											this.firstWave = false;
											this.zapperUsed = false;
											this.waitingForInput = true;
											this.deathTime = this.elapsedTime();
											this.introAlpha = 255;
											this.diverY = this.scrollOffset;
											this.consecutiveWaves = 0;
											this.bonusAlpha = 0;
											this.bonusOffset = 0;
											if (this.progressPct <= 92)
											{
												this.showIntro = true;
												this.introAlpha = 255;
												this.bubblesReady = true;
												this.bubbleCount = 0;
											}

											this.diverY = this.scrollOffset - 80;
											this.waitingForInput = false;
											this.diverCaught = false;
											this.swimFrame = 0;
										}
										else
										{
											this.state = 3;
										}
									}
								}

								if (this.frameCounter % 4 == 0 && obj.x <= 40.0)
								{
									obj.frame = (obj.frame + 1) % biteFrames.length;
									break;
								}

								if (this.frameCounter % 3 == 0)
								{
									obj.frame = (obj.frame + 1) % 3;
								}

								break;
							// Swarm approach: accelerating by 0.1 per tick, the piranha swims left
							// to x 39 and bites on there in state 6, playing the bite sound once
							// per capture; on the way it descends toward the diver's depth in even
							// steps.
							case 7:
							{
								this.playerEaten = true;
								this.playerBehind = true;
								obj.speed += 0.1;
								if (this.frameCounter % 4 == 0 && obj.x <= 40.0)
								{
									obj.frame = (obj.frame + 1) % biteFrames.length;
								}
								else if (this.frameCounter % 3 == 0)
								{
									obj.frame = (obj.frame + 1) % 3;
								}

								// swim in to the player and match its depth on the way
								double biteX = 39.0;
								if (obj.x > biteX)
								{
									if ((obj.x -= obj.speed) <= biteX)
									{
										obj.x = biteX;
										obj.state = 6;
										if (this.biteSoundPending)
										{
											this.biteSoundPending = false;
											this.applet.playSound(3);
										}
									}

									if (obj.y < this.diverY)
									{
										// A descentStep at or above 65536 is computed here once:
										// remaining distance over remaining ticks, capped at 5 px.
										// Example: x 239 at speed 2 leaves 100 ticks, and 300 px
										// above the diver gives 3 px per tick.
										if (obj.descentStep >= 65536.0)
										{
											double steps = (obj.x - biteX) / obj.speed;
											double step = (this.diverY - obj.y) / steps;
											if (step > 5.0)
											{
												step = 5.0;
											}

											obj.descentStep = step;
										}

										obj.y += obj.descentStep;
										obj.viewY = (int)(obj.viewY + obj.descentStep);
										if (obj.y >= this.diverY)
										{
											obj.y = this.diverY;
											obj.viewY = (int)(obj.y - this.scrollOffset);
											obj.descentStep = 0.0;
										}

										break;
									}

									obj.y = this.diverY;
									obj.viewY = this.diverY - this.scrollOffset;
									break;
								}

								// A piranha already at or left of x 39 sits at the diver's depth
								// and, if left of -15, swims right 2 px per tick before biting on.
								obj.y = this.diverY;
								obj.viewY = this.diverY - this.scrollOffset;
								if (obj.x < -15.0)
								{
									obj.x += 2.0;
									break;
								}

								obj.state = 6;
								break;
							}
							default:
								break;
						}

						break;
					default:
						break;
				}

				if (remove)
				{
					this.enemies.removeElementAt(index);
					index--;
				}
			}

			// The swarm is full when more than 4 piranhas bite or when it holds every remaining
			// enemy; 50 ticks after that the diver starts rising.
			if ((this.swarmCount > 4 || this.swarmCount >= this.enemiesRemaining) && !this.playerRising && this.state == 1 && ++this.swarmTicks > 50)
			{
				this.playerRising = true;
				this.swarmTicks = 0;
			}

			if (this.state == 0)
			{
				this.spawnWave();
			}

			// Ambience by the nearest enemy's x: within 10 px one sound plays once on entry,
			// within 50 another plays once on entry, and within 95 that second sound repeats every
			// 300 ticks. ambienceLevel keeps a level from retriggering every tick.
			if (this.state == 0)
			{
				if (leftmostX <= 10)
				{
					if (this.ambienceLevel != 3)
					{
						this.applet.playSound(2);
						this.ambienceLevel = 3;
						this.lastAmbienceTick = this.frameCounter;
					}
				}
				else if (leftmostX <= 50)
				{
					if (this.ambienceLevel != 2)
					{
						this.applet.playSound(1);
						this.ambienceLevel = 2;
						this.lastAmbienceTick = this.frameCounter;
					}
				}
				else if (leftmostX <= 95 && (this.ambienceLevel != 1 || this.frameCounter - this.lastAmbienceTick >= 300))
				{
					this.applet.playSound(1);
					this.ambienceLevel = 1;
					this.lastAmbienceTick = this.frameCounter;
				}
			}
		}

		// Bottom reached: diverY is capped at 81 + 2470 + 72 - 28 = 2595, so 2590 is hit near
		// the floor. Once only bubbles remain, the shipwreck round starts with a 5-second
		// countdown.
		if (this.diverY >= 2590 && this.state == 0)
		{
			boolean enemiesLeft = false;
			this.scrollWorld();

			for (int index = 0; index < this.enemies.size(); index++)
			{
				if (((Shark)this.enemies.elementAt(index)).kind != 1)
				{
					enemiesLeft = true;
					break;
				}
			}

			if (!enemiesLeft)
			{
				this.waitingForInput = false;
				this.diverCaught = false;
				this.applet.playSound(11);
				this.shipwreckCountdown = 5;
				this.typedWord = "";
				this.treasureWord = "";
				this.state = 10;
				this.showIntro = false;
				this.bonusWordCount = 0;
				this.shipwreckStart = System.currentTimeMillis();
				int accuracy = (int)((double)this.hits / (this.hits + this.misses) * 100.0);
				this.waveStart = this.elapsedTime() - this.waveStart;
				if (this.waveStart < 1000000000L)
				{
					this.waveAccuracies.addElement(new Integer(accuracy));
					this.waveDurations.addElement(new Long(this.waveStart));
				}
			}
		}

		// Shipwreck countdown: shipwreckCountdown drops by 1 on each update that finds 1000
		// wall-clock ms since the last drop, and at 0 the board moves to state 6.
		if (this.state == 10)
		{
			if (this.shipwreckCountdown > 0)
			{
				if (System.currentTimeMillis() - this.shipwreckStart >= 1000L)
				{
					this.shipwreckCountdown--;
					this.shipwreckStart = System.currentTimeMillis();
				}
			}
			else
			{
				this.state = 6;
			}
		}
		else if (this.state == 6)
		{
			if (this.state != 9)
			{
				int lineNo = 3468;
				try
				{
					// A fresh treasure word is drawn whenever the last one was finished, drawing
					// again until it is not in usedWords, and it is recorded there before play
					// continues.
					if (this.treasureWord.equals(""))
					{
						this.treasureWord = this.applet.getTreasureWord(this.waveConfig.treasureScore, this.waveConfig.maxTreasureScore);
						lineNo = 3471;

						while (this.usedWords.containsKey(this.treasureWord))
						{
							this.treasureWord = this.applet.getTreasureWord(this.waveConfig.treasureScore, this.waveConfig.maxTreasureScore);
						}

						lineNo = 3474;
						this.usedWords.put(this.treasureWord, this.treasureWord);
						lineNo = 3476;
						this.waveConfig.raiseTreasureScore();
						lineNo = 3478;
						this.applet.logDebug("Choosing treasure word");
					}
				}
				catch (Exception ex)
				{
					this.applet.logDebug("Keydown: " + lineNo);
					if (this.treasureWord != null)
					{
						this.applet.logDebug("Tword = " + this.treasureWord);
					}
					else
					{
						this.applet.logDebug("Tword is null");
					}

					this.applet.logDebug("mUsedWords.size() = " + this.usedWords.size());
					this.applet.logError("Keydown: line = " + lineNo, ex.toString());
				}
			}
		}
		else if (this.state == 12)
		{
			// State 12 retries every tick, showing the please-wait notice, until the four map
			// images are loaded, then decodes them before advancing.
			if (!this.applet.resources.mapBackground.isLoaded() || !this.applet.resources.mapShip.isLoaded() || !this.applet.resources.pointImage.isLoaded() || !this.applet.resources.mapX.isLoaded())
			{
				this.applet.showPleaseWait(true);
				return;
			}

			this.applet.resources.mapBackground.decodeImage();
			this.applet.resources.pointImage.decodeImage();
			this.applet.resources.mapShip.decodeImage();
			this.applet.resources.mapX.decodeImage();
			// Carries this level's typing time, hit count and typo count into the applet totals
			// that the result screen reads. The totals go into sessionTime, sessionHits and
			// sessionTypos, in that order.
			this.applet.sessionTime += this.typingTime;
			this.applet.sessionHits += this.hitCount;
			this.applet.sessionTypos += this.typoCount;
			this.applet.advanceLevel();
		}
		else if (this.state == 3 && this.resultScreen == null)
		{
			// Words per minute is hits / 5 / minutes, with minutes taken from the applet's
			// sessionTime in ms. Both branches give the same result. 300 hits in 30000 ms is 0.5
			// minutes, which gives 120.
			double minutes = this.applet.sessionTime / 1000.0 / 60.0;
			int wordsPerMinute;
			if (minutes < 1.0)
			{
				double inverse = 1.0 / minutes;
				wordsPerMinute = (int)(this.applet.sessionHits * inverse / 5.0 / (minutes * inverse));
			}
			else
			{
				wordsPerMinute = (int)(this.applet.sessionHits / 5.0 / minutes);
			}

			// Builds the result screen once; resultScreen stays non-null afterwards, which keeps
			// this branch from repeating.
			this.applet.bottomBar.setLocked(true);
			this.resultScreen = new ResultScreen(this.applet.resources, this.labelFont, this.applet);
			this.resultScreen.setBounds(0, 0, this.applet.appWidth, this.applet.appHeight - 30 - 24);
			this.resultScreen.score = this.score;
			this.resultScreen.level = this.levelIndex + 1;
			this.resultScreen.wordsPerMinute = wordsPerMinute;
			// Session accuracy is hits over hits plus typos, so 950 and 50 give 95. With no
			// recorded hits, typos or time the screen is flagged as having no stats.
			this.resultScreen.accuracy = (int)((double)this.applet.sessionHits / (this.applet.sessionHits + this.applet.sessionTypos) * 100.0);
			if (this.applet.sessionHits == 0L && this.applet.sessionTypos == 0L && this.applet.sessionTime == 0L)
			{
				this.resultScreen.statsUnavailable = true;
			}

			this.resultScreen.elapsedSeconds = (int)((this.elapsedTime() - this.applet.playStartTime) / 1000L);
			this.applet.widgetManager.addWidget(this.resultScreen);
		}
		else if (this.state == 16 && !this.levelCompleteDone)
		{
			double mult = 0.0;
			if (this.accuracyPct == 95)
			{
				mult = 0.25;
			}
			else if (this.accuracyPct == 96)
			{
				mult = 0.5;
			}
			else if (this.accuracyPct == 97)
			{
				mult = 0.75;
			}
			else if (this.accuracyPct == 98)
			{
				mult = 1.0;
			}
			else if (this.accuracyPct == 99)
			{
				mult = 1.5;
			}
			else if (this.accuracyPct == 100)
			{
				mult = 2.0;
			}

			if (this.accuracyPct >= 95)
			{
				int realPts = (int)(this.levelPoints * mult * this.accuracyStreak * (this.applet.difficulty + 1) / 10.0) * 10;
				if (this.levelPoints == 0 || mult == 0.0 || this.accuracyStreak == 0 || this.applet.difficulty + 1 == 0 || realPts == 0)
				{
					this.applet.logError("AccuracyError");
					this.applet.logValue("errLevelPoints", this.levelPoints);
					this.applet.logField("errMult", String.valueOf(mult));
					this.applet.logValue("errTotalMaxEfficiencies", this.accuracyStreak);
					this.applet.logValue("errGameDiff", this.applet.difficulty + 1);
					this.applet.logValue("errRealPts", realPts);
					this.applet.logField("Function", "Board::Draw");
					this.applet.dumpState();
				}

				this.lastWaveBonus = realPts;
				this.addScore(realPts);
			}

			this.levelCompleteDone = true;
		}

		// Popups drift up 1 px every second tick and are removed from both the list and the
		// container when their lifetime runs out.
		Enumeration popups = this.floatingTexts.elements();
		while (popups.hasMoreElements())
		{
			FloatingText popup = (FloatingText)popups.nextElement();
			popup.requestRedraw();
			if (this.frameCounter % 2 == 0 && popup.posY > 0)
			{
				popup.moveTo(popup.posX, popup.posY - 1);
			}

			if (--popup.lifetime <= 0)
			{
				this.floatingTexts.removeElement(popup);
				this.container.removeWidget(popup);
			}
		}

		// Once the view has scrolled past the backdrop image's height, the backdrop is no longer
		// drawn.
		if (this.scrollOffset > ((AppSettings)this.applet.resources).images[23].height)
		{
			this.showBackdrop = false;
		}

		// the air bar blinks faster as it runs out
		if (this.timeBarWidth / 240.0 <= 0.33333)
		{
			// Blink speed: at a third of the bar (80 px) the alpha swings by 4 per tick, at a
			// sixth (40 px) by 8, between 170 and 255.
			int blinkStep;
			if (this.timeBarWidth / 240.0 <= 0.1666666)
			{
				blinkStep = 8;
			}
			else
			{
				blinkStep = 4;
			}

			if (this.flashRising && (this.flashAlpha += blinkStep) > 255)
			{
				this.flashRising = false;
				this.flashAlpha = 255;
			}
			else if (!this.flashRising && (this.flashAlpha -= blinkStep) < 170)
			{
				this.flashRising = true;
				this.flashAlpha = 170;
			}
		}

		// The grey-tinted mountain copy is built once, as soon as the source image loads.
		if (this.applet.resources.mountainImage.isLoaded() && this.applet.resources.tintedMountainImage == null)
		{
			this.applet.resources.tintedMountainImage = this.applet.resources.tint(this.applet.resources.mountainImage, new Color2(200, 200, 200, 255));
			this.applet.resources.mountainImage.decodeImage();
			this.applet.resources.tintedMountainImage.decodeImage();
		}

		// gemGlow is replaced by its reflection once loaded, only while its height is still 160.
		if (this.applet.resources.gemGlow.isLoaded() && this.applet.resources.gemGlow.height == 160)
		{
			this.applet.resources.gemGlow = this.applet.resources.createReflection(this.applet.resources.gemGlow);
			this.applet.resources.gemGlow.decodeImage();
		}

		this.requestRedraw();
	}

	/**
	 * Moves the diver and view down for one tick and derives depth from diverY. The diver sinks by
	 * diverSpeed every second tick, the view follows only after scrollingDown is set, and both
	 * stop at the board's bottom. Water tiles and the rising water layers move with the view, and
	 * each newly reached depth percent adds score.
	 */
	private void scrollWorld()
	{
		this.deathRecorded = false;
		// The intro image fades by 4 per tick once the diver is 70 px below the surface line on
		// screen; when it is gone, a 50-tick warning starts the first wave unless the tutorial or
		// a forced restart is pending.
		if (this.showIntro && this.diverY - this.scrollOffset - 81 > 70 && (this.introAlpha -= 4) < 0)
		{
			this.introAlpha = 0;
			if (!this.applet.tutorialPending && this.warningTimer == 0 && !this.forceRestart)
			{
				this.warningTimer = 50;
			}
		}

		if (this.frameCounter % 2 == 0)
		{
			this.diverY += this.waveConfig.getLevelSettings().diverSpeed;
			if (this.progressPct >= 60)
			{
				this.waterRising = true;
			}

			if (this.scrollingDown)
			{
				int step = this.waveConfig.getLevelSettings().diverSpeed;
				this.scrollOffset += step;
				this.showIntro = false;
				if (this.state == 0)
				{
					// Rising water layers are placed once below the view, A 370 px below D, then
					// move up at different rates, A fastest at 0.7 and D slowest at 0.4, so the
					// gaps between them shrink as the view scrolls.
					if (this.waterRising && this.waterlineA == 65536.0)
					{
						this.waterlineD = this.height - 24.0;
						this.waterlineC = this.waterlineD + 100.0;
						this.waterlineB = this.waterlineD + 210.0;
						this.waterlineA = this.waterlineD + 370.0;
					}
					else if (this.waterRising)
					{
						this.waterlineA -= 0.7;
						this.waterlineB -= 0.65;
						this.waterlineC -= 0.55;
						this.waterlineD -= 0.4;
					}
				}

				// Water tiles wrap back below the view once a full 256-px tile has passed the top.
				if (this.progressPct < 100)
				{
					this.waterOffsetA -= step;
					this.waterOffsetB -= step;
					this.waterOffsetC -= step;
					if (this.waterOffsetA <= -256)
					{
						this.waterOffsetA = this.height - 24;
					}

					if (this.waterOffsetB <= -256)
					{
						this.waterOffsetB = this.height - 24;
					}

					if (this.waterOffsetC <= -256)
					{
						this.waterOffsetC = this.height - 24;
					}
				}
			}
		}

		// The intro shows again whenever the view is not scrolling and depth is below 92%.
		if (!this.scrollingDown && this.progressPct < 92)
		{
			this.showIntro = true;
		}

		if (this.diverY > 81 + this.boardHeight + 72 - 28)
		{
			this.diverY = 81 + this.boardHeight + 72 - 28;
		}

		// The view starts following once the diver is within 104 px of the view bottom.
		if (this.diverY - this.scrollOffset >= this.height - 80 - 24)
		{
			this.scrollingDown = true;
		}

		this.surfaceTarget = this.diverY;
		// The view stops at 81 + boardHeight + 150 - height - 24; with boardHeight 2470 and a
		// height of 400 that is 2277, and scrollingDown is cleared.
		if (this.scrollOffset >= 81 + this.boardHeight + 150 - this.height - 24)
		{
			this.scrollOffset = 81 + this.boardHeight + 150 - this.height - 24;
			this.scrollingDown = false;
		}

		// Depth percentage: with boardHeight 2470 the span is 2514, so diverY 1338 gives (1338 -
		// 81) / 2514 = 0.5, which is 50%. progressPct only rises, and each newly reached percent
		// adds one point to the score.
		this.depthRatio = (this.diverY - 81) / (this.boardHeight + 72.0 - 28.0);
		int pct = (int)(this.depthRatio * this.progressSteps);
		if (pct > this.progressPct)
		{
			this.progressPct = pct;
		}

		if (this.progressPct > this.lastProgressPct)
		{
			this.addScore(this.progressPct - this.lastProgressPct);
			this.lastProgressPct = this.progressPct;
		}
	}

	/**
	 * Builds fonts, takes the frame width from the shark sheet, places the water tiles, seeds
	 * randomSource from timeSeed(2) and names the first wave's enemies from waveConfig's wave
	 * type. The container is not known yet; setContainer adds the continue button later.
	 */
	public SharkBoard(DordeNexApplet applet, LevelManager levelManager)
	{
		super(applet.widgetManager);
		this.applet = applet;
		this.tinyFont = this.applet.createFont("SansSerif", 1, 10);
		this.smallFont = this.applet.createFont("SansSerif", 1, 14);
		this.labelFont = this.applet.createFont("SansSerif", 1, 14);
		this.titleFont = this.applet.createFont("SansSerif", 1, 36);
		this.largeFont = this.applet.createFont("SansSerif", 1, 32);
		this.mediumFont = this.applet.createFont("SansSerif", 1, 24);
		this.enemyWidth = ((AppSettings)this.applet.resources).images[2].width / 5;
		this.waveDelay = 150;
		this.typedWord = "";
		this.treasureWord = "";
		// Water tiles start stacked 256 px apart at 81, 337 and 593.
		this.waterOffsetA = 81;
		this.waterOffsetB = 337;
		this.waterOffsetC = this.waterOffsetB + 256;
		// 65536 marks the rising water layers as not yet placed; scrollWorld tests waterlineA for
		// it.
		this.waterlineA = 65536.0;
		this.waterlineB = 65536.0;
		this.waterlineC = 65536.0;
		this.waterlineD = 65536.0;
		this.waveConfig = levelManager;
		this.foundScreenDelay = this.waveConfig.getLevelSettings().treasureSecs;
		// The board's own generator is seeded separately and the seed is logged, so wave sizes and
		// word picks can be traced.
		int rng = DordeNexGame.timeSeed(2);
		this.applet.logDebug("Seed2 (Board) = " + rng);
		this.randomSource = new MersenneTwister(rng);
		this.applet.levelStarted = false;
		this.lastBubbleTime = this.elapsedTime();
		this.bubblesAvailable = true;
		this.enemyNoun = this.waveConfig.getWaveType() == 1 ? "Piranhas" : "Sharks";
		this.enemyLabel = this.enemyNoun;
	}

	/**
	 * Draws back to front: backdrop and water, rising water and ocean floor, the diver if behind,
	 * the wave banner, the hose, every enemy, the bonus text, depth scale and top bar, the
	 * per-state overlays, the diver if in front, then flashes, messages, pause and intro. In
	 * states 9 and 7 it also computes and stores the level's accuracy, speed and accuracy streak.
	 */
	@Override
	public void paint(Graphics2 gfx)
	{
		if (!this.visible)
		{
			return;
		}

		if (this.showBackdrop)
		{
			gfx.drawImage(((AppSettings)this.applet.resources).images[23], 0, -this.scrollOffset);
		}

		// The water tiles stop being drawn once the top rising layer, D, is above -126.
		if (this.waterlineD >= -126.0)
		{
			gfx.drawImage(((AppSettings)this.applet.resources).images[29], 0, this.waterOffsetA);
			gfx.drawImage(((AppSettings)this.applet.resources).images[29], 256, this.waterOffsetA);
			gfx.drawImage(((AppSettings)this.applet.resources).images[29], 0, this.waterOffsetB);
			gfx.drawImage(((AppSettings)this.applet.resources).images[29], 256, this.waterOffsetB);
			gfx.drawImage(((AppSettings)this.applet.resources).images[29], 0, this.waterOffsetC);
			gfx.drawImage(((AppSettings)this.applet.resources).images[29], 256, this.waterOffsetC);
		}

		if (this.waterRising && this.applet.resources.mountainImage.isLoaded())
		{
			gfx.drawImageRegion(this.applet.resources.tintedMountainImage, 0, (int)this.waterlineB, new Rectangle(440, 0, this.width, this.applet.resources.tintedMountainImage.height));
			gfx.drawImageRegion(this.applet.resources.mountainImage, 0, (int)this.waterlineA, new Rectangle(0, 0, this.width, this.applet.resources.tintedMountainImage.height));
		}

		if (this.progressPct >= 90 && this.applet.resources.oceanFloor.isLoaded())
		{
			gfx.drawImage(this.applet.resources.oceanFloor, 0, 81 + this.boardHeight - this.scrollOffset - 50);
		}

		// Diver drawn behind the enemies. A caught diver uses 52-px columns of the caught sheet
		// and a free one the sway pose in 46-px columns; the clip shows one column at a time.
		if (!this.waitingForInput && this.playerBehind)
		{
			if (this.swimFrame > 0)
			{
				Graphics2 playerGfx = gfx.copy();
				int playerX = 19;
				int playerY = this.diverY - this.scrollOffset;
				playerGfx.clipRect(playerX - 4, playerY, 52, 50);
				playerGfx.drawImage(((AppSettings)this.applet.resources).images[1], playerX - 52 * this.swimFrame, playerY);
			}
			else
			{
				Graphics2 playerGfx = gfx.copy();
				int playerX = 25;
				int playerY = this.diverY - this.scrollOffset;
				playerGfx.clipRect(playerX, playerY, 46, 50);
				playerGfx.drawImage(((AppSettings)this.applet.resources).images[0], playerX - 46 * swayFrames[this.swayIndex], playerY);
			}
		}

		// The wave banner fades with nextWaveAlpha; until firstWave is cleared it says FIRST WAVE
		// and names the enemies by waveConfig's current wave type.
		if (this.nextWaveAlpha > 0 && !this.firstWave)
		{
			gfx.font = this.mediumFont;
			gfx.color = new Color2(255, 255, 255, this.nextWaveAlpha);
			this.drawCenteredText(gfx, (this.height - 24) / 2 - gfx.font.lineHeight / 2, "NEXT WAVE");
			this.drawCenteredText(gfx, (this.height - 24) / 2 - gfx.font.lineHeight / 2 + gfx.font.lineHeight, "" + this.nextWaveSize + " " + this.enemyNoun);
		}
		else if (this.nextWaveAlpha > 0)
		{
			gfx.font = this.mediumFont;
			gfx.color = new Color2(255, 255, 255, this.nextWaveAlpha);
			this.drawCenteredText(gfx, (this.height - 24) / 2 - gfx.font.lineHeight / 2, "FIRST WAVE");
			int lineY = (this.height - 24) / 2 - gfx.font.lineHeight / 2 + gfx.font.lineHeight;
			String noun;
			if (this.waveConfig.getWaveType() == 1)
			{
				noun = "Piranhas";
			}
			else
			{
				noun = "Sharks";
			}

			this.drawCenteredText(gfx, lineY, "" + this.nextWaveSize + " " + noun);
		}

		// The hose is a 9-px column from 210 px above surfaceTarget down to it, clipped to stay
		// below the surface line at world y 81; waveFrame picks which 9-px column of hoseImage
		// shows.
		int x = 32;
		int y = this.surfaceTarget - this.scrollOffset - 210;
		int gaugeFrame = this.waveFrame;
		Graphics2 animGfx = gfx.copy();
		animGfx.clipRect(x, y, 9, 210);
		animGfx.clipRect(0, 81 - this.scrollOffset, this.width, this.height + this.scrollOffset - 24);
		animGfx.drawImage(this.applet.resources.hoseImage, x - gaugeFrame * 9, y);

		for (int index = 0; index < this.enemies.size(); index++)
		{
			Shark obj = (Shark)this.enemies.elementAt(index);
			// Enemies beyond the right edge are not drawn.
			if (!(obj.x > this.width))
			{
				switch (obj.kind)
				{
					case 0:
						// Every branch of this inner switch ends in continue, so control does not
						// fall through into case 1 below.
						switch (obj.state)
						{
							case 0:
							case 5:
							{
								int drawX = (int)obj.x;
								int drawY = (int)(obj.y - this.scrollOffset);
								// savedScore holds the real type; the swap below lasts only for
								// the spriteFor call and is undone right after it.
								int savedScore = obj.type;
								// flashing sharks are drawn with a different skin for a moment
								if (obj.stunned)
								{
									if (savedScore != 2 && savedScore != 9)
									{
										obj.type = 2;
									}
									else
									{
										obj.type = 6;
									}
								}

								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect(drawX, drawY, this.enemyWidth, 50);
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), drawX - sharkFrames[obj.frame] * this.enemyWidth, drawY);
								obj.type = savedScore;
								spriteGfx.drawImageRegion(((AppSettings)this.applet.resources).images[28], drawX, drawY, new Rectangle(sharkFrames[obj.frame] * this.enemyWidth, 0, this.enemyWidth, 50));
								// With letters typed, the word is drawn in two parts, green for
								// the typed prefix and white for the rest, both offset from the
								// full word's centre so the split does not move the word.
								if (obj.typed > 0)
								{
									String displayWord = "";
									// When hiddenLetterIndex is set, the letter at that index is shown as
									// '*'.
									if (obj.hiddenLetterIndex > 0)
									{
										for (int pos = 0; pos < obj.word.length(); pos++)
										{
											if (pos == obj.hiddenLetterIndex)
											{
												displayWord = displayWord + '*';
											}
											else
											{
												displayWord = displayWord + obj.word.charAt(pos);
											}
										}
									}
									else
									{
										displayWord = obj.word;
									}

									// Type 8 sharks use the reversed font.
									if (obj.type != 8)
									{
										gfx.font = this.applet.resources.sharkFont;
									}
									else
									{
										gfx.font = this.applet.resources.sharkFontReversed;
									}

									int line = 3854;
									try
									{
										gfx.setColor(new Color(0, 255, 0));
										line = 3858;
										gfx.drawString(displayWord.substring(0, obj.typed), (int)obj.x + this.enemyWidth / 2 - gfx.font.stringWidth(displayWord) / 2 - 5,
														(int)obj.y - this.scrollOffset + 28);
										gfx.setColor(new Color(254, 254, 254));
										line = 3862;
										gfx.drawString(displayWord.substring(obj.typed),
														(int)obj.x + gfx.font.stringWidth(displayWord.substring(0, obj.typed)) + this.enemyWidth / 2 - gfx.font.stringWidth(displayWord) / 2
																		- 5, (int)obj.y - this.scrollOffset + 28);
										continue;
									}
									catch (Exception ex)
									{
										this.applet.logDebug("line is " + line);
										this.applet.logDebug("Word: " + obj.word + ", num typed = " + obj.typed);
										this.applet.logDebug("Color: " + obj.type + ", lives left = " + obj.lives);
										this.applet.logDebug("X = " + obj.x + ", Y = " + obj.y);
										this.applet.logDebug("mLetterVector = " + this.typedWord);
										this.applet.logError("in shark.draw: line = " + line, ex.toString());
										continue;
									}
								}

								String wordText = obj.word;
								// Unrevealed stealth words are not drawn.
								if (!obj.revealed && (obj.type == 3 || obj.type == 10 || obj.type == 9))
								{
									continue;
								}

								if (obj.type != 8)
								{
									gfx.font = this.applet.resources.sharkFont;
								}
								else
								{
									gfx.font = this.applet.resources.sharkFontReversed;
								}

								gfx.setColor(new Color(254, 254, 254));
								gfx.drawString(wordText, (int)obj.x + this.enemyWidth / 2 - this.applet.resources.sharkFont.stringWidth(wordText) / 2 - 5, (int)obj.y - this.scrollOffset + 28);
								continue;
							}
							case 1:
							{
								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect((int)obj.x, (int)obj.y - this.scrollOffset, this.enemyWidth, 50);
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), (int)obj.x - obj.frame * this.enemyWidth, (int)obj.y - this.scrollOffset);
								continue;
							}
							// Hit pause: frame 0 shows column 2 of the sprite at 95 px tall; the
							// other flicker frame draws images[5] offset 22 px left and 11 px up.
							case 3:
							{
								if (obj.frame == 0)
								{
									int drawX = (int)obj.x;
									int drawY = (int)obj.y - this.scrollOffset;
									Graphics2 spriteGfx = gfx.copy();
									spriteGfx.clipRect(drawX, drawY, this.enemyWidth, 95);
									spriteGfx.drawImage(this.applet.resources.spriteFor(obj), drawX - this.enemyWidth * 2, drawY);
									continue;
								}

								int drawX = (int)obj.x - 22;
								int drawY = (int)obj.y - this.scrollOffset - 11;
								gfx.drawImage(((AppSettings)this.applet.resources).images[5], drawX, drawY);
								continue;
							}
							// Dying sharks are drawn 20 px higher, one column per frame.
							case 4:
							{
								int drawX = (int)obj.x;
								int drawY = (int)obj.y - this.scrollOffset - 20;
								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect(drawX, drawY, this.enemyWidth, 95);
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), drawX - obj.frame * this.enemyWidth, drawY);
								continue;
							}
							// Grab and carry states draw the shark frame plus a 45-px column of
							// images[27] placed 82 px to the right.
							default:
							{
								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect((int)obj.x, (int)obj.y - this.scrollOffset, this.enemyWidth, 50);
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), (int)obj.x - obj.frame * this.enemyWidth, (int)obj.y - this.scrollOffset);
								gfx.drawImageRegion(((AppSettings)this.applet.resources).images[27], (int)obj.x + 82, (int)obj.y - this.scrollOffset,
												new Rectangle(obj.frame * 45, 0, 45, 50));
								continue;
							}
						}
					// Bubbles pick images[7] to images[9] by frame.
					case 1:
						gfx.drawImage(((AppSettings)this.applet.resources).images[7 + obj.frame], (int)obj.x, (int)obj.y - this.scrollOffset);
						break;
					case 2:
						switch (obj.state)
						{
							case 0:
							case 5:
							{
								int drawX = (int)obj.x;
								int drawY = (int)(obj.y - this.scrollOffset);
								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect(drawX, drawY, 50, 50);
								if (obj.frame > piranhaFrames.length)
								{
									obj.frame %= piranhaFrames.length;
								}

								// Piranha sheets are 50 px per column; the word is drawn in black,
								// centred 20 px in, unless the piranha is an unrevealed stealth
								// type.
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), drawX - piranhaFrames[obj.frame] * 50, drawY);
								if (!obj.revealed && (obj.type == 3 || obj.type == 7))
								{
									continue;
								}

								gfx.font = this.smallFont;
								gfx.setColor(new Color(0, 0, 0));
								gfx.drawString(obj.word, (int)obj.x + 20 - gfx.font.stringWidth(obj.word) / 2, (int)obj.y - this.scrollOffset + 28);
								continue;
							}
							case 1:
							{
								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect((int)obj.x, (int)obj.y - this.scrollOffset, 50, 50);
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), (int)obj.x - obj.frame * 50, (int)obj.y - this.scrollOffset);
								continue;
							}
							case 4:
							{
								int drawX = (int)obj.x;
								int drawY = (int)obj.y - this.scrollOffset - 20;
								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect(drawX, drawY, 50, 50);
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), drawX - obj.frame * 50, drawY);
								continue;
							}
							default:
							{
								Graphics2 spriteGfx = gfx.copy();
								spriteGfx.clipRect((int)obj.x, (int)obj.y - this.scrollOffset, 50, 50);
								spriteGfx.drawImage(this.applet.resources.spriteFor(obj), (int)obj.x - obj.frame * 50, (int)obj.y - this.scrollOffset);
								continue;
							}
						}
					default:
						break;
				}
			}
		}

		// The accuracy bonus banner, with its image and an "in a row" line once consecutiveWaves
		// passes 1, moves with bonusOffset and fades with bonusAlpha; after a zapper wave the
		// no-bonus notice is shown instead.
		if (this.bonusAlpha > 0 && !this.zapperUsed)
		{
			int textY = this.width / 2 - this.bonusImage.width / 2;
			gfx.font = this.applet.largeFont;
			gfx.color = new Color2(255, 255, 255, this.bonusAlpha);
			this.drawCenteredText(gfx, textY - this.bonusImage.height + this.bonusOffset, "Accuracy Bonus: " + this.lastWaveBonus + " points");
			gfx.additive = true;
			gfx.color = new Color2(255, 255, 255, this.bonusAlpha);
			gfx.drawImage(this.bonusImage, this.width / 2 - this.bonusImage.width / 2, this.height - 55 - 24 - 40 + this.bonusOffset);
			gfx.additive = false;
			if (this.consecutiveWaves > 1)
			{
				gfx.font = this.applet.largeFont;
				gfx.color = new Color2(255, 255, 255, this.bonusAlpha);
				this.drawCenteredText(gfx, textY + this.bonusImage.height + this.bonusOffset, "" + this.consecutiveWaves + " in a row");
			}
		}
		else if (this.zapperUsed)
		{
			int textY = this.width / 2 - ((AppSettings)this.applet.resources).images[43].width / 2;
			gfx.font = this.applet.largeFont;
			gfx.color = new Color2(255, 255, 255, this.zapNoticeAlpha);
			this.drawCenteredText(gfx, textY, "Shark Zapper used: no bonus given");
		}

		gfx.setColor(new Color(255, 255, 255));
		gfx.font = this.tinyFont;

		// Depth scale: one tick per step, (boardHeight + 90) / progressSteps apart, 25.6 px with
		// the defaults, so step 10 sits at world y 337. Every tenth tick is 3 px long and
		// labelled, every fifth 2 px, the rest 1 px, on both edges.
		for (int step = 1; step < this.progressSteps; step++)
		{
			int tickY = 81 + step * (this.boardHeight + 150 - 60) / this.progressSteps - this.scrollOffset;
			int tickWidth;
			if (step % 10 == 0)
			{
				tickWidth = 3;
				String label = "" + step;
				gfx.drawString(label, gfx.font.stringWidth(label) - 10, tickY + 4);
			}
			else if (step % 5 == 0)
			{
				tickWidth = 2;
			}
			else
			{
				tickWidth = 1;
			}

			gfx.fillRect(this.width - tickWidth, tickY, tickWidth, 1);
			gfx.fillRect(0, tickY, tickWidth, 1);
		}

		gfx.color = new Color2(0, 0, 0, 128);
		gfx.fillRect(0, 0, this.width, 25);

		// One life icon per spare life, placed right to left 22 px apart.
		for (int life = 0; life < this.livesLeft; life++)
		{
			gfx.drawImage(((AppSettings)this.applet.resources).images[10], this.width - 25 - 22 * life, 2);
		}

		gfx.font = this.applet.resources.sharkFont;
		gfx.setColor(new Color(255, 255, 255));
		// The shown level number subtracts difficulty from levelIndex + 1.
		gfx.drawString("LEVEL " + (this.levelIndex + 1 - this.applet.difficulty), 2, this.applet.resources.sharkFont.ascent + 7);
		gfx.font = this.applet.resources.sharkFont;
		gfx.setColor(new Color(255, 255, 255));
		String scoreText = Integer.toString(this.applet.level.score);
		String widthSample = "";

		for (int digit = 0; digit < scoreText.length(); digit++)
		{
			widthSample = widthSample + "9";
		}

		// right-align the score against a fixed-width sample of nines
		String widthText = widthSample + " PT";
		// The score starts at 175 minus the width of the nines plus " PT", so its position changes
		// only when its digit count does, and "PTS" ends at x 175.
		gfx.drawString("" + this.applet.level.score, 175 - gfx.font.stringWidth(widthText), this.applet.resources.sharkFont.ascent + 7);
		gfx.drawString("PTS", 175 - gfx.font.stringWidth("PTS"), this.applet.resources.sharkFont.ascent + 7);

		if (this.extraLifeShown && this.extraLifeFlash)
		{
			gfx.color = new Color2(0, 255, 0);
			gfx.drawString("EXTRA LIFE!", 200, this.applet.resources.sharkFont.ascent + 7);
		}

		// Shipwreck countdown screen: title, instructions and the seconds left beside "Get
		// ready!".
		if (this.state == 10)
		{
			gfx.font = this.applet.resources.mapFont;
			gfx.setColor(new Color(0, 255, 0));
			this.drawCenteredText(gfx, gfx.font.lineHeight + 20, "SHIPWRECK BONUS!");
			gfx.font = this.applet.mediumFont;
			gfx.setColor(new Color(255, 255, 255));
			this.drawCenteredText(gfx, gfx.font.lineHeight * 2 + 25, "Type words for bonus points before your air runs out!");
			this.drawCenteredText(gfx, gfx.font.lineHeight * 3 + 25, "Get ready!    ");
			this.drawAligned(gfx, "" + this.shipwreckCountdown, gfx.font.stringWidth("Get ready!    ") / 2, gfx.font.lineHeight * 3 + 37,
							this.width, 0);
		}
		else if (this.state == 6)
		{
			gfx.font = this.applet.resources.mapFont;
			gfx.setColor(new Color(0, 255, 0));
			this.drawCenteredText(gfx, gfx.font.lineHeight + 20, "SHIPWRECK BONUS!");
			gfx.font = this.applet.mediumFont;
			gfx.setColor(new Color(255, 255, 255));
			this.drawCenteredText(gfx, gfx.font.lineHeight * 2 + 25, "Type words for bonus points before your air runs out!");
			int barImageWidth = ((AppSettings)this.applet.resources).images[25].getWidth();
			int barX = this.applet.appWidth / 2 - barImageWidth / 2;
			// The air bar image sits at y 90; its green fill starts 19 px in, is timeBarWidth wide
			// and blinks with flashAlpha.
			gfx.drawImage(((AppSettings)this.applet.resources).images[25], barX, 90);
			gfx.color = new Color2(0, 255, 0, this.flashAlpha);
			gfx.fillRect(barX + 19, 97, this.timeBarWidth, 15);
			if (!this.treasureWord.equals(""))
			{
				int wordX = this.width / 2 - this.mediumFont.stringWidth(this.treasureWord) / 2 + 5;
				gfx.font = this.mediumFont;
				gfx.setColor(new Color(0, 255, 0));
				gfx.drawString(this.treasureWord.substring(0, this.typedWord.length()), wordX, 221);
				gfx.font = this.mediumFont;
				gfx.setColor(new Color(255, 255, 255));
				gfx.drawString(this.treasureWord.substring(this.typedWord.length()), wordX + gfx.font.stringWidth(this.treasureWord.substring(0, this.typedWord.length())), 221);
				gfx.font = this.applet.mediumFont;
				gfx.setColor(new Color(255, 255, 255));
				// The value shown is what the current word will pay: difficulty 3 counts as 4 and
				// 4 as 6, giving (bonusWordCount + 2) * (250 + (bonusWordCount + 1) * 10 * diff),
				// the same figure showWordBonus computes after raising the count. Example: the
				// first word at difficulty 3 shows 2 * (250 + 40) = 580.
				int diff = this.applet.difficulty;
				if (diff == 4)
				{
					diff += 2;
				}
				else if (diff == 3)
				{
					diff += 1;
				}

				String value = "" + (this.bonusWordCount + 2) * (250 + (this.bonusWordCount + 1) * 10 * diff);
				String text = "Word value: " + value + " pts";
				gfx.drawString("Word value: ", this.width / 2 - gfx.font.stringWidth(text) / 2 + 5, 215 - this.mediumFont.lineHeight);
				gfx.setColor(new Color(255, 194, 0));
				gfx.drawString(value + " pts", this.width / 2 + 25, 215 - this.mediumFont.lineHeight);
			}
		}
		else if (this.state != 9 && this.state != 15)
		{
			// Level summary: speed is shown at three quarters of wordsPerMinute, and at 95%
			// accuracy or more the bonus per streak level, lastWaveBonus divided by
			// accuracyStreak, with the rank and next rank below.
			if (this.state == 16)
			{
				gfx.color = new Color2(0, 0, 0, 128);
				gfx.fillRect(0, 25, this.width, this.height - 25 - 24);
				gfx.font = this.applet.resources.mapFont;
				gfx.color = new Color2(255, 163, 36);
				this.drawCenteredText(gfx, 65, "Level Complete!");
				gfx.color = new Color2(255, 255, 255);
				gfx.drawString("Words Per Minute:", 141, 107);
				gfx.color = new Color2(255, 163, 36);
				gfx.drawString("" + (int)(this.wordsPerMinute * 0.75),
								141 + gfx.font.stringWidth("Words Per Minute: "), 107);
				gfx.color = new Color2(255, 255, 255);
				gfx.drawString("Accuracy:", 141, 107 + gfx.font.lineHeight);
				gfx.color = new Color2(255, 163, 36);
				gfx.drawString("" + this.accuracyPct + "%",
								141 + gfx.font.stringWidth("Words Per Minute: "), 107 + gfx.font.lineHeight);
				if (this.accuracyPct >= 95)
				{
					String multiplierText;
					if (this.accuracyStreak > 1)
					{
						multiplierText = "x " + this.accuracyStreak;
					}
					else
					{
						multiplierText = "";
					}

					int divisor = this.accuracyStreak <= 0 ? 1 : this.accuracyStreak;
					gfx.font = this.labelFont;
					gfx.color = new Color2(60, 160, 120);
					if (this.lastWaveBonus / divisor == 0)
					{
						this.applet.logError("AccuracyError");
						this.applet.logValue("errAccuracyBonus", this.lastWaveBonus / divisor);
						this.applet.logField("Function", "Board::Draw2");
						this.applet.dumpState();
					}

					gfx.drawString("Accuracy Bonus +" + this.lastWaveBonus / divisor + " pts " + multiplierText, 141, 107 + gfx.font.lineHeight * 2 + 15);
				}
				else
				{
					gfx.font = this.applet.largeFont;
					gfx.color = new Color2(60, 160, 120);
					gfx.drawString("Get accuracy of 95% or higher for bonus", 141, 107 + gfx.font.lineHeight * 2 + 15);
				}

				gfx.font = this.applet.resources.mapFont;
				gfx.color = new Color2(255, 255, 255);
				gfx.drawString("RANK: ", 141, 107 + gfx.font.lineHeight * 4);
				gfx.color = new Color2(255, 163, 36);
				gfx.drawString(this.applet.rankFor(this.score), 141 + gfx.font.stringWidth("RANK: "), 107 + gfx.font.lineHeight * 4);
				gfx.font = this.labelFont;
				gfx.color = new Color2(255, 255, 255);
				gfx.drawString("Next rank at " + this.applet.nextMilestone(this.score) + " pts", 141,
								107 + this.applet.resources.mapFont.lineHeight * 5 + 5);
			}
		}
		else
		{
			// States 9 and 15: the gem found screen with its glow, drawn additively while fading
			// in state 15, and the treasure and bonus totals, all faded by youFoundAlpha.
			int lineHeight = this.applet.resources.mapFont.lineHeight;
			gfx.font = this.applet.resources.mapFont;
			gfx.color = new Color2(255, 255, 255, this.youFoundAlpha);
			this.drawCenteredText(gfx, 30, "You've found");
			if (this.state == 15)
			{
				gfx.additive = true;
				gfx.color = new Color2(255, 255, 255, this.youFoundAlpha);
			}

			if (this.applet.resources.gemGlow.isLoaded())
			{
				int glowX = this.width / 2 - ((AppSettings)this.applet.resources).images[this.applet.getGemIndex()].width / 2 - 20;
				gfx.drawImageRegion(this.applet.resources.gemGlow, glowX, 17 + lineHeight, new Rectangle(80 * this.glowFrame, 0, 80, 80));
			}

			gfx.drawImage(((AppSettings)this.applet.resources).images[this.applet.getGemIndex()], this.width / 2 - ((AppSettings)this.applet.resources).images[this.applet.getGemIndex()].width / 2, 30 + lineHeight);
			if (this.state == 15)
			{
				gfx.additive = false;
			}

			gfx.color = new Color2(255, 255, 255, this.youFoundAlpha);
			this.drawCenteredText(gfx, 30 + lineHeight + ((AppSettings)this.applet.resources).images[this.applet.getGemIndex()].getHeight(),
							"the " + this.applet.pickGemName() + " " + this.applet.getGemName() + "!");
			gfx.color = new Color2(0, 255, 0, this.youFoundAlpha);
			this.drawCenteredText(gfx, 30 + lineHeight * 2 + ((AppSettings)this.applet.resources).images[this.applet.getGemIndex()].getHeight(),
							"+" + this.treasurePoints + " pts");
			gfx.color = new Color2(255, 255, 255, this.youFoundAlpha);
			this.drawCenteredText(gfx, 30 + lineHeight * 4 + ((AppSettings)this.applet.resources).images[this.applet.getGemIndex()].getHeight(),
							"Bonus words: " + this.bonusWordCount);
			this.drawCenteredText(gfx, 30 + lineHeight * 5 + ((AppSettings)this.applet.resources).images[this.applet.getGemIndex()].getHeight(),
							"Bonus points: " + this.bonusPoints);
		}

		// States 9 and 7 compute the level's accuracy and speed on each paint from hitCount,
		// typoCount and typingTime; 300 hits over 60000 ms give 300 / 5 / 1 = 60. Reaching 95%
		// adds one to accuracyStreak once, since bonusAwarded stays set; anything lower resets the
		// streak.
		if (this.state == 9 || this.state == 7)
		{
			int accuracy = (int)((double)this.hitCount / (this.hitCount + this.typoCount) * 100.0);
			double minutes = this.typingTime / 1000.0 / 60.0;
			int speed;
			if (minutes < 1.0)
			{
				double inverse = 1.0 / minutes;
				speed = (int)(this.hitCount * inverse / 5.0 / (minutes * inverse));
			}
			else
			{
				speed = (int)(this.hitCount / 5.0 / minutes);
			}

			if (!this.bonusAwarded && accuracy >= 95)
			{
				this.shipwreckStart = this.elapsedTime();
				this.bonusAwarded = true;
				this.accuracyStreak++;
			}

			if (accuracy == 0)
			{
				this.applet.logError("AccuracyError");
				this.applet.logValue("errPct", accuracy);
				this.applet.logField("Function", "Board::Draw3");
				this.applet.dumpState();
			}

			this.accuracyPct = accuracy;
			this.wordsPerMinute = speed;
			if (accuracy < 95)
			{
				this.accuracyStreak = 0;
			}
		}

		// Same diver drawing as the behind pass above, used when playerBehind is false so the
		// diver appears in front of the enemies.
		if (!this.waitingForInput && !this.playerBehind)
		{
			if (this.swimFrame > 0)
			{
				Graphics2 playerGfx = gfx.copy();
				int playerX = 19;
				int playerY = this.diverY - this.scrollOffset;
				playerGfx.clipRect(playerX, playerY, 52, 50);
				playerGfx.drawImage(((AppSettings)this.applet.resources).images[1], playerX - 52 * this.swimFrame, playerY);
			}
			else
			{
				Graphics2 playerGfx = gfx.copy();
				int playerX = 25;
				int playerY = this.diverY - this.scrollOffset;
				playerGfx.clipRect(playerX, playerY, 46, 50);
				playerGfx.drawImage(((AppSettings)this.applet.resources).images[0], playerX - 46 * swayFrames[this.swayIndex], playerY);
			}
		}

		// The muzzle flash shows for one paint after each key onKeyDown marks and then clears.
		if (this.letterFlash)
		{
			this.letterFlash = false;
			gfx.drawImage(this.applet.resources.muzzleFlashImage, 25, this.diverY - this.scrollOffset);
		}

		if (this.zapping)
		{
			int beamWidth = this.applet.resources.empWaveImage.width;
			int beamHeight = this.applet.resources.empWaveImage.height;
			gfx.drawImageRect(this.applet.resources.empWaveImage, new Rectangle(this.zapProgress, 0, beamWidth, beamHeight * 2), new Rectangle(0, 0, beamWidth, beamHeight));
		}

		// The blast's white flash fades by 50 per paint, 255 down to 5, and ends after six frames.
		if (this.flashScreen)
		{
			gfx.color = new Color2(255, 255, 255, this.zapAlpha);
			gfx.fillRect(0, 0, this.width, this.height - 24);
			if ((this.zapAlpha -= 50) <= 0)
			{
				this.flashScreen = false;
			}
		}

		// The message line is hidden while the zapper hint shows and on the shipwreck and found
		// screens.
		if (this.messageTimer > 0 && !this.showZapperHint && this.state != 10 && this.state != 9 && this.state != 7)
		{
			gfx.font = this.labelFont;
			gfx.setColor(new Color(255, 255, 255));
			this.drawCenteredText(gfx, this.height - 27 - 24, this.message);
		}

		// The hint sits in a white box with a 1-px black border just above the bottom bar.
		if (this.showZapperHint && this.state != 3)
		{
			gfx.font = this.applet.smallFont;
			String hint = "Press ENTER to use your Shark Zapper";
			int hintX = this.width / 2 - gfx.font.stringWidth(hint) / 2;
			gfx.color = new Color2(0, 0, 0);
			gfx.fillRect(hintX - 2, this.height - 27 - 25, gfx.font.stringWidth(hint) + 4, 16);
			gfx.color = new Color2(255, 255, 255);
			gfx.fillRect(hintX - 1, this.height - 27 - 24, gfx.font.stringWidth(hint) + 2, 15);
			gfx.color = new Color2(0, 0, 0);
			gfx.drawString(hint, hintX, this.height - 27 - 13);
		}

		if (this.helpAlpha > 0)
		{
			gfx.font = this.labelFont;
			gfx.color = new Color2(255, 255, 255, this.helpAlpha);
			this.drawCenteredText(gfx, 30, "Type the words on the sharks before they eat you!");
			this.drawCenteredText(gfx, 30 + gfx.font.lineHeight, "You have to finish a word before typing the next.");
		}

		// Pause dims the board; the PAUSED text is left out while a dialog is open.
		if (this.pauseDepth > 0)
		{
			gfx.color = new Color2(0, 0, 0, 128);
			gfx.fillRect(0, 0, this.width, this.height - 24);
			if (this.applet.dialog == null && this.applet.inputDialog == null)
			{
				gfx.font = this.mediumFont;
				gfx.setColor(new Color(255, 255, 255));
				this.drawCenteredText(gfx, (this.height - 24) / 2, "PAUSED");
				gfx.font = this.applet.largeFont;
				gfx.setColor(new Color(255, 255, 255));
				this.drawCenteredText(gfx, (this.height - 24) / 2 + this.mediumFont.lineHeight, "Press SPACE to continue");
			}
		}

		// The intro image is drawn additively, fading with introAlpha.
		if (this.showIntro && this.pauseDepth == 0)
		{
			gfx.additive = true;
			gfx.color = new Color2(255, 255, 255, this.introAlpha);
			gfx.drawImageRegion(((AppSettings)this.applet.resources).images[30], this.width / 2 - 200, (this.height - 24) / 2 - 25, new Rectangle(0, 0, 400, 50));
			gfx.additive = false;
		}
	}

	private void spawnBubbles()
	{
		// Called every tick in state 1. deathRecorded makes sure the death is recorded only once,
		// and scrollWorld clears it again during play.
		this.consecutiveWaves = 0;
		// While rising, the diver and the hose's lower end move up 2 px per tick.
		if (this.playerRising)
		{
			this.surfaceTarget = (int)(this.surfaceTarget - 2.0);
			this.diverY = (int)(this.diverY - 2.0);
		}

		// Records the failed wave once: its number in deathWaves and, if waveStart was set, its
		// duration and accuracy.
		if (!this.deathRecorded)
		{
			this.deathRecorded = true;
			this.deathWaves.addElement(new Integer(this.waveConfig.getWaveNumber()));
			this.waveStart = this.elapsedTime() - this.waveStart;
			if (this.waveStart < 1000000000L)
			{
				this.waveDurations.addElement(new Long(this.waveStart));
				int accuracy = (int)((double)this.hits / (this.hits + this.misses) * 100.0);
				this.waveAccuracies.addElement(new Integer(accuracy));
			}

			this.hits = 0;
			this.misses = 0;
		}

		// A word in progress stops counting toward typing time.
		if (this.typing)
		{
			this.typingTime += this.elapsedTime() - this.typingStart;
			this.typing = false;
		}

		// Once the diver is eaten, four bubbles per tick rise from near the diver, placed by
		// randomSource.
		if (this.playerEaten)
		{
			int count = 0;
			do
			{
				Shark bubble = new Shark();
				bubble.kind = 1;
				bubble.entered = true;
				bubble.x = 20.0 + this.randomSource.nextInt() % 40;
				bubble.y = this.diverY + 10.0 + this.randomSource.nextInt() % 25;
				bubble.frame = (int)(Math.random() * 3.0);
				bubble.speed = 2.0 + Math.random();
				this.enemies.addElement(bubble);
			}
			while (++count < 4);
		}

		if (this.state == 6)
		{
			this.waitingForInput = false;
		}
	}

	/**
	 * Starts the next wave when its conditions hold; update calls it on every state-0 tick. A
	 * shark wave builds sharks from rollNextWave's per-type counts, gives each a unique word (plus
	 * label and hint words for multi-life types) and deals them into rows; a piranha wave gives
	 * each a single character and places them in a grid. Either way waveConfig.nextWave() then
	 * moves to the following wave.
	 */
	private void spawnWave()
	{
		// No wave starts at 92% depth or deeper, nor before the view starts scrolling.
		if (this.progressPct >= 92 && !this.restartPending)
		{
			return;
		}

		if (!this.scrollingDown && !this.restartPending)
		{
			return;
		}

		if (this.state == 0)
		{
			// waveDelay counts down only while the board is empty.
			if (this.waveDelay > 0 && this.enemiesRemaining == 0)
			{
				this.waveDelay--;
			}

			// The tutorial wave: two sharks with fixed words and no extra lives, speeds capped at
			// 0.5. Example: minSpeed 0.8 and maxSpeed 1.2 become 0.4 and 0.5, so each speed is 0.4
			// to 0.5.
			if (this.applet.tutorialPending && this.waveDelay <= 0)
			{
				this.waveDelay = 100;
				this.enemiesRemaining = 2;
				this.applet.tutorialPending = false;
				this.tutorialWave = true;
				Shark shark = new Shark();
				shark.kind = 0;
				double minSpeed = this.waveConfig.getLevelSettings().minSpeed;
				double maxSpeed = this.waveConfig.getLevelSettings().maxSpeed;
				if (maxSpeed > 0.5)
				{
					maxSpeed = 0.5;
				}

				if (minSpeed > maxSpeed)
				{
					minSpeed = maxSpeed - 0.1;
				}

				shark.speed = minSpeed + Math.random() * (maxSpeed - minSpeed == 0.0 ? 0.5 : maxSpeed - minSpeed);
				shark.lives = 0;
				shark.entered = true;
				shark.word = "TYPING";
				shark.x = this.width;
				shark.y = this.height - 100 - 24;
				shark.viewY = this.height - 100 - 24;
				this.enemies.addElement(shark);
				Shark obj = new Shark();
				obj.kind = 0;
				double minSpeed2 = this.waveConfig.getLevelSettings().minSpeed;
				double maxSpeed2 = this.waveConfig.getLevelSettings().maxSpeed;
				if (maxSpeed2 > 0.5)
				{
					maxSpeed2 = 0.5;
				}

				if (minSpeed2 > maxSpeed2)
				{
					minSpeed2 = maxSpeed2 - 0.1;
				}

				obj.speed = minSpeed2 + Math.random() * (maxSpeed2 - minSpeed2 == 0.0 ? 0.5 : maxSpeed2 - minSpeed2);
				obj.lives = 0;
				obj.entered = true;
				obj.word = "BEGIN";
				obj.x = this.width;
				obj.y = this.height - 150 - 24;
				obj.viewY = this.height - 150 - 24;
				this.enemies.addElement(obj);
				return;
			}

			// A shark wave starts once the board is empty, no tutorial is running, the bonus text
			// has faded to half, any accuracy pause is at most 128, waveDelay is over and no
			// warning is running.
			if (this.waveConfig.getWaveType() == 0 && this.enemiesRemaining == 0 && !this.tutorialWave && !this.applet.tutorialPending && this.bonusAlpha <= 128 && this.pauseTimer <= 128 && this.waveDelay <= 0 && this.warningTimer == 0
							|| this.restartPending && this.enemiesRemaining == 0)
			{
				this.waveCleared = false;
				this.streak = 0;
				this.multiplier = 1.0;
				this.waveStart = this.elapsedTime();
				this.waveEnemies = new Vector<>();
				this.waveDelay = 0;
				this.restartPending = false;
				this.applet.logDebug("Starting wave: " + this.waveConfig.getWaveNumber());
				// The wave size is the sum of the shark counts from rollNextWave. If that is 0,
				// counts are rolled again for a later start and this call places nothing, since
				// placement runs enemiesRemaining times.
				this.enemiesRemaining = this.blueCount + this.redCount + this.stealthCount + this.toxicCount + this.crazyToxicCount + this.blackCount + this.purpleCount + this.blackStealthCount + this.redStealthCount;
				if (this.enemiesRemaining == 0)
				{
					this.rollNextWave();
				}

				Vector pending = new Vector<>();
				Vector wordPool = null;
				Hashtable taken = new Hashtable<>();
				// For each enemy type in the wave: count is how many sharks, lives their extra
				// words, and extraWords the label and hint words they need, one per black shark
				// and two per red.
				for (int enemyIndex = 0; enemyIndex < this.waveConfig.getEnemyCount(); enemyIndex++)
				{
					int count = 0;
					int lives = 0;
					int extraWords = 0;
					Enemy enemy = this.waveConfig.getEnemy(enemyIndex);
					if (enemy.type == 0)
					{
						this.applet.logDebug("Current color = blue = " + this.blueCount);
						count = this.blueCount;
					}
					else if (enemy.type == 1)
					{
						count = this.blackCount;
						lives = 1;
						extraWords = this.blackCount;
						this.applet.logDebug("Current color = black = " + this.blackCount);
					}
					else if (enemy.type == 2)
					{
						count = this.redCount;
						lives = 2;
						extraWords = this.redCount * 2;
						this.applet.logDebug("Current color = red = " + this.redCount);
					}
					else if (enemy.type == 10)
					{
						count = this.blackStealthCount;
						lives = 1;
						extraWords = this.blackStealthCount;
						this.applet.logDebug("Current color = blackstealth = " + this.blackStealthCount);
					}
					else if (enemy.type == 9)
					{
						count = this.redStealthCount;
						lives = 2;
						extraWords = this.redStealthCount * 2;
						this.applet.logDebug("Current color = redstealth = " + this.redStealthCount);
					}
					else if (enemy.type == 3)
					{
						this.applet.logDebug("Current color = stealth = " + this.stealthCount);
						count = this.stealthCount;
					}
					else if (enemy.type == 4)
					{
						this.applet.logDebug("Current color = toxic = " + this.toxicCount);
						count = this.toxicCount;
					}
					else if (enemy.type == 5)
					{
						count = this.crazyToxicCount;
						this.applet.logDebug("Current color = crazy toxic = " + this.crazyToxicCount);
					}
					else if (enemy.type == 8)
					{
						count = this.purpleCount;
						this.applet.logDebug("Current color = purple = " + this.purpleCount);
					}

					Vector choices = new Vector<>();
					// Theme words come from any theme when themeRandom is set, else from the
					// enemy's theme range; a failed pick leaves the list empty.
					if (enemy.themeRandom)
					{
						if (!this.applet.themeLoader.pickWords(enemy.minDiff, enemy.maxDiff, count + extraWords, choices, -1, -1))
						{
							choices = new Vector<>();
						}
					}
					else if (enemy.themeMax > -1 && enemy.theme > -1 && !this.applet.themeLoader.pickWords(enemy.minDiff, enemy.maxDiff, count + extraWords, choices, enemy.theme, enemy.themeMax))
					{
						choices = new Vector<>();
					}

					// fall back to a shared word pool when the enemy has no own word list
					if (choices.size() == 0 && wordPool == null)
					{
						wordPool = this.applet.pickWords(enemy.minDiff, enemy.maxDiff, this.enemiesRemaining + this.extraWordCount);
					}

					for (int n = 0; n < count; n++)
					{
						Shark shark = new Shark();
						shark.type = enemy.type;
						shark.kind = 0;
						shark.letterDelay = enemy.letterDelay;
						shark.speed = enemy.minSpeed + Math.random() * (enemy.maxSpeed - enemy.minSpeed == 0.0 ? 1.0 : enemy.maxSpeed - enemy.minSpeed);
						shark.lives = lives;
						shark.entered = true;
						// From the theme list each word is drawn until one not yet taken this wave
						// turns up. Types 1, 2, 10 and 9 also draw a label, and 2 and 9 a hint, so
						// a red shark takes three distinct words.
						if (choices.size() >= count + extraWords)
						{
							String word;
							for (word = (String)choices.elementAt(this.randomSource.nextInt() % choices.size()); taken.get(word) != null; word = (String)choices.elementAt(this.randomSource.nextInt()
											% choices.size()))
							{
							}

							taken.put(word, word);
							shark.word = word;
							if (shark.type == 1 || shark.type == 2 || shark.type == 10 || shark.type == 9)
							{
								String label;
								for (label = (String)choices.elementAt(this.randomSource.nextInt() % choices.size()); taken.get(label) != null; label = (String)choices.elementAt(this.randomSource.nextInt()
												% choices.size()))
								{
								}

								taken.put(label, label);
								shark.label = label;
							}

							if (shark.type == 2 || shark.type == 9)
							{
								String hint;
								for (hint = (String)choices.elementAt(this.randomSource.nextInt() % choices.size()); taken.get(hint) != null; hint = (String)choices.elementAt(this.randomSource.nextInt()
												% choices.size()))
								{
								}

								taken.put(hint, hint);
								shark.hint = hint;
							}
						}
						else
						{
							// From the shared pool each drawn word is removed from the pool and
							// recorded in usedWordTable as well as taken, so no word repeats in
							// the wave.
							int pick = this.randomSource.nextInt() % wordPool.size();
							String word;
							for (word = (String)wordPool.elementAt(pick); taken.get(word) != null; word = (String)wordPool.elementAt(pick))
							{
								pick = this.randomSource.nextInt() % wordPool.size();
							}

							wordPool.removeElementAt(pick);
							taken.put(word, word);
							this.usedWordTable.put(word, word);
							shark.word = word;
							if (shark.type == 1 || shark.type == 2 || shark.type == 10 || shark.type == 9)
							{
								int labelPick = this.randomSource.nextInt() % wordPool.size();
								String label;
								for (label = (String)wordPool.elementAt(labelPick); taken.get(label) != null; label = (String)wordPool.elementAt(labelPick))
								{
									labelPick = this.randomSource.nextInt() % wordPool.size();
								}

								wordPool.removeElementAt(labelPick);
								taken.put(label, label);
								this.usedWordTable.put(label, label);
								shark.label = label;
							}

							if (shark.type == 2 || shark.type == 9)
							{
								int hintPick = this.randomSource.nextInt() % wordPool.size();
								String hint;
								for (hint = (String)wordPool.elementAt(hintPick); taken.get(hint) != null; hint = (String)wordPool.elementAt(hintPick))
								{
									hintPick = this.randomSource.nextInt() % wordPool.size();
								}

								wordPool.removeElementAt(hintPick);
								taken.put(hint, hint);
								this.usedWordTable.put(hint, hint);
								shark.hint = hint;
							}
						}

						pending.addElement(shark);
					}

				}

				// Removes any sharks left on the board, restarting the scan after each removal,
				// before the new ones are added.
				int scan = 0;
				while (scan < this.enemies.size())
				{
					if (((Shark)this.enemies.elementAt(scan)).kind == 0)
					{
						this.enemies.removeElementAt(scan);
						scan = 0;
						continue;
					}

					scan++;
				}

				int row = -1;
				int minColumn = this.waveConfig.getMinColumn();
				int maxColumn = this.waveConfig.getMaxColumn();
				// rows is minColumn plus a random offset below the range: min 3 and max 5 give 3
				// or 4 rows, and equal bounds give minColumn.
				int rows = minColumn + this.randomSource.nextInt() % (maxColumn - minColumn == 0 ? 1 : maxColumn - minColumn);
				boolean firstColumn = true;
				this.reachableEnemies.removeAllElements();
				this.reachableEnemies = new Vector<>();
				this.applet.logDebug("Pending size is: " + pending.size() + ", mTotalEnemies=" + this.enemiesRemaining + ", numInNextWave=" + this.nextWaveSize);

				for (int slot = 0; slot < this.enemiesRemaining; slot++)
				{
					Shark shark = (Shark)pending.elementAt(slot);
					row++;
					// Sharks are dealt into rows top to bottom. Only the first column is reachable
					// at once. Later columns wait beyond the right edge with entered false until
					// the catch-up check lets them in.
					if (row % rows == 0)
					{
						row = 0;
						if (slot > 0)
						{
							firstColumn = false;
						}
					}

					double offsetX = this.randomSource.nextInt() % this.enemyWidth;
					// Each row is an equal band of the play height, and a shark sits at a random
					// offset in its band, less 40 px. Example: height 400 and 3 rows give 107-px
					// bands, so row 1 places y from 132 to 198.
					double rowHeight = (this.height - 55 - 24) / rows;
					double rowOffset = rowHeight * row + this.randomSource.nextInt() % ((int)rowHeight - 40);
					double top = 25.0;
					double bottom = this.height - 72 - 24;
					double startY = top + rowOffset;
					// A y above the top is mirrored below it, and one past the bottom is pulled up
					// to it.
					if (startY < top)
					{
						startY = top + (top - startY);
					}

					if (startY > bottom)
					{
						startY = bottom;
					}

					shark.x = this.width;
					shark.y = startY;
					shark.viewY = (int)startY;
					if (firstColumn)
					{
						shark.entered = true;
						this.reachableEnemies.addElement(shark);
					}
					else
					{
						shark.entered = false;
						shark.x = this.width + this.enemyWidth + 1;
					}

					this.enemies.addElement(shark);
				}

				// waveConfig moves on to the following wave, and enemyLabel names that wave's
				// enemies.
				this.waveConfig.nextWave();
				this.enemyLabel = this.waveConfig.getWaveType() == 1 ? "Piranhas" : "Sharks";
				return;
			}

			// A piranha wave waits for the bonus text and accuracy pause to end completely, which
			// is stricter than for a shark wave.
			if (this.waveConfig.getWaveType() == 1 && this.enemiesRemaining == 0 && !this.tutorialWave && !this.applet.tutorialPending && this.bonusAlpha == 0 && this.pauseTimer == 0 && this.waveDelay <= 0 && this.warningTimer == 0
							|| this.restartPending && this.enemiesRemaining == 0)
			{
				this.waveCleared = false;
				this.streak = 0;
				this.multiplier = 1.0;
				this.piranhaLetters = "";
				this.waveStart = this.elapsedTime();
				this.waveDelay = 0;
				this.restartPending = false;
				this.applet.logDebug("Starting wave: " + this.waveConfig.getWaveNumber());
				// The wave size sums the piranha counts; an empty roll re-rolls and places
				// nothing, as for sharks.
				this.enemiesRemaining = this.blueCount + this.stealthCount + this.whiteCount + this.whiteStealthCount;
				if (this.enemiesRemaining == 0)
				{
					this.rollNextWave();
				}

				Vector spawned = new Vector<>();
				for (int enemyIndex = 0; enemyIndex < this.waveConfig.getEnemyCount(); enemyIndex++)
				{
					int count = 0;
					Enemy enemy = this.waveConfig.getEnemy(enemyIndex);
					if (enemy.type == 0)
					{
						count = this.blueCount;
					}
					else if (enemy.type == 3)
					{
						count = this.stealthCount;
					}
					else if (enemy.type == 6)
					{
						count = this.whiteCount;
					}
					else if (enemy.type == 7)
					{
						count = this.whiteStealthCount;
					}

					for (int n = 0; n < count; n++)
					{
						Shark piranha = new Shark();
						piranha.type = enemy.type;
						piranha.kind = 2;
						// Speed in 0.01 steps from minSpeed: a range of 1.0 to 1.5 gives 1.00 to
						// 1.49.
						int speedStep = this.randomSource.nextInt() % (int)(enemy.maxSpeed * 100.0 - enemy.minSpeed * 100.0 == 0.0 ? 1.0 : enemy.maxSpeed * 100.0 - enemy.minSpeed * 100.0);
						piranha.speed = enemy.minSpeed + speedStep / 100.0;
						// On levelIndex 15 every piranha's word is "F".
						if (this.levelIndex == 15)
						{
							piranha.word = "F";
						}
						else if (enemy.type == 6 || enemy.type == 7)
						{
							// pick a digit or symbol that no other piranha in this wave uses
							char symbol = '!';
							boolean done = false;
							boolean duplicate = false;
							while (!done)
							{
								duplicate = false;
								// Picks 1 to 9 give the digits '1' to '9' and picks 10 to 16 give
								// seven symbols, 16 symbols in all. A pick is retried until it is
								// one that piranhaLetters does not yet hold, or all 16 are held.
								int pick = 1 + this.randomSource.nextInt() % 16;
								if (pick <= 9)
								{
									symbol = (char)(48 + pick);
								}
								else if (pick == 10)
								{
									symbol = '$';
								}
								else if (pick == 11)
								{
									symbol = '#';
								}
								else if (pick == 12)
								{
									symbol = '!';
								}
								else if (pick == 13)
								{
									symbol = '?';
								}
								else if (pick == 14)
								{
									symbol = '&';
								}
								else if (pick == 15)
								{
									symbol = '(';
								}
								else
								{
									symbol = ')';
								}

								for (int pos = 0; pos < this.piranhaLetters.length(); pos++)
								{
									if (this.piranhaLetters.charAt(pos) == symbol)
									{
										duplicate = true;
										break;
									}
								}

								if (!duplicate)
								{
									done = true;
								}

								if (this.piranhaLetters.length() >= 16)
								{
									done = true;
								}
							}

							// Once all 16 are in use, the piranha shares the last symbol picked.
							piranha.word = "" + symbol;
							if (!duplicate)
							{
								String letters = this.piranhaLetters;
								this.piranhaLetters = letters + "" + symbol;
							}
						}
						else
						{
							// Other piranha types take a single character from findMissingLetter.
							piranha.word = this.applet.findMissingLetter();
						}

						this.enemies.addElement(piranha);
						spawned.addElement(piranha);
					}
				}

				// The piranhas just added above are removed again here along with any older ones,
				// and re-added below with their positions.
				int scan = 0;
				while (scan < this.enemies.size())
				{
					if (((Shark)this.enemies.elementAt(scan)).kind == 2)
					{
						this.enemies.removeElementAt(scan);
						scan = 0;
						continue;
					}

					scan++;
				}

				int placed = 0;
				int minColumn = this.waveConfig.getMinColumn();
				int maxColumn = this.waveConfig.getMaxColumn();
				int rows = minColumn + this.randomSource.nextInt() % (maxColumn - minColumn == 0 ? 1 : maxColumn - minColumn);
				this.piranhaWaveActive = true;
				// piranhasLeft starts at the wave size; onKeyDown lowers it per kill and raises it
				// per penalty spawn.
				this.piranhasLeft = this.enemiesRemaining;
				for (int slot = 0; slot < this.enemiesRemaining; slot++)
				{
					// Grid placement: each group of rows piranhas starts a new column 60 px
					// further right, beginning 60 to 80 px past the edge; rows are 50 to 75 px
					// apart from 25 px below the view top (at least 114), capped at the diver's
					// depth. Example with 3 rows: the fourth piranha goes in column 1, row 0.
					double offsetX = 60.0 + Math.random() * 20.0 + 60.0 * (placed / rows);
					double offsetY = (50.0 + Math.random() * 25.0) * (placed % rows);
					double top = (this.scrollOffset < 89.0 ? 89.0 : this.scrollOffset) + 25.0;
					double bottom = this.diverY;
					double startX = this.width + offsetX;
					double startY = top + offsetY;
					if (startY >= bottom)
					{
						startY = bottom;
					}

					placed++;
					Shark piranha = (Shark)spawned.elementAt(slot);
					piranha.x = startX;
					piranha.y = startY;
					piranha.viewY = (int)(piranha.y - this.scrollOffset);
					this.enemies.addElement(piranha);
				}

				this.waveConfig.nextWave();
				this.enemyLabel = this.waveConfig.getWaveType() == 1 ? "Piranhas" : "Sharks";
				return;
			}
		}
	}

	/**
	 * Awards points for a killed enemy: they go to score, the wave, level and capped shark totals
	 * and the extra-life counter, and a popup showing them is added at the board-relative point
	 * (x, y), half transparent for piranhas. wavePoints is what giveWaveBonus later scales.
	 */
	public void showPointsPopup(int points, int x, int y, boolean piranha)
	{
		int value = points;
		int lifetime = 60;
		this.wavePoints += points;
		this.levelPoints += points;
		this.sharkPoints += points;
		// sharkPoints stops at 21000.
		if (this.sharkPoints > 21000)
		{
			this.sharkPoints = 21000;
		}

		this.extraLifePoints += points;
		// A single call grants at most one life, even if the points exceed twice the threshold.
		// With extraLifePoints 299900, adding 150 leaves 50 and gives one life.
		if (this.extraLifePoints >= this.extraLifeThreshold)
		{
			this.extraLifePoints -= this.extraLifeThreshold;
			this.extraLifeFlash = true;
			this.extraLifeShown = true;
			this.extraLifeTimer = 250;
			this.livesLeft++;
			this.applet.playSound(14);
		}

		FloatingText popup = new FloatingText(this.applet, "" + value, this.posX + x, this.posY + y, lifetime, 0);
		if (piranha)
		{
			popup.alpha = 128;
		}

		this.floatingTexts.addElement(popup);
		this.container.addWidget(popup);
		this.score += value;
	}

	/**
	 * Adds points to the score and toward an extra life, with no popup and without touching the
	 * wave totals; used for depth, treasure and accuracy bonuses.
	 */
	public void addScore(int points)
	{
		this.score += points;
		this.extraLifePoints += points;
		if (this.extraLifePoints >= this.extraLifeThreshold)
		{
			this.extraLifePoints -= this.extraLifeThreshold;
			this.livesLeft++;
			this.extraLifeFlash = true;
			this.extraLifeShown = true;
			this.extraLifeTimer = 250;
			this.applet.playSound(14);
		}
	}

	/**
	 * Pays the accuracy bonus for a wave of 95% or more, chosen by exact accuracy: 95 gives 0.25,
	 * 96 0.5, 97 0.75, 98 1, 99 1.5, 100 2, each with its own banner image. Below levelIndex 7 the
	 * points are halved, and the bonus is points * mult * consecutiveWaves rounded down to a
	 * multiple of 10. Example: 2000 points at 97% on the second wave in a row at levelIndex 8
	 * gives 3000.
	 */
	public void giveWaveBonus(int accuracy, int points)
	{
		// No bonus after a wave in which the zapper was used.
		if (this.zapperUsed)
		{
			return;
		}

		double mult = 0.0;
		if (accuracy == 95)
		{
			this.bonusImage = ((AppSettings)this.applet.resources).images[38];
			mult = 0.25;
		}
		else if (accuracy == 96)
		{
			this.bonusImage = ((AppSettings)this.applet.resources).images[39];
			mult = 0.5;
		}
		else if (accuracy == 97)
		{
			this.bonusImage = ((AppSettings)this.applet.resources).images[40];
			mult = 0.75;
		}
		else if (accuracy == 98)
		{
			this.bonusImage = ((AppSettings)this.applet.resources).images[41];
			mult = 1.0;
		}
		else if (accuracy == 99)
		{
			this.bonusImage = ((AppSettings)this.applet.resources).images[42];
			mult = 1.5;
		}
		else if (accuracy == 100)
		{
			this.bonusImage = ((AppSettings)this.applet.resources).images[43];
			mult = 2.0;
		}
		else
		{
			this.applet.logError("AccuracyError");
			this.applet.logValue("Pct", accuracy);
			this.applet.logField("Function", "GiveWaveBonus");
			this.applet.dumpState();
		}

		if (this.consecutiveWaves == 0)
		{
			this.applet.logError("AccuracyError");
			this.applet.logValue("Multiplier", 0);
			this.applet.logField("Function", "GiveWaveBonus");
			this.applet.dumpState();
		}

		if (this.levelIndex < 7)
		{
			points /= 2;
		}

		if (points == 0)
		{
			points = 1;
		}

		int bonus = (int)(points * mult * this.consecutiveWaves / 10.0) * 10;
		this.addScore(bonus);
		this.lastWaveBonus = bonus;
	}

	/**
	 * Under 95% without the zapper: the streak resets and a 75-tick pause starts, which holds back
	 * piranha waves (they need 0) but not shark waves (they allow up to 128), and a popup shows
	 * the percentage at a random x between 75 and 50 px short of the right edge.
	 */
	public void showAccuracyPopup(int accuracy)
	{
		if (accuracy < 95 && !this.zapperUsed)
		{
			this.pauseTimer = 75;
			this.consecutiveWaves = 0;
			int textX = 75 + (int)(Math.random() * (this.width
							- this.smallFont.stringWidth("Accuracy " + accuracy + "%") - 50 - 75));
			FloatingText popup = new FloatingText(this.applet, "Accuracy " + accuracy + "%", textX, 185, 500,
							2);
			this.floatingTexts.addElement(popup);
			this.container.addWidget(popup);
		}
	}

	/**
	 * Pays for a finished treasure word after onKeyDown has raised bonusWordCount. Difficulty 3
	 * counts as 4 and 4 as 6, and the value is (bonusWordCount + 1) * (250 + bonusWordCount * 10 *
	 * diff); the second word at difficulty 4 gives 3 * (250 + 120) = 1110. Score and bonusPoints
	 * rise directly, the extra-life check is repeated inline, and the word and its value float up
	 * as two popups.
	 */
	public void showWordBonus()
	{
		int lifetime = 100;
		int diff = this.applet.difficulty;
		if (diff == 4)
		{
			diff += 2;
		}
		else if (diff == 3)
		{
			diff += 1;
		}

		int value = (this.bonusWordCount + 1) * (250 + this.bonusWordCount * 10 * diff);
		String text = "+" + value + " pts";
		int textX = 75 + (int)(Math.random() * (this.width - this.smallFont.stringWidth(this.treasureWord) - 50 - 75));
		int textY = 185;
		this.extraLifePoints += value;
		if (this.extraLifePoints >= this.extraLifeThreshold)
		{
			this.extraLifePoints -= this.extraLifeThreshold;
			this.livesLeft++;
			this.extraLifeFlash = true;
			this.extraLifeShown = true;
			this.extraLifeTimer = 250;
			this.applet.playSound(14);
		}

		FloatingText wordPopup = new FloatingText(this.applet, this.treasureWord, textX, textY - this.applet.resources.maxHeight, lifetime, 2);
		FloatingText pointsPopup = new FloatingText(this.applet, text, textX, textY, lifetime, 2);
		this.floatingTexts.addElement(wordPopup);
		this.floatingTexts.addElement(pointsPopup);
		this.container.addWidget(wordPopup);
		this.container.addWidget(pointsPopup);
		this.score += value;
		this.bonusPoints += value;
	}

	/**
	 * Rolls how many of each enemy type the current wave of waveConfig will have into the count
	 * fields spawnWave reads. Each count is minNumber plus nextInt modulo the range, so 3 to 6
	 * gives 3 to 5 and equal bounds give minNumber. Shark waves also total extra words for labels
	 * and hints; piranha waves read only their four types. nextWaveSize is the sum the banner
	 * shows.
	 */
	public void rollNextWave()
	{
		// Every count is cleared first, so a type missing from this wave stays 0.
		this.extraWordCount = 0;
		this.blueCount = 0;
		this.redCount = 0;
		this.stealthCount = 0;
		this.toxicCount = 0;
		this.crazyToxicCount = 0;
		this.blackCount = 0;
		this.purpleCount = 0;
		this.redStealthCount = 0;
		this.blackStealthCount = 0;
		this.whiteCount = 0;
		this.whiteStealthCount = 0;
		this.applet.logDebug("In GetNextWaveSize: wave # = " + this.waveConfig.getWaveNumber());
		if (this.waveConfig.getWaveType() == 0)
		{
			for (int index = 0; index < this.waveConfig.getEnemyCount(); index++)
			{
				Enemy enemy = this.waveConfig.getEnemy(index);
				if (enemy.type == 0)
				{
					this.blueCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 1)
				{
					this.blackCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
					this.extraWordCount += this.blackCount;
				}
				else if (enemy.type == 2)
				{
					this.redCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
					this.extraWordCount += this.redCount * 2;
				}
				else if (enemy.type == 3)
				{
					this.stealthCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 4)
				{
					this.toxicCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 5)
				{
					this.crazyToxicCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 8)
				{
					this.purpleCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 9)
				{
					this.redStealthCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
					this.extraWordCount += this.redStealthCount * 2;
				}
				else if (enemy.type == 10)
				{
					this.blackStealthCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
					this.extraWordCount += this.blackStealthCount;
				}
			}
		}
		else
		{
			for (int index = 0; index < this.waveConfig.getEnemyCount(); index++)
			{
				Enemy enemy = this.waveConfig.getEnemy(index);
				if (enemy.type == 0)
				{
					this.blueCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 3)
				{
					this.stealthCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 6)
				{
					this.whiteCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
				else if (enemy.type == 7)
				{
					this.whiteStealthCount = enemy.minNumber + this.randomSource.nextInt() % (enemy.maxNumber - enemy.minNumber == 0 ? 1 : enemy.maxNumber - enemy.minNumber);
				}
			}
		}

		this.nextWaveSize = this.blueCount + this.redCount + this.stealthCount + this.toxicCount + this.crazyToxicCount + this.blackCount + this.purpleCount + this.redStealthCount + this.blackStealthCount + this.whiteCount + this.whiteStealthCount;
	}

	/**
	 * Pauses nest: each pause must be matched by an unpause. The time from the first pause to the
	 * last unpause is added to pausedTotal, so elapsedTime skips it.
	 */
	public void setPaused(boolean paused)
	{
		if (paused)
		{
			if (this.pauseDepth == 0)
				this.pauseStart = System.currentTimeMillis();
			this.pauseDepth++;
		}
		else
		{
			if (this.pauseDepth == 1)
				this.pausedTotal += System.currentTimeMillis() - this.pauseStart;
			this.pauseDepth--;
		}

		// Popups are hidden while any pause is held and shown again on the last unpause.
		Enumeration popups = this.floatingTexts.elements();

		while (popups.hasMoreElements())
		{
			((FloatingText)popups.nextElement()).setVisible(this.pauseDepth == 0);
		}

		this.requestRedraw();
	}

	/**
	 * Creates the hidden continue button once a container is known, centred near the bottom and
	 * sized to its text; update shows it on reaching state 16 and detach removes it.
	 */
	@Override
	public void setContainer(WidgetContainer container)
	{
		super.setContainer(container);
		String text = "Click here or press space bar to continue";
		int textWidth = this.labelFont.stringWidth(text);
		this.continueButton = new TextPanel(container, 334, this.applet);
		this.continueButton.underlineThickness = 1;
		this.continueButton.font = this.labelFont;
		this.continueButton.hoverColor = new Color(255, 255, 255);
		this.continueButton.normalColor = new Color(0, 255, 0);
		this.continueButton.visible = false;
		this.continueButton.setBounds(this.width / 2 - textWidth / 2, this.applet.appHeight - this.labelFont.lineHeight - 35, textWidth + 10, this.labelFont.lineHeight + 10);
		this.continueButton.text = text;
		container.addWidget(this.continueButton);
	}

	/**
	 * Tracks hovering over x 116 to 309 in the bottom 27 px: entering records the time for
	 * update's 1 to 5 s hint window, and leaving clears the hover and hides the hint.
	 */
	@Override
	public void onMouseMove(int x, int y)
	{
		if (x > 115 && x < 115 + 195 && y >= this.height - 27)
		{
			if (!this.hovering)
			{
				this.hovering = true;
				this.hoverStart = System.currentTimeMillis();
				return;
			}
		}
		else
		{
			this.hovering = false;
			this.showZapperHint = false;
		}
	}
}
