/*
 * Checks that constructing a ScriptCaller makes the applet call a named page function with its
 * arguments, by sending standard output to a buffer and polling it for the printed call line. The
 * second call must also leave jsWindow holding the same object the first call set.
 */
package dordenex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import unnamed.ScriptCaller;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The applet calls a page-script function through the page bridge (the JSObject stand-in prints it). */
public class ScriptCallerTest
{
    @Test
    public void pageFunctionIsCalledWithItsArguments() throws Exception
    {
        DordeNexApplet applet = Player.start();
        PrintStream console = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try
        {
            new ScriptCaller(applet, "submitScore", new Object[] { "Diver", 12345 });
            // The printed line is polled for up to 5 s rather than checked as soon as the
            // constructor returns.
            Player.waitFor("the first call", () -> seen.toString().contains("JSObject.call: submitScore(Diver, 12345)"), 5000);
            Object window = applet.jsWindow;
            assertNotNull(window);
            new ScriptCaller(applet, "gameOver", new Object[0]);
            Player.waitFor("the second call, through the same window",
                () -> seen.toString().contains("JSObject.call: gameOver()") && applet.jsWindow == window, 5000);
        }
        finally
        {
            // Puts the console back even after a failed assertion, so later tests print normally.
            System.setOut(console);
        }
    }
}
