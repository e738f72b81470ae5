/*
 * Drives the bottom bar and board controls of a started game: the zapper and its meter, pause, the
 * sound buttons, the zapper hint dialog, the extra life and accuracy bonus, and modal dialogs.
 * Screen checks read the widget manager's screen buffer under the applet lock with alpha masked
 * off. Tests change shared applet state such as a sound clip, firstGame and dialogsEnabled and
 * restore it in finally blocks, since one applet serves every test class.
 */
package dordenex;

import java.applet.AudioClip;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import unnamed.Shark;
import unnamed.SharkBoard;

import static dordenex.Player.applet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Shark Zapper and the bar's meter, pause, the sound buttons, hints, the extra life and the accuracy bonus. */
public class ZapperPauseSoundHintBonusTest
{
    static final String NOT_ENOUGH = "NOT ENOUGH POWER TO USE BLAST!";

    static int screenPixel(int x, int y)
    {
        synchronized (applet)
        {
            // The buffer is row-major, appWidth pixels per row: x 219, y 400 at width 440 is index
            // 176219.
            return applet.widgetManager.screenBuffer.pixels[y * applet.appWidth + x] & 0xFFFFFF;
        }
    }

    /** Waits for a wave of sharks and brings them all into view. */
    static Vector waveInView(SharkBoard level) throws Exception
    {
        // A positive enemiesRemaining is taken as the wave having started.
        Player.waitFor("a wave", () -> level.enemiesRemaining > 0, 15000);
        Vector wave = new Vector();
        synchronized (applet)
        {
            for (int i = 0; i < level.enemies.size(); i++)
            {
                Shark shark = (Shark)level.enemies.elementAt(i);
                if (shark.kind == 0 && shark.state == 0)
                {
                    // Pulls swimming sharks to x at most 300, 280, 260 and so on, 20 pixels apart;
                    // sharks already nearer stay put.
                    shark.x = Math.min(shark.x, 300 - 20 * wave.size());
                    wave.addElement(shark);
                }
            }
        }
        return wave;
    }

    @Test
    public void enterFiresTheZapperOnlyWithTheFullMeterTheBarShows() throws Exception
    {
        Player.play(0);
        SharkBoard level = applet.level;
        // Waits for the bar's own meter to rise first, so the bar is drawing the board's meter.
        Player.waitFor("the bar's meter to fill", () -> applet.bottomBar.meter > 20, 5000);
        synchronized (applet)
        {
            // Half of the 8000 the zapper is later given to fire.
            level.powerMeter = 4000;
        }
        int y = applet.appHeight - 27 + 12;
        // On the row 15 pixels above the bottom, yellow at x 219 and black at x 290 mean the bar
        // shows half full.
        Player.waitFor("the bar to show a half meter", () -> screenPixel(219, y) == 0xFFFF00 && screenPixel(290, y) == 0, 2000);

        // Below a full meter, ENTER only sets the message and starts no beam.
        Player.type("\n");
        assertEquals(NOT_ENOUGH, level.message);
        synchronized (applet)
        {
            // Cleared so the next assertion shows the button set it again.
            level.message = null;
        }
        Player.click(applet.zapperButton);
        assertEquals(NOT_ENOUGH, level.message, "the bar's zapper button sends ENTER");
        assertFalse(level.zapping);

        Vector wave = waveInView(level);
        synchronized (applet)
        {
            // Full meter.
            level.powerMeter = 8000;
            level.diverY = Math.max(level.diverY, 276); // it fires only below 275
        }
        Player.type("\n");
        assertTrue(level.zapping && level.zapperUsed);
        // zapping stays set until the beam has crossed, at most 5 s here.
        Player.waitFor("the beam to cross the water", () -> !level.zapping, 5000);
        for (int i = 0; i < wave.size(); i++)
            assertNotEquals(0, ((Shark)wave.elementAt(i)).state, "every shark in view is zapped");
        // The meter drains after firing, below 1000 within 2 s.
        Player.waitFor("the meter to drain", () -> applet.bottomBar.meter < 1000, 2000);
    }

    static int whiteInPauseLine()
    {
        int count = 0;
        // Counts white pixels in a 30-row band just above the vertical middle, where PAUSED is
        // drawn.
        int top = (applet.appHeight - 24) / 2;
        for (int y = top; y < top + 30; y++)
            for (int x = 0; x < applet.appWidth; x++)
                if (screenPixel(x, y) == 0xFFFFFF)
                    count++;
        return count;
    }

    @Test
    public void spaceOrThePauseButtonPausesWithPausedAndResumes() throws Exception
    {
        Player.play(0);
        SharkBoard level = applet.level;
        for (int round = 0; round < 2; round++)
        {
            // Round 0 pauses and resumes with the space key, round 1 with the bar's pause button.
            if (round == 0)
                Player.type(" ");
            else
                Player.click(applet.pauseButton);
            assertEquals(1, level.pauseDepth);
            Player.waitFor("PAUSED on the board", () -> whiteInPauseLine() > 20, 2000);
            long meter = level.powerMeter;
            Thread.sleep(150);
            // An unchanged meter over 150 ms shows no ticks run while paused.
            assertEquals(meter, level.powerMeter, "the game stands still");
            if (round == 0)
                Player.type(" ");
            else
                Player.click(applet.pauseButton);
            assertEquals(0, level.pauseDepth);
            Player.waitFor("the game to go on", () -> level.powerMeter > meter, 2000);
        }
    }

