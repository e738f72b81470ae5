package dordenex;

import org.junit.jupiter.api.Test;

import unnamed.Instructions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class InstructionsTest
{
    @Test
    public void fourAnimatedPagesThenMainMenuBackToTheSelector() throws Exception
    {
        DordeNexApplet applet = Player.toSelector();
        Player.click(applet.loadingScreen.buttons[5]);
        Instructions instructions = applet.instructions;
        assertTrue(applet.widgetManager.children.contains(instructions));
        assertNull(applet.loadingScreen);

        String[] pages = { "Next (1 of 4)", "Next (2 of 4)", "Next (3 of 4)" };
        for (int page = 0; page < pages.length; page++)
        {
            assertEquals(pages[page], instructions.nextButton.text);
            String before = motion(instructions);
            Player.waitFor("the page to animate", () -> !motion(instructions).equals(before), 5000);
            Player.click(instructions.nextButton);
        }
        assertNull(instructions.nextButton, "the last page has no Next button");
        assertEquals(4, instructions.phase);

        Player.click(instructions.menuButton);
        assertNull(applet.instructions);
        assertTrue(applet.widgetManager.children.contains(applet.loadingScreen));
        assertTrue(!applet.widgetManager.children.contains(instructions.menuButton));
    }

    // what moves on the pages: the shark, the piranha, the air left
    static String motion(Instructions instructions)
    {
        return instructions.shark.x + " " + instructions.piranha.x + " " + instructions.timeLeft;
    }
}
