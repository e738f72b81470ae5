/*
 * Drives the shark board through Player: each test starts a difficulty at a chosen level and wave,
 * takes particular enemies by kind and type, types into the widget tree and checks score, state,
 * lives, messages and what is drawn. Checks that span several fields run inside
 * synchronized(applet), so no game tick falls between the typing and the assertions. Helpers
 * compare a word's glyph pixels on screen with a colour test and count enemies of one kind and
 * type.
 */
package dordenex;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;

import unnamed.BitmapFont;
import unnamed.DordeNexGame;
import unnamed.FloatingText;
import unnamed.LevelManager;
import unnamed.Shark;
import unnamed.SharkBoard;

import static dordenex.Player.applet;
import static org.junit.jupiter.api.Assertions.*;

/** A shark wave, piranha waves, the special sharks. */
public class SharkWavesTest
{
    static boolean green(int rgb)
    {
        // Callers mask off alpha first, so rgb >> 16 is the red byte alone; 0x20E010 passes,
        // 0x20E050 fails on blue.
        return (rgb >> 16) < 64 && (rgb >> 8 & 255) > 192 && (rgb & 255) < 64;
    }

    static boolean light(int rgb)
    {
        // All three channels must be above 192: 0xF0F0F0 passes, 0xF0F000 fails on blue.
        return (rgb >> 16) > 192 && (rgb >> 8 & 255) > 192 && (rgb & 255) > 192;
    }

    /** Whether every pixel of letter i's glyph in the font shows on screen in the colour. */
    static boolean shows(BitmapFont font, Shark s, int i, IntPredicate colour)
    {
        char c = s.word.charAt(i);
        // The cell is advance[c] pixels wide and font.height rows high, read row by row from the
        // last frame drawn.
        int[] cell = Player.letterCell(s, i);
        for (int p = 0; p < cell.length; p++)
        {
            // Maps cell pixel p to the glyph in the atlas: p / advance is the row and p % advance
            // the column, offset by the glyph's cellX and cellY. With advance 6, p 13 is row 2,
            // column 1.
            int j = (font.cellY[c] + p / font.advance[c]) * font.atlas.width + font.cellX[c] + p % font.advance[c];
            // The atlas holds either direct ARGB pixels or palette indices; & 0xff reads an index
            // as 0..255.
            int argb = font.atlas.pixels != null ? font.atlas.pixels[j] : font.atlas.palette[font.atlas.indices[j] & 0xff];
            // Only opaque glyph pixels are tested, so the background around a letter never fails
            // the check.
            if (argb >>> 24 != 0 && !colour.test(cell[p] & 0xffffff))
                return false;
        }
        return true;
    }

    static int count(int kind, int type)
    {
        // Counts every enemy of this kind and type in any state, dying ones included.
        int n = 0;
        for (Object o : applet.level.enemies)
            if (((Shark)o).kind == kind && ((Shark)o).type == type)
                n++;
        return n;
    }

    /** Types a shark's word and checks the points it scores (its popup and the score). */
    static void kill(Shark shark, int times)
    {
        SharkBoard board = applet.level;
        String word = shark.word;
        int score = board.score;
        Player.type(word);
        // Expected points are the word's letter score times 10 times the multiplier the test
        // expects for this shark's type.
        int points = DordeNexGame.wordScore(word) * 10 * times;
        assertEquals(score + points, board.score, word);
        // The newest floating text must show exactly those points and be a child of the screen
        // container.
        assertEquals("" + points, ((FloatingText)board.floatingTexts.lastElement()).text);
        assertTrue(Player.screen().children.contains(board.floatingTexts.lastElement()));
    }

    static void waitUntilSwimming(Shark shark) throws InterruptedException
    {
        // State 0 is the swimming state that swimmer and the hold in waitFor select.
        Player.waitFor("the shark to swim again", () -> shark.state == 0, 3000);
    }

