/*
 * Checks the scoring, measuring, ranking, word-picking and sorting rules, starting the shared
 * applet where a method needs loaded resources. Word picking is tested by swapping in tiny length
 * buckets and used-word entries under the applet lock and restoring them in finally blocks, so
 * later tests see the real lists.
 */
package dordenex;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import unnamed.DordeNexGame;
import unnamed.SortableItem;
import unnamed.SortableVector;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the word lists, ranks and text measuring rest on. */
public class WordRulesTest
{
    @Test
    public void wordScoreTextWidthAndRankBands() throws Exception
    {
        // Each group scores one more per letter than the one before: group 0 gives 1, group 1
        // gives 2, group 2, digits included, gives 3.
        String[] groups = { "ADEFGHJKLS", "BIMNRTUVY", "COPQWXZ0123456789" };
        for (int g = 0; g < 3; g++)
            for (char c : groups[g].toCharArray())
                assertEquals(g + 1, DordeNexGame.wordScore("" + c), "" + c);
        assertEquals(4, DordeNexGame.wordScore("'"));
        // C 3 + A 1 + T 2 = 6, so the space and tab add nothing.
        assertEquals(6, DordeNexGame.wordScore(" cat\t"));

        DordeNexApplet applet = Player.start();
        int[] w = applet.resources.charWidths;
        // Width counts each glyph's width minus 3 plus 2 overall; the empty string gives 2, widths
        // 8 and 7 give 5 + 4 + 2 = 11.
        assertEquals(2, applet.textWidth(""));
        assertEquals(w['A'] - 3 + w['b'] - 3 + 2, applet.textWidth("A\u20acb"), "a glyph past 254 is skipped");

        // a rank starts at each edge, and the score just below it names that edge as the next rank
        int[] edges = new int[35];
        // Ranks 1..29 start at 65000-point steps, ending at 1885000; edges[0] stays 0.
        for (int i = 1; i < 30; i++)
            edges[i] = 65000 * i;
        // The last five bands widen: 200000, 400000, 800000, then 1600000 points.
        System.arraycopy(new int[] { 2085000, 2285000, 2685000, 3485000, 5085000 }, 0, edges, 30, 5);
        for (int i = 1; i < edges.length; i++)
        {
            assertEquals(applet.rankNames[i - 1], applet.rankFor(edges[i] - 1));
            // Past rank 34 the name is fixed.
            assertEquals(i < 34 ? applet.rankNames[i] : "Dordenex Master", applet.rankFor(edges[i]));
            assertEquals(edges[i], applet.nextMilestone(edges[i] - 1), "next rank below " + edges[i]);
        }
        // Beyond the last edge, the next milestone is 10170000, twice that edge.
        assertEquals(10170000, applet.nextMilestone(5085000));
    }

    @Test
    public void pickedWordsAndTreasureWordsKeepToTheirRules() throws Exception
    {
        Player.play(0);
        DordeNexApplet applet = Player.applet;
        synchronized (applet)
        {
            Hashtable saved = applet.lengthBuckets;
            Hashtable buckets = new Hashtable();
            Vector waves = new Vector();
            // One list of five words is shared by every length 3..7.
            waves.add(new Vector(java.util.List.of("CAT", "COD", "DOG", "EEL", "ELK")));
            for (int length = 3; length <= 7; length++)
                buckets.put(length, waves);
            applet.lengthBuckets = buckets;
            applet.level.usedWordTable.put("CAT", "CAT");
            applet.level.usedWordTable.put("DOG", "DOG");
            try
            {
                // DOG is on the board, so D is out; lengths out of range fall back to 3..7
                for (int i = 0; i < 20; i++)
                {
                    // Alternates an exact 3..3 request with out-of-range lengths; 20 rounds cover
                    // the random choice.
                    Vector picked = i % 2 == 0 ? applet.pickWords(3, 3, 2) : applet.pickWords(-1, 99, 2);
                    assertEquals(2, picked.size());
                    // COD is in every pick, with exactly one of EEL and ELK.
                    assertTrue(picked.contains("COD"), picked.toString());
                    assertTrue(picked.contains("EEL") != picked.contains("ELK"), picked.toString());
                }
            }
            finally
            {
                applet.lengthBuckets = saved;
                applet.level.usedWordTable.remove("CAT");
                applet.level.usedWordTable.remove("DOG");
            }

            DordeNexGame res = applet.resources;
            // Each case is min and max asked, then the lowest and highest score the word may have;
            // -1 and 999 fall back to the ends of the list.
            int first = res.firstWordScore, last = res.lastWordScore;
            // {min, max} asked -> the scores the word may have
            int[][] cases = { { -1, -1, first, last }, { 0, 0, first, first + 2 }, { 999, 999, last, last },
                { first + 1, first + 1, first + 1, first + 1 } };
            for (int[] c : cases)
                for (int i = 0; i < 20; i++)
                {
                    String word = applet.getTreasureWord(c[0], c[1]);
                    int score = DordeNexGame.wordScore(word);
                    assertTrue(score >= c[2] && score <= c[3], c[0] + ".." + c[1] + " gave " + word);
                }
        }
        Player.toSelector();
    }

    @Test
    public void aLongThemeAlreadyInOrderOrReversedSorts()
    {
        for (int order : new int[] { 1, -1 })
        {
            SortableVector theme = new SortableVector(new SortableItem("", 0));
            for (int i = 0; i < 50000; i++)
                theme.addElement(new SortableItem("W" + i, order * i));
            theme.sort();
            // Already-sorted and reverse-sorted input of 50000 items, behind a leading priority-0
            // item, must come out in non-decreasing priority.
            for (int i = 1; i < theme.size(); i++)
                assertTrue(((SortableItem)theme.elementAt(i - 1)).priority <= ((SortableItem)theme.elementAt(i)).priority);
        }
    }
}