    @Test
    public void soundButtonsSwapAndSilenceOrRestoreTheSounds() throws Exception
    {
        Player.play(0);
        AtomicInteger plays = new AtomicInteger();
        AudioClip[] clips = applet.resources.soundClips;
        // Slot 6 is taken as the typo sound and swapped for a clip that only counts plays.
        AudioClip typo = clips[6];
        clips[6] = new AudioClip()
        {
            public void play() { plays.incrementAndGet(); }
            public void loop() { }
            public void stop() { }
        };
        try
        {
            Player.click(applet.soundOnButton);
            assertFalse(applet.soundOn);
            assertTrue(applet.soundOffButton.visible && !applet.soundOffButton.disabled && applet.soundOnButton.disabled);
            Player.type("1");
            // Gives a muted typo time to reach the clip before checking it did not.
            Thread.sleep(300);
            assertEquals(0, plays.get(), "no sound while off");

            Player.click(applet.soundOffButton);
            assertTrue(applet.soundOn);
            assertTrue(!applet.soundOffButton.visible && applet.soundOffButton.disabled && !applet.soundOnButton.disabled);
            Player.type("1");
            Player.waitFor("the typo sound", () -> plays.get() == 1, 2000);
        }
        finally
        {
            clips[6] = typo;
            // onChoice(3) turns sound back on if the test stopped while it was off.
            if (!applet.soundOn)
                applet.onChoice(3);
        }
    }

    void fillTheZapper(SharkBoard level)
    {
        synchronized (applet)
        {
            applet.firstGame = true;
            // One short of 8000, so the next tick fills the zapper and, with firstGame set, shows
            // the hint.
            level.powerMeter = 7999;
        }
    }

    @Test
    public void didYouKnowShowsWhenTheZapperFillsAndItsButtonDisablesLaterHints() throws Exception
    {
        Player.play(0);
        SharkBoard level = applet.level;
        boolean firstGame = applet.firstGame;
        try
        {
            fillTheZapper(level);
            Player.waitFor("the zapper hint", () -> applet.inputDialog != null, 2000);
            assertEquals("Did you know?", applet.inputDialog.title);
            assertEquals("Click here to disable hints", applet.inputDialog.disableHintButton.text);
            // The hint dialog pauses the board until it is closed.
            assertEquals(1, level.pauseDepth);
            Player.click(applet.inputDialog.buttons[0]);
            assertNull(applet.inputDialog);
            assertEquals(0, level.pauseDepth);

            fillTheZapper(level);
            Player.waitFor("the hint again", () -> applet.inputDialog != null, 2000);
            Player.click(applet.inputDialog.disableHintButton);
            assertNull(applet.inputDialog);
            assertEquals(0, level.pauseDepth);
            // Focus goes back to the board once hints are turned off.
            assertSame(level, applet.widgetManager.focus);

            fillTheZapper(level);
            // firstGame cleared shows the zapper has filled; no dialog may follow.
            Player.waitFor("the zapper to fill", () -> !applet.firstGame, 2000);
            Thread.sleep(100);
            assertNull(applet.inputDialog, "hints are off");
        }
        finally
        {
            // Hints go back on for later tests, whatever this one left.
            applet.dialogsEnabled = true;
            applet.firstGame = firstGame;
        }
    }

    @Test
    public void extraLifeEvery300000PointsAndAccuracyBonusForACleanWave() throws Exception
    {
        Player.play(0);
        SharkBoard level = applet.level;
        Vector wave = waveInView(level);
        int lives;
        synchronized (applet)
        {
            // One point below the threshold, so the first kill grants a life.
            level.extraLifePoints = level.extraLifeThreshold - 1;
            lives = level.livesLeft;
        }
        for (int i = 0; i < wave.size(); i++)
            Player.type(((Shark)wave.elementAt(i)).word);
        assertEquals(lives + 1, level.livesLeft);
        // The counter wraps below the threshold and the flash is set.
        assertTrue(level.extraLifePoints < level.extraLifeThreshold && level.extraLifeFlash);

        int score = level.score;
        // A wave cleared without typos is counted, and its accuracy bonus is added to the score.
        Player.waitFor("the accuracy bonus", () -> level.consecutiveWaves == 1, 5000);
        assertTrue(level.lastWaveBonus > 0 && level.bonusAlpha > 0);
        assertTrue(level.score >= score + level.lastWaveBonus);
    }

    @Test
    public void anOpenDialogIsModalAndItsButtonTakesAClickAtOnce() throws Exception
    {
        Player.play(0);
        SharkBoard level = applet.level;
        synchronized (applet)
        {
            // Under the lock no tick runs between the clicks; the New Game dialog pauses the board
            // to depth 1.
            Player.click(applet.newGameButton);
            assertEquals("New Game?", applet.dialog.title);
            Player.click(applet.pauseButton);
            assertEquals(1, level.pauseDepth, "the pause button under the dialog takes no click");
            Player.click(applet.dialog.buttons[1]);
        }
        // Clicking No closes the dialog at once, without waiting for a tick.
        assertNull(applet.dialog, "No closes the question before the next tick");
        assertSame(level, applet.level);
        assertEquals(0, level.pauseDepth);
        Player.type(" ");
        assertEquals(1, level.pauseDepth);
    }
}
