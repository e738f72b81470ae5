package unnamed;

import dordenex.DordeNexApplet;

/**
 * The status bar along the bottom (images[12]) with the zapper charge meter: the level's
 * powerMeter out of 8000, and images[35] ("ready") when it is full. The meter shows through the
 * bar image's window at 217,6 (84 x 14), the cut-out Instructions draws at 150,260.
 */
public class BottomBar extends Widget
{
    public DordeNexApplet applet;
    public long meter = -1;

    public BottomBar(DordeNexApplet applet)
    {
        super(applet.widgetManager);
        this.applet = applet;
        // Takes no clicks: its buttons lie above it, and the level below it reads the pointer
        // over the meter (the zapper hint).
        enabled = false;
    }

    /**
     * Locked, the pause button is disabled.
     */
    public void setLocked(boolean locked)
    {
        applet.pauseButton.setDisabled(locked);
    }

    public void update()
    {
        super.update();
        long now = applet.level == null ? 0 : applet.level.powerMeter;
        if (now != meter)
        {
            meter = now;
            requestRedraw();
        }
    }

    public void paint(Graphics2 g)
    {
        int dx = (int)(meter / 8000.0 * (174 - 91));
        g.color = new Color2(255, 255, 0);
        g.fillRect(217, 6, dx, 14);
        g.color = new Color2(0, 0, 0);
        g.fillRect(217 + dx, 6, 84 - dx, 14);
        g.drawImage(applet.resources.images[12], 0, 0);
        if (meter == 8000)
            g.drawImage(applet.resources.images[35], 121, 5);
    }
}