    @Test
    public void sharkWave() throws Exception
    {
        Player.playWave(0, 0, 0);
        Shark shark = Player.swimmer(0, 0, 150);
        SharkBoard board = applet.level;
        String word = shark.word;
        synchronized (applet)
        {
            double x = shark.x;
            // Typed in lower case, so the check also covers case-insensitive matching.
            Player.type(word.substring(0, 2).toLowerCase());
            assertEquals(2, shark.typed);
            // Each correct letter pushes the shark back by getKnockBack, so two letters move x on
            // by twice that.
            assertEquals(x + 2 * board.waveConfig.getKnockBack(), shark.x, 1e-9, "knocked back");
        }
        // Sleeping outside the lock lets the game draw a frame with the typed letters coloured
        // before pixels are read.
        Thread.sleep(100);
        synchronized (applet)
        {
            BitmapFont font = applet.resources.sharkFont;
            // Letter 1 is the second typed letter; letter 2 is the first one not yet typed.
            assertTrue(shows(font, shark, 1, SharkWavesTest::green), "typed letters green");
            assertTrue(shows(font, shark, 2, SharkWavesTest::light), "the rest white");
            kill(shark, 1);
            // A finished word leaves the shark in state 3 with lives -1, counted once in
            // sharksKilled.
            assertEquals(3, shark.state);
            assertEquals(-1, shark.lives);
            assertEquals(1, board.sharksKilled);
            int typos = board.typoCount;
            // "1" matches no word, so it counts as a typo and sets the message.
            Player.type("1");
            assertEquals(typos + 1, board.typoCount);
            assertEquals("TYPO! \"1\" does not match any enemies", board.message);
        }
        // State 3 moves on to 4 only as the game ticks, so this wait is outside the lock.
        Player.waitFor("the shark to die", () -> shark.state == 4, 3000);
    }

    @Test
    public void piranhaWaveWithAngryPiranhas() throws Exception
    {
        // Expert starts at level index 4: its wave 1 holds piranhas with letters and white ones
        // with digits or symbols
        Player.playWave(4, 4, 1);
        // A lettered piranha (kind 2, type 0) at x 150 and a white one (type 6) at x 200.
        Shark piranha = Player.swimmer(2, 0, 150);
        Shark white = Player.swimmer(2, 6, 200);
        synchronized (applet)
        {
            String words = "";
            for (Object o : applet.level.enemies)
                words += ((Shark)o).word;
            // Takes the first letter from A upward that appears in no word on the board, so typing
            // it is always a typo.
            char wrong = 'A';
            while (words.indexOf(wrong) >= 0)
                wrong++;
            int angry = count(2, 2);
            // numForPenalty - 1 typos leave the angry piranhas (kind 2, type 2) unchanged; with
            // numForPenalty 3, two typos add none and the third adds one.
            for (int i = 1; i < applet.levelManager.getLevelSettings().numForPenalty; i++)
                Player.type("" + wrong);
            assertEquals(angry, count(2, 2));
            Player.type("" + wrong);
            assertEquals(angry + 1, count(2, 2), "a typo brings an angry piranha");
            assertTrue(applet.level.message.startsWith("TYPO!"));
            kill(piranha, 1);
            // White piranhas are expected to score three times their letter score.
            kill(white, 3);
            assertEquals(4, piranha.state);
            assertEquals(4, white.state);
        }
    }

    @Test
    public void blackAndRedSharksTakeTwoAndThreeWords() throws Exception
    {
        Player.playWave(4, 7, 2);
        Shark black = Player.swimmer(0, 1, 150);
        Shark red = Player.swimmer(0, 2, 150);
        // Saved before typing, because red's word field is replaced by its label, then its hint,
        // as it is hit.
        String[] words = { red.word, red.label, red.hint };
        synchronized (applet)
        {
            kill(black, 2);
            // After its first hit, a black shark's next word is its label.
            assertEquals(black.label, black.word);
            kill(red, 3);
            assertEquals(words[1], red.word);
        }
        // A hit shark leaves state 0 for a while and must swim again before its next word is
        // typed.
        waitUntilSwimming(black);
        waitUntilSwimming(red);
        synchronized (applet)
        {
            kill(black, 2);
            assertEquals(-1, black.lives);
            kill(red, 3);
            assertEquals(words[2], red.word);
        }
        waitUntilSwimming(red);
        synchronized (applet)
        {
            kill(red, 3);
            assertEquals(-1, red.lives);
            // Only the two fully finished sharks count as killed, not the single hits.
            assertEquals(2, applet.level.sharksKilled);
        }
    }

