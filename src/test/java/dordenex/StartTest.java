package dordenex;

import org.junit.jupiter.api.Test;

import unnamed.LoadingScreen;
import unnamed.TitleScreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class StartTest
{
    @Test
    public void hostStartsTheTitleThenTheSelectorWithTheBottomBar() throws Exception
    {
        DordeNexApplet applet = Player.start();
        assertEquals(440, applet.appWidth);
        assertTrue(applet.titleScreen.isIdle(), "the title screen has loaded everything");
        assertTrue(applet.introShown);
        assertTrue(applet.widgetManager.children.contains(applet.loadingScreen));
        assertTrue(applet.widgetManager.children.contains(applet.bottomBar));
        assertTrue(applet.widgetManager.children.contains(applet.newGameButton));
    }
}
