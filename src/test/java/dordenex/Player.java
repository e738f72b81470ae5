package dordenex;

import java.util.function.BooleanSupplier;

import host.AppletHost;
import unnamed.Shark;
import unnamed.Widget;
import unnamed.WidgetContainer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Plays the game for the tests: one applet, started through the host stand-in and shared by every
 * test class, driven through the WidgetContainer methods that the applet's AWT events reach.
 */
public class Player
{
    public static DordeNexApplet applet;

    public static synchronized DordeNexApplet start() throws Exception
    {
        if (applet == null)
        {
            applet = (DordeNexApplet)AppletHost.start("dordenex.DordeNexApplet", new String[0]);
            waitFor("the game selector", () -> applet.loadingScreen != null, 120000);
        }
        return applet;
    }

    /**
     * Set by playWave: while a test waits, the enemies that swimmer handed out are held at x 100
     * or further from the diver, and every other swimming enemy out of view beyond the right edge,
     * so what the rest of the wave does can neither end the wave nor swim over the test's enemies.
     */
    static boolean holding;
    static java.util.Vector<Shark> watched = new java.util.Vector<>();

    public static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            // between two ticks of the game, which runs each tick holding the applet
            synchronized (applet != null ? applet : Player.class)
            {
                for (int i = 0; holding && applet.level != null && i < applet.level.enemies.size(); i++)
                {
                    Shark s = (Shark)applet.level.enemies.elementAt(i);
                    if (s.kind != 1 && s.state == 0)
                        s.x = Math.max(s.x, watched.contains(s) ? 100 : applet.level.width);
                }
                if (condition.getAsBoolean())
                    return;
            }
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public static WidgetContainer screen()
    {
        return applet.widgetManager;
    }

    public static void type(String keys)
    {
        for (int i = 0; i < keys.length(); i++)
        {
            screen().dispatchKeyDown(keys.charAt(i), false, false);
            screen().dispatchKeyUp(keys.charAt(i), false, false);
        }
    }

    public static void click(Widget widget)
    {
        click(widget.posX + widget.width / 2, widget.posY + widget.height / 2);
    }

    public static void click(int x, int y)
    {
        screen().mouseMoved(x, y);
        screen().mousePressed(x, y, 1);
        screen().endDrag(x, y, 1);
    }

    /** Back to the game selector from wherever the last test left the game. */
    public static DordeNexApplet toSelector() throws Exception
    {
        start();
        holding = false;
        synchronized (applet)
        {
            if (applet.loadingScreen == null)
            {
                applet.dismissDialogs();
                if (applet.instructions != null)
                    applet.resetLevelView();
                else if (applet.level != null && applet.level.state == 3)
                    applet.onChoice(0);
                else
                {
                    applet.requestNewGame();
                    applet.onChoice(20);
                }
            }
        }
        waitFor("the game selector", () -> applet.loadingScreen != null, 5000);
        return applet;
    }

    /** Picks a difficulty on the selector. */
    public static void play(int difficulty) throws Exception
    {
        toSelector();
        click(applet.loadingScreen.buttons[difficulty]);
        waitFor("the level", () -> applet.level != null, 5000);
    }

    /**
     * Starts difficulty d with its LevelManager ticked on to level index `level` and set to wave
     * `wave` before the first wave starts (the board reads them live); the diver is put where the
     * intro starts to fade and the first-wave delay is skipped, so the wave comes in about 3 s.
     */
    public static void playWave(int difficulty, int level, int wave) throws Exception
    {
        play(difficulty);
        synchronized (applet)
        {
            for (int i = difficulty; i < level; i++)
                applet.levelManager.tickLevel();
            applet.levelManager.waveIndex = wave;
            applet.level.diverY = 152;
            applet.level.waveDelay = 0;
        }
        watched.clear();
        holding = true;
    }

    /**
     * Waits for a swimming enemy of this kind and type (Shark.type) and moves it to x; a shark
     * still queued beyond the right edge is let in as the board lets one in.
     */
    public static Shark swimmer(int kind, int type, double x) throws InterruptedException
    {
        Shark[] found = new Shark[1];
        waitFor("enemy " + kind + "/" + type, () -> {
            synchronized (applet)
            {
                for (int i = 0; found[0] == null && i < applet.level.enemies.size(); i++)
                {
                    Shark s = (Shark)applet.level.enemies.elementAt(i);
                    if (s.kind == kind && s.type == type && s.state == 0 && s.typed == 0)
                    {
                        (found[0] = s).x = x;
                        watched.addElement(s);
                        if (kind == 0 && !s.entered)
                        {
                            s.entered = true;
                            applet.level.reachableEnemies.addElement(s);
                        }
                    }
                }
                return found[0] != null;
            }
        }, 15000);
        return found[0];
    }

    /** The pixels on screen (last frame drawn) in the cell of letter i of a shark's word. */
    public static int[] letterCell(Shark s, int i)
    {
        unnamed.BitmapFont font = applet.resources.sharkFont;
        int x = (int)s.x + applet.level.enemyWidth / 2 - font.stringWidth(s.word) / 2 - 5 + font.stringWidth(s.word.substring(0, i));
        int w = font.advance[s.word.charAt(i)];
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(applet.appWidth, applet.appHeight, 1);
        applet.paint(image.getGraphics());
        return image.getRGB(x, (int)s.y - applet.level.scrollOffset + 28 - font.ascent, w, font.height, null, 0, w);
    }
}