    @Test
    public void ghostSharksShowTheirWordsHalfWay() throws Exception
    {
        Player.playWave(4, 5, 2);
        Shark ghost = Player.swimmer(0, 3, 300);
        Thread.sleep(100);
        synchronized (applet)
        {
            // Before half way, the ghost's first letter is not drawn in light pixels.
            assertFalse(shows(applet.resources.sharkFont, ghost, 0, SharkWavesTest::light), "word hidden");
            Player.type(ghost.word.substring(0, 1));
            // Typing a hidden ghost's letter does not count toward its word and is reported as a
            // typo.
            assertEquals(0, ghost.typed);
            assertTrue(applet.level.message.startsWith("TYPO!"));
            // One pixel past half the board width, where the ghost is expected to set revealed.
            ghost.x = applet.level.width / 2 + 1;
        }
        Player.waitFor("the ghost half way", () -> ghost.revealed, 3000);
        Thread.sleep(100);
        synchronized (applet)
        {
            assertTrue(shows(applet.resources.sharkFont, ghost, 0, SharkWavesTest::light), "word shown");
            kill(ghost, 1);
        }
    }

    @Test
    public void toxicAndPurpleSharks() throws Exception
    {
        Player.playWave(4, 10, 2);
        Shark toxic = Player.swimmer(0, 4, 150);
        String word = toxic.word;
        // The toxic shark's word changes while it swims; the wait allows up to 10 s for that.
        Player.waitFor("the toxic letters to change", () -> !toxic.word.equals(word), 10000);
        synchronized (applet)
        {
            // A changed word keeps its length, and the shark scores four times its letter score.
            assertEquals(word.length(), toxic.word.length());
            kill(toxic, 4);
            assertEquals(-1, toxic.lives);
        }
        // playWave goes back through the selector, so the purple shark is tested on a fresh board.
        Player.playWave(4, 9, 2);
        // Type 8 words are checked against sharkFontReversed, the mirrored font.
        Shark purple = Player.swimmer(0, 8, 150);
        Thread.sleep(100);
        synchronized (applet)
        {
            // a letter the same both ways (A, H, T) shows either way; the others only mirrored
            for (int i = 0; i < purple.word.length(); i++)
                assertTrue(shows(applet.resources.sharkFontReversed, purple, i, SharkWavesTest::light), "purple letters mirrored");
            kill(purple, 2);
            assertEquals(-1, purple.lives);
        }
    }

    @Test
    public void stealthRedSharksWithAThemeOfTheirOwnHaveAWordForEachLife() throws Exception
    {
        Player.playWave(4, 15, 0);
        // Enemy entry 1 of this level is expected to be the type 9 shark.
        LevelManager.Enemy enemy = applet.levelManager.getEnemy(1);
        assertEquals(9, enemy.type);
        // Set before swimmer waits so the shark is made with it; reset in finally because the
        // LevelManager outlives this test.
        enemy.themeRandom = true;
        try
        {
            Shark red = Player.swimmer(0, 9, 150);
            // A label and a hint as well as the word give the shark a word for each of its lives.
            assertNotNull(red.label);
            assertNotNull(red.hint);
        }
        finally
        {
            enemy.themeRandom = false;
        }
    }

    @Test
    public void morePiranhasThanTheSixteenSymbolsEachGetOne() throws Exception
    {
        Player.playWave(4, 4, 1);
        LevelManager.Enemy white = applet.levelManager.getEnemy(1);
        assertEquals(6, white.type);
        int min = white.minNumber, max = white.maxNumber;
        // Forces 17 white piranhas, one more than the symbols available to them.
        white.minNumber = white.maxNumber = 17;
        try
        {
            // A hard 30 s bound around the wait for the wave to bring one in.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Player.swimmer(2, 6, 200), "the wave came in");
        }
        finally
        {
            white.minNumber = min;
            white.maxNumber = max;
        }
        synchronized (applet)
        {
            HashSet<String> symbols = new HashSet<>();
            for (Object o : applet.level.enemies)
                if (((Shark)o).kind == 2 && ((Shark)o).type == 6)
                    symbols.add(((Shark)o).word);
            // All 17 are on the board, yet only 16 distinct symbols and none null, so one symbol
            // is used twice.
            assertEquals(17, count(2, 6));
            assertEquals(16, symbols.size());
            assertFalse(symbols.contains(null));
        }
    }
}
