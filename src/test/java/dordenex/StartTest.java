/*
 * Starts a second applet through AppletHost, apart from the one Player shares, and checks startup:
 * a 440-pixel-wide applet whose title screen is in the widget tree, its loaded count reaching the
 * number of images, then the title replaced by the game selector, bottom bar and new-game button.
 */
package dordenex;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import host.AppletHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class StartTest
{
    @Test
    public void titleWithLoadingProgressThenTheSelector() throws Exception
    {
        DordeNexApplet applet = (DordeNexApplet)AppletHost.start("dordenex.DordeNexApplet", new String[0]);
        try
        {
            assertEquals(440, applet.appWidth);
            assertEquals("Word Shark", applet.titleScreen.title);
            assertTrue(applet.widgetManager.children.contains(applet.titleScreen));
            Player.waitFor("the title to count every image", () -> applet.resourceLoader.images != null
                && applet.titleScreen.loaded == applet.resourceLoader.images.length, 60000);
            Player.waitFor("the game selector", () -> applet.loadingScreen != null, 60000);
            assertTrue(!applet.widgetManager.children.contains(applet.titleScreen));
            assertTrue(applet.widgetManager.children.contains(applet.loadingScreen));
            assertTrue(applet.widgetManager.children.contains(applet.bottomBar));
            assertTrue(applet.widgetManager.children.contains(applet.newGameButton));
        }
        finally
        {
            // Stops the applet and disposes its window even after a failed assertion.
            applet.stop();
            ((Window)applet.getParent()).dispose();
        }
    }
}
