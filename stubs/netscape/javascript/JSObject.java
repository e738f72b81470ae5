package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's page-script bridge, which this machine lacks: the window of the page
 * holding the applet. A call to a page function is printed to the console instead.
 */
public class JSObject
{
    public static JSObject getWindow(Applet applet)
    {
        return new JSObject();
    }

    public Object call(String functionName, Object[] arguments)
    {
        StringBuffer line = new StringBuffer("JSObject.call: " + functionName + "(");
        for (int i = 0; arguments != null && i < arguments.length; i++)
            line.append(i == 0 ? "" : ", ").append(arguments[i]);
        System.out.println(line.append(")"));
        return null;
    }
}
