/*
 * Plays through the end-of-level flows in the running applet driven by Player: losing the last
 * life and the result screen, the shipwreck treasure round, Level Complete, the map between levels
 * and the New Game button. The tests reach a state quickly by writing board fields under the
 * applet's lock. They then wait for the game to react, and assert on scores, states and which
 * widgets are on screen. The helpers force the result and Level Complete screens and compare
 * screen pixels with the images they came from.
 */
package dordenex;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import unnamed.Button;
import unnamed.MessageDialog;
import unnamed.PixelImage;
import unnamed.ResultScreen;
import unnamed.Shark;
import unnamed.SharkBoard;

import static dordenex.Player.applet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Losing and the result screen, the shipwreck round and Level Complete, the map between levels
 * and the New Game button.
 */
public class LoseLevelEndMapNewGameTest
{
    static boolean shown(Object widget)
    {
        // On screen means a child of the screen's widget container.
        return Player.screen().children.contains(widget);
    }

    static int rgb(PixelImage image, int x, int y)
    {
        int i = y * image.width + x;
        // An image holds either ARGB pixels or a palette with byte indices. The & 0xff reads an
        // index as unsigned, and the final mask drops alpha so that only the colours are compared.
        return (image.pixels != null ? image.pixels[i] : image.palette[image.indices[i] & 0xff]) & 0xffffff;
    }

    /** What the screen shows at x,y is what the image holds there. */
    static boolean screenShows(PixelImage image, int x, int y, int ix, int iy)
    {
        synchronized (applet)
        {
            return rgb(Player.screen().screenBuffer, x, y) == rgb(image, ix, iy);
        }
    }

    /** The result screen as the precondition: the level ended in state 3. */
    static ResultScreen resultScreen() throws Exception
    {
        synchronized (applet)
        {
            // State 3 is the lost level; the game opens the result screen on a later tick.
            applet.level.state = 3;
        }
        Player.waitFor("the result screen", () -> applet.level.resultScreen != null, 3000);
        return applet.level.resultScreen;
    }

    /** The Level Complete screen as the precondition. */
    static void levelComplete()
    {
        synchronized (applet)
        {
            applet.level.state = 16;
            // Reaching state 16 is forced here, so the continue button has to be made visible by
            // hand.
            applet.level.continueButton.visible = true;
        }
    }

    /** A dialog's button, once the dialog is on screen (a tick puts it under its buttons). */
    static Button dialogButton(MessageDialog dialog, int index) throws Exception
    {
        // MessageDialog.update puts the dialog below its body on a tick. Until then it lies over
        // its buttons, and a click could land on the dialog instead.
        Player.waitFor("the dialog", () -> Player.screen().children.indexOf(dialog) < Player.screen().children.indexOf(dialog.body), 1000);
        return dialog.buttons[index];
    }

