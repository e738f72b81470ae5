/*
 * Hosts the game in an applet. init sizes the widget container to the applet and registers the
 * mouse and key listeners. start launches a thread whose loop updates and redraws the widgets
 * every 25 ms until stop sets the flag, and AWT painting is handed to the container. Mouse and key
 * events go to the container with the left button mapped to 1 and other buttons to -1. Errors are
 * either printed at once or gathered in errorReport until dumpState prints and clears it.
 */
package sexy.gui;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import unnamed.AppSettings;
import unnamed.BitmapFont;
import unnamed.WidgetContainer;

/**
 * The framework applet: a game thread that ticks every 25 ms, AWT input routed to the widget
 * container, prerendered fonts and a console log.
 */
public class SexyApplet extends Applet implements Runnable, MouseListener, MouseMotionListener, KeyListener
{
    public int appWidth;
    public int appHeight;
    public WidgetContainer widgetManager = new WidgetContainer(this, this);
    public String appName;
    public int buildNumber;
    public String buildDate;
    public AppSettings resourceLoader;
    public boolean stopped;
    public Object jsWindow;
    public Thread gameThread;
    public StringBuffer errorReport = new StringBuffer();

    public void init()
    {
        appWidth = getSize().width;
        appHeight = getSize().height;
        widgetManager.setPendingSize(appWidth, appHeight);
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        // With focus traversal keys disabled, Tab reaches keyTyped instead of moving focus away
        // from the applet.
        setFocusTraversalKeysEnabled(false);
        // initGame runs resourceLoader on its own thread, so loading goes on while the loop
        // started in start is already ticking.
        initGame();
    }

    public void start()
    {
        stopped = false;
        gameThread = new Thread(this);
        gameThread.start();
        requestFocus();
    }

    public void stop()
    {
        // run sees the flag only at its next loop check, so the tick in progress still finishes.
        stopped = true;
    }

    public void run()
    {
        long next = System.currentTimeMillis();
        while (!stopped)
        {
            updateGame();
            checkTimers();
            // Ticks follow a fixed deadline rather than a fixed sleep, so time spent working is
            // subtracted from the wait: a tick due at 1000 that works 10 ms sets next to 1025 and
            // sleeps 15 ms.
            next += 25;
            long wait = next - System.currentTimeMillis();
            // When behind, subtracting the negative wait moves the deadline up to now: with next
            // 1025 and now 1040, wait is -15 and next becomes 1040, so missed ticks are not
            // replayed in a burst.
            if (wait < 0)
                next -= wait;
            else
                try
                {
                    Thread.sleep(wait);
                }
                catch (InterruptedException e) { }
        }
    }

    public void initGame()
    {
        new Thread(resourceLoader).start();
    }

    public void updateGame()
    {
        widgetManager.updateAll();
        widgetManager.redraw();
    }

    public void checkTimers()
    {
    }

    public void paint(Graphics g)
    {
        widgetManager.paint(g);
    }

    public void update(Graphics g)
    {
        // Calling paint directly skips the background clear that AWT's default update does before
        // painting.
        paint(g);
    }

    public BitmapFont createFont(String name, int style, int size)
    {
        return new BitmapFont(name, style, size);
    }

    public void disposeImage(Image image)
    {
        image.flush();
    }

    public void logDebug(String message)
    {
        System.out.println(message);
    }

    public void logError(String place, String message)
    {
        System.err.println("Error: " + place + ": " + message);
    }

    // An error report is gathered by logError, logValue and logField, then printed by dumpState.
    public void logError(String error)
    {
        errorReport.append("Error: " + error + "\n");
    }

    public void logValue(String name, int value)
    {
        logField(name, "" + value);
    }

    public void logField(String name, String value)
    {
        errorReport.append("  " + name + " = " + value + "\n");
    }

    public void dumpState()
    {
        System.err.print(errorReport);
        // Swapping in a new buffer empties the report, so the next dump prints only entries logged
        // after this one.
        errorReport = new StringBuffer();
    }

    public void mousePressed(MouseEvent e)
    {
        requestFocus();
        widgetManager.mousePressed(e.getX(), e.getY(), e.getButton() == MouseEvent.BUTTON1 ? 1 : -1);
    }

    public void mouseReleased(MouseEvent e)
    {
        widgetManager.endDrag(e.getX(), e.getY(), e.getButton() == MouseEvent.BUTTON1 ? 1 : -1);
    }

    public void mouseDragged(MouseEvent e)
    {
        widgetManager.mouseDragged(e.getX(), e.getY());
    }

    public void mouseMoved(MouseEvent e)
    {
        widgetManager.mouseMoved(e.getX(), e.getY());
    }

    public void mouseExited(MouseEvent e)
    {
        widgetManager.mouseExited(e.getX(), e.getY());
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
        // Characters reach the container through keyTyped and keyReleased only, because keyPressed
        // does nothing.
        widgetManager.dispatchKeyDown(e.getKeyChar(), e.isShiftDown(), e.isControlDown());
    }

    public void keyReleased(KeyEvent e)
    {
        // Key releases of keys with no character, such as arrows or Shift, carry CHAR_UNDEFINED
        // and are dropped.
        if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
            widgetManager.dispatchKeyUp(e.getKeyChar(), e.isShiftDown(), e.isControlDown());
    }

    public void keyPressed(KeyEvent e)
    {
    }
}
