/*
 * Splits each argument at its first '=', dropping any with no name before it, and serves as both
 * stub and context for its single applet.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stand-in for the browser's Java plug-in, which no longer exists: it holds the applet in a Frame
 * at the size the game is laid out for, hands it a code base (the folder holding its classes and
 * resources) and the parameters given as name=value arguments, then calls init() and start().
 * Closing the window stops the applet and exits.
 */
public class AppletHost implements AppletStub, AppletContext
{
    public Applet applet;
    public URL codeBase;
    public Hashtable parameters = new Hashtable();

    public static void main(String[] args) throws Exception
    {
        start("dordenex.DordeNexApplet", args);
    }

    public static Applet start(String className, String[] args) throws Exception
    {
        final AppletHost host = new AppletHost();
        for (int i = 0; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            if (eq > 0)
                host.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Class appletClass = Class.forName(className);
        host.codeBase = appletClass.getProtectionDomain().getCodeSource().getLocation();
        host.applet = (Applet)appletClass.getDeclaredConstructor().newInstance();
        host.applet.setStub(host);
        host.applet.setPreferredSize(new Dimension(440, 320));

        Frame frame = new Frame("Word Shark");
        frame.add(host.applet);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                host.applet.stop();
                host.applet.destroy();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
        host.applet.init();
        host.applet.start();
        return host.applet;
    }

    public boolean isActive()
    {
        // Always true in this stub, while a browser reports an applet as active only between start
        // and stop.
        return true;
    }

    public URL getDocumentBase()
    {
        return codeBase;
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public String getParameter(String name)
    {
        return (String)parameters.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
    }

    public AudioClip getAudioClip(URL url)
    {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url)
    {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
        // Ignores the name, unlike a browser, which returns null for a name it does not find.
        return applet;
    }

    public Enumeration getApplets()
    {
        Vector applets = new Vector();
        applets.addElement(applet);
        return applets.elements();
    }

    public void showDocument(URL url)
    {
        System.out.println("showDocument: " + url);
    }

    public void showDocument(URL url, String target)
    {
        System.out.println("showDocument: " + url + " in " + target);
    }

    public void showStatus(String status)
    {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator getStreamKeys()
    {
        return null;
    }
}