    @Test
    public void theLastLifeLostShowsTheResultsThenPlayAgainOrANewDifficulty() throws Exception
    {
        Player.play(2);
        synchronized (applet)
        {
            applet.level.diverY = 160; // the diver sunk to where the intro fades
        }
        Shark[] shark = new Shark[1];
        // The one-slot array lets the lambda hand out the first entered kind 0 shark in state 0
        // that it finds.
        Player.waitFor("a shark", () -> {
            synchronized (applet)
            {
                for (Object o : applet.level.enemies)
                    if (((Shark)o).kind == 0 && ((Shark)o).state == 0 && ((Shark)o).entered)
                        shark[0] = (Shark)o;
                return shark[0] != null;
            }
        }, 10000);
        synchronized (applet)
        {
            // With no lives left, the shark's next hit ends the game, and livesLeft drops to -1.
            applet.level.livesLeft = 0;
            shark[0].x = -applet.level.enemyWidth + 1; // next to the diver
            // totals of earlier levels: 300 letters and 100 typos in half a minute of typing
            applet.sessionTime = 30000;
            applet.sessionHits = 300;
            applet.sessionTypos = 100;
        }
        Player.waitFor("the result screen", () -> applet.level.resultScreen != null, 15000);
        SharkBoard lost = applet.level;
        ResultScreen result = lost.resultScreen;
        assertEquals(-1, lost.livesLeft);
        assertEquals(3, lost.state);
        assertTrue(shown(result) && shown(result.replayButton) && shown(result.newDifficultyButton));
        assertEquals(lost.score, result.score);
        assertEquals(1, result.level - applet.difficulty, "the first level played");
        assertEquals(120, result.wordsPerMinute, "300 letters = 60 words in half a minute");
        // 300 hits out of 300 + 100 keystrokes gives 75% accuracy.
        assertEquals(75, result.accuracy);
        assertFalse(result.statsUnavailable);
        assertTrue(applet.pauseButton.disabled, "no pausing on the result screen");

        // Play Again starts a fresh board at the same difficulty, with score 0 and 2 lives, and
        // pausing is allowed again.
        Player.click(result.replayButton);
        assertNotSame(lost, applet.level);
        assertEquals(2, applet.difficulty);
        assertEquals(0, applet.level.state);
        assertEquals(0, applet.level.score);
        assertEquals(2, applet.level.livesLeft);
        assertFalse(shown(result) || shown(result.replayButton) || shown(result.newDifficultyButton));
        assertFalse(applet.pauseButton.disabled);

        // A second loss, forced through state 3, is used to try New Difficulty.
        result = resultScreen();
        Player.click(result.newDifficultyButton);
        assertTrue(applet.loadingScreen != null && applet.level == null && applet.mapScreen == null);
        assertFalse(shown(result) || shown(result.replayButton) || shown(result.newDifficultyButton));
    }

    @Test
    public void atTheBottomTheShipwreckRoundThenLevelCompleteAndSpaceGoesOn() throws Exception
    {
        Player.play(1);
        SharkBoard board = applet.level;
        synchronized (applet)
        {
            // With no enemies left and the diver and view moved to the bottom, the level should
            // enter the shipwreck countdown, state 10.
            board.enemies.removeAllElements();
            board.enemiesRemaining = 0;
            board.diverY = 2560;
            board.scrollOffset = 2357;
        }
        Player.waitFor("the shipwreck countdown", () -> board.state == 10, 3000);
        assertTrue(board.shipwreckCountdown > 0);
        Player.waitFor("the treasure word", () -> board.state == 6 && !board.treasureWord.equals(""), 7000);
        assertEquals(240, board.timeBarWidth, 5, "the air bar starts full");
        int score = board.score;
        Player.type(board.treasureWord.toLowerCase());
        assertEquals(1, board.bonusWordCount);
        assertEquals(2 * (250 + 10), board.bonusPoints, "the first word on Easy");
        assertEquals(score + board.bonusPoints, board.score);

        synchronized (applet)
        {
            board.levelPoints = 4000; // the sharks killed on this level
            board.timeBarWidth = 1; // the air about to run out
        }
        Player.waitFor("you've found the treasure", () -> board.state == 9, 1000);
        assertEquals(5000 + 2 * 1500, board.treasurePoints, "level index 1 on Easy");
        assertEquals(score + board.bonusPoints + board.treasurePoints, board.score);
        Player.waitFor("Level Complete", () -> board.state == 16, 10000);
        assertTrue(board.continueButton.visible);
        assertTrue(applet.pauseButton.disabled);
        assertEquals(100, board.accuracyPct);
        assertEquals(1, board.accuracyStreak);
        assertEquals(4000 * 2 * 2, board.lastWaveBonus, "100% doubles the level's points, times difficulty + 1");
        assertEquals(score + board.bonusPoints + board.treasurePoints + board.lastWaveBonus, board.score);

        score = board.score;
        // Space acts as the continue button.
        Player.type(" ");
        Player.waitFor("the map", () -> applet.mapScreen.visible, 2000);
        assertNotSame(board, applet.level);
        // Index 1 leads on to index 2, and the score carries over to the new board.
        assertEquals(2, applet.level.levelIndex);
        assertEquals(score, applet.level.score);
        assertFalse(shown(board) || shown(board.continueButton));
    }

