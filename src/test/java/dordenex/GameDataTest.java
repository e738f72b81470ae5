/*
 * Checks the game data as it is loaded by a running applet started through Player. The first test
 * walks DordeNexGame's tables: word waves grouped by lengths 3 to 7, the dictionary split into
 * contiguous runs per word score, names, five difficulty configs, and themes sorted by score. The
 * second test waits for WaveLoader to read ten wave archives in the background. It then forces the
 * current level to end and checks that the next level uses one of the loaded tables.
 */
package dordenex;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import unnamed.DordeNexGame;
import unnamed.LevelManager;
import unnamed.SortableItem;
import unnamed.SortableVector;
import unnamed.WaveLoader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Level configs, word lists (waves loaded in the background and switched per level) and themes,
 * read through the game's own loaders in the running applet.
 */
public class GameDataTest
{
    @Test
    public void loadGameFillsWordListsNamesConfigsAndThemes() throws Exception
    {
        DordeNexGame res = Player.start().resources;

        assertEquals(5, res.wavesByLevel.size());
        for (int length = 3; length <= 7; length++)
        {
            Vector waves = (Vector)res.wavesByLevel.get(length);
            assertFalse(waves.isEmpty(), "waves of length " + length);
            for (Object wave : waves)
                for (Object word : (Vector)wave)
                    assertEquals(length, ((String)word).length(), (String)word);
        }

        assertTrue(res.firstWordScore > 0 && res.lastWordScore > res.firstWordScore);
        // next is where the run for the following score must start. Together the runs must cover
        // the dictionary with no gap or overlap; for example, if score 5 ends at index 9, then
        // score 6 must start at 10.
        int next = 0;
        for (int score = res.firstWordScore; score <= res.lastWordScore; score++)
        {
            int start = (Integer)res.scoreStartIndex.get(score), end = (Integer)res.scoreEndIndex.get(score);
            assertEquals(next, start, "score " + score + " follows on");
            for (int i = start; i <= end; i++)
                assertEquals(score, DordeNexGame.wordScore((String)res.dictionaryWords.get(i)));
            next = end + 1;
        }
        assertEquals(res.dictionaryWords.size(), next);

        assertFalse(res.gemNameList.isEmpty());
        assertFalse(res.shipNameList.isEmpty());
        for (LevelManager config : new LevelManager[] { res.easyConfig, res.mediumConfig, res.hardConfig,
            res.medCrazyConfig, res.crazyConfig })
            assertTrue(config.levels.size() >= 12 && !config.activeLevels.isEmpty());

        assertFalse(res.themeLoader.themes.isEmpty());
        for (Object theme : res.themeLoader.themes)
        {
            int last = Integer.MIN_VALUE;
            for (Object o : (SortableVector)theme)
            {
                SortableItem item = (SortableItem)o;
                assertEquals(item.label.toUpperCase(), item.label);
                // A priority is either -1 or the word's own score, and priorities never decrease
                // within a theme.
                assertTrue(item.priority == -1 || item.priority == DordeNexGame.wordScore(item.label), item.label);
                assertTrue(item.priority >= last, "sorted by score");
                last = item.priority;
            }
        }
        Vector words = new Vector();
        // Asking for four words with these -1 arguments must succeed and add exactly four.
        assertTrue(res.themeLoader.pickWords(-1, -1, 4, words, -1, -1));
        assertEquals(4, words.size());
    }

    @Test
    public void waveFilesLoadInTheBackgroundAndANewLevelSwitchesToOne() throws Exception
    {
        Player.play(0);
        DordeNexApplet applet = Player.applet;
        WaveLoader loader = applet.waveLoader;
        // The background loader is the same object the resources hold as their loader task.
        assertSame(applet.resources.loaderTask, loader);
        Player.waitFor("the wave files", () -> loader.done, 10000);
        // There are ten archives, waves1 to waves10, each a table with five entries, one per word
        // length.
        assertEquals(10, loader.waveTables.size());
        for (int i = 1; i <= 10; i++)
            assertTrue(loader.loadedPaths.contains("dordenex/data/waves" + i + ".zip"), "waves" + i);
        for (Object table : loader.waveTables)
            assertEquals(5, ((Hashtable)table).size());

        // The fields are written under the applet's lock, as in the other tests that touch the
        // running game.
        synchronized (applet)
        {
            // the level is done: its "you found" text fades, then the continue prompt shows
            applet.lengthBuckets = applet.resources.wavesByLevel;
            applet.level.state = 15;
            applet.level.youFoundAlpha = 0;
        }
        Player.waitFor("the continue prompt", () -> applet.level.state == 16, 5000);
        Player.type(" ");
        Player.waitFor("the next level", () -> applet.level.levelIndex == 1, 5000);
        // The comparison is by identity: the level must use one of the loader's own tables.
        assertTrue(loader.waveTables.stream().anyMatch(t -> t == applet.lengthBuckets), "switched to a loaded table");
        // Goes back to the selector when the test ends.
        Player.toSelector();
    }
}
