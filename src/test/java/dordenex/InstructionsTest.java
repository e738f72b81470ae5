/*
 * Tests the instructions pages, wrapped-text measuring and how widgets are layered when painted.
 * The first test opens the instructions from the selector. On each page it waits until something
 * moves before it clicks Next, then it checks that Main Menu brings the selector back. The other
 * tests paint single-colour squares into a 20 x 10 screen. Each reads one pixel to see how
 * overlays, hidden widgets and stacking order decide what shows.
 */
package dordenex;

import org.junit.jupiter.api.Test;

import sexy.gui.SexyApplet;
import unnamed.BitmapFont;
import unnamed.Color2;
import unnamed.Graphics2;
import unnamed.Instructions;
import unnamed.PixelImage;
import unnamed.Widget;
import unnamed.WidgetContainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class InstructionsTest
{
    @Test
    public void fourAnimatedPagesThenMainMenuBackToTheSelector() throws Exception
    {
        DordeNexApplet applet = Player.toSelector();
        // Button 5 of the selector opens the instructions, and the selector screen is dropped.
        Player.click(applet.loadingScreen.buttons[5]);
        Instructions instructions = applet.instructions;
        assertTrue(applet.widgetManager.children.contains(instructions));
        assertNull(applet.loadingScreen);

        String[] pages = { "Next (1 of 4)", "Next (2 of 4)", "Next (3 of 4)" };
        for (int page = 0; page < pages.length; page++)
        {
            assertEquals(pages[page], instructions.nextButton.text);
            String before = motion(instructions);
            // The wait ensures each page animates before it is left; an unchanged motion string
            // means nothing moved.
            Player.waitFor("the page to animate", () -> !motion(instructions).equals(before), 5000);
            Player.click(instructions.nextButton);
        }
        // After three clicks on Next, the fourth and last page shows.
        assertNull(instructions.nextButton, "the last page has no Next button");
        assertEquals(4, instructions.phase);

        Player.click(instructions.menuButton);
        assertNull(applet.instructions);
        assertTrue(applet.widgetManager.children.contains(applet.loadingScreen));
        // Main Menu drops the instructions and takes its own button off the screen.
        assertTrue(!applet.widgetManager.children.contains(instructions.menuButton));
    }

    // what moves on the pages: the shark, the piranha, the air left
    static String motion(Instructions instructions)
    {
        return instructions.shark.x + " " + instructions.piranha.x + " " + instructions.timeLeft;
    }

    @Test
    public void spacesBeforeALineBreakAddNoLine()
    {
        Graphics2 g = new Graphics2(new PixelImage());
        g.font = new BitmapFont("SansSerif", 0, 12);
        // With -1 as the line height, each line counts font.height. The two spaces before the
        // newline must not add a third line, so the result is 2 * font.height.
        assertEquals(2 * g.font.height, new Widget().measureWrappedText(g, 400, "one  \ntwo", -1));
    }

    @Test
    public void aWordWiderThanTheTextTakesOneLine()
    {
        Graphics2 g = new Graphics2(new PixelImage());
        g.font = new BitmapFont("SansSerif", 0, 12);
        // A width of 1 fits no word, yet each word still takes exactly one line rather than being
        // split.
        assertEquals(2 * g.font.height, new Widget().measureWrappedText(g, 1, "one\ntwo", -1));
    }

    static final int RED = 0xff0000, GREEN = 0xff00, BLUE = 0xff;

    // an empty 20 x 10 screen
    static WidgetContainer screen()
    {
        // A bare applet's widget manager serves as the screen, and its screenBuffer holds the
        // painted pixels.
        WidgetContainer screen = new SexyApplet().widgetManager;
        screen.setPendingSize(20, 10);
        return screen;
    }

    // a widget that fills itself with one colour
    static Widget square(WidgetContainer screen, int x, int width, int rgb)
    {
        Widget widget = new Widget(screen)
        {
            public void paint(Graphics2 g)
            {
                // Splits the packed 0xRRGGBB value into its three channels.
                g.color = new Color2(rgb >> 16, rgb >> 8 & 255, rgb & 255);
                g.fillRect(0, 0, width, height);
            }
        };
        // Each square spans the full 10-pixel height, so a pixel index below 20 is x on the top
        // row.
        widget.setBounds(x, 0, width, 10);
        screen.addWidget(widget);
        return widget;
    }

    @Test
    public void aHiddenWidgetAboveAnOverlayIsNotPainted()
    {
        WidgetContainer screen = screen();
        square(screen, 0, 20, RED);
        square(screen, 0, 10, GREEN).overlay = true;
        square(screen, 10, 10, BLUE).setVisible(false);
        screen.redraw();
        // Pixel 15 lies inside the hidden blue square, so the red square below it must show there
        // despite the overlay.
        assertEquals(RED, screen.screenBuffer.pixels[15] & 0xffffff);
    }

    @Test
    public void aWidgetShownAgainStaysUnderTheWidgetAboveIt()
    {
        WidgetContainer screen = screen();
        Widget under = square(screen, 0, 10, RED);
        square(screen, 5, 10, BLUE);
        screen.redraw();
        under.setVisible(false);
        screen.redraw();
        under.setVisible(true);
        screen.redraw();
        // Pixel 7 is where red (x 0 to 9) and blue (x 5 to 14) overlap. Blue was added later, so
        // it must still cover red after red is shown again.
        assertEquals(BLUE, screen.screenBuffer.pixels[7] & 0xffffff);
    }

    @Test
    public void hidingAnOverlayLeavesTheWidgetsAboveItShown()
    {
        WidgetContainer screen = screen();
        square(screen, 0, 20, RED);
        Widget overlay = square(screen, 0, 10, GREEN);
        overlay.overlay = true;
        square(screen, 10, 10, BLUE);
        screen.redraw();
        overlay.setVisible(false);
        screen.redraw();
        // Pixel 5 was under the overlay, so red shows once the overlay is hidden; pixel 15 stays
        // blue.
        assertEquals(RED, screen.screenBuffer.pixels[5] & 0xffffff);
        assertEquals(BLUE, screen.screenBuffer.pixels[15] & 0xffffff);
    }
}