    @Test
    public void theMapShowsTheTrailAndMissionThenTheWarningAndTheNextLevel() throws Exception
    {
        Player.play(2);
        levelComplete();
        Player.click(applet.level.continueButton);
        Player.waitFor("the map", () -> applet.mapScreen.visible, 2000);
        // Pixel 5,100 of the screen must match the map background at the same point.
        assertTrue(screenShows(applet.resources.mapBackground, 5, 100, 5, 100));
        assertEquals(2, applet.mapScreen.levelNumber);
        assertTrue(applet.shipNameList.contains(applet.currentShipName), "the mission names a ship");
        Player.waitFor("the trail's end", () -> applet.mapScreen.outOfBounds, 5000);
        // Each trail point draws pointImage at x,y, so screen pixel x+2,y+2 is compared with the
        // image's pixel 2,2.
        Player.waitFor("the trail on screen", () -> applet.mapScreen.trailPoints.stream().anyMatch(p ->
            screenShows(applet.resources.pointImage, ((Point)p).x + 2, ((Point)p).y + 2, 2, 2)), 1000);

        Player.waitFor("the level's warning", () -> applet.inputDialog != null, 8000);
        assertTrue(applet.inputDialog.message.contains("black sharks"));
        assertTrue(applet.level.visible && !applet.mapScreen.visible && shown(applet.level));
        // The warning's single button closes it, unpauses the level and gives it focus.
        Player.click(dialogButton(applet.inputDialog, 0));
        assertNull(applet.inputDialog);
        assertEquals(0, applet.level.pauseDepth);
        assertEquals(applet.level, Player.screen().focus);
        int y = applet.level.diverY;
        Player.waitFor("the diver sinking into level 2", () -> applet.level.diverY > y, 2000);
    }

    @Test
    public void pastLevel16MinusTheDifficultyTheMapIsTheBermudaPage() throws Exception
    {
        Player.play(4);
        synchronized (applet)
        {
            applet.level.levelIndex = 15; // Expert's level 12
        }
        levelComplete();
        Player.type(" ");
        Player.waitFor("the map", () -> applet.mapScreen.visible, 2000);
        // Expert's level 12 leads to level number 13, where the map switches to the Bermuda page.
        assertEquals(13, applet.mapScreen.levelNumber);
        assertTrue(screenShows(applet.resources.bermBackground, 5, 100, 5, 100));
        Player.waitFor("the Bermuda warning", () -> applet.inputDialog != null, 8000);
        assertTrue(applet.inputDialog.message.contains("Bermuda Triangle"));
        assertTrue(applet.mapScreen.trailPoints.isEmpty(), "no trail");
    }

    @Test
    public void newGameAsksDuringPlayButGoesStraightToTheSelectorFromTheResults() throws Exception
    {
        Player.play(1);
        SharkBoard board = applet.level;
        // During play, New Game asks first and pauses the board one level deep.
        Player.click(applet.newGameButton);
        assertEquals("New Game?", applet.dialog.title);
        assertEquals(1, board.pauseDepth);
        // Button 1 is No: the dialog closes and the same board resumes.
        Player.click(dialogButton(applet.dialog, 1));
        assertNull(applet.dialog);
        assertEquals(0, board.pauseDepth);
        assertEquals(board, applet.level);

        Player.click(applet.newGameButton);
        // Button 0, Yes, ends the game and returns to the selector.
        Player.click(dialogButton(applet.dialog, 0));
        assertNull(applet.dialog);
        assertTrue(applet.loadingScreen != null && applet.level == null && applet.mapScreen == null);
        assertFalse(shown(board));

        Player.play(1);
        ResultScreen result = resultScreen();
        // From the result screen, New Game goes straight to the selector without a dialog.
        Player.click(applet.newGameButton);
        assertNull(applet.dialog);
        assertTrue(applet.loadingScreen != null && applet.level == null);
        assertFalse(shown(result) || shown(result.replayButton));
    }
}
