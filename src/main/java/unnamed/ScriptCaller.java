/*
 * Calls a named JavaScript function in the applet's page window on a new thread that the
 * constructor starts, so the caller never waits on the browser; the window object is looked up
 * once and kept on the applet, and any failure is only printed.
 */
package unnamed;

import netscape.javascript.JSObject;

import sexy.gui.SexyApplet;

public class ScriptCaller implements Runnable
{
    public SexyApplet applet;
    public String functionName;
    public Object[] arguments;

    public ScriptCaller(SexyApplet applet, String functionName, Object[] arguments)
    {
        this.applet = applet;
        this.functionName = functionName;
        this.arguments = arguments;
        new Thread(this).start();
    }

    public void run()
    {
        try
        {
            if (applet.jsWindow == null)
                applet.jsWindow = JSObject.getWindow(applet);
            ((JSObject)applet.jsWindow).call(functionName, arguments);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
