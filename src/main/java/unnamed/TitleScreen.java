/*
 * Draws the loading screen from the applet's resource loader: a dark blue background, the title, a
 * percentage and a progress bar. The percentage is the share of non-null slots in the loader's
 * images array. update recounts them every tick and requests a redraw only when the count has
 * changed, so paint runs again as images arrive. isReady and isIdle report the loader's ready and
 * soundsLoaded flags.
 */
package unnamed;

import sexy.gui.SexyApplet;

/**
 * Shown while the resources load: the title and a bar of the images loaded so far.
 */
public class TitleScreen extends Widget
{
    public SexyApplet applet;
    public String title;
    public BitmapFont titleFont;
    public BitmapFont font;
    /**
     * -1 matches no real count, so the first update always requests a redraw.
     */
    public int loaded = -1;

    public TitleScreen(WidgetContainer container, String title)
    {
        super(container);
        applet = container.applet;
        this.title = title;
        titleFont = applet.createFont("SansSerif", 1, 24);
        font = applet.createFont("SansSerif", 0, 12);
    }

    public boolean isReady()
    {
        return applet.resourceLoader.ready;
    }

    /**
     * Ready, and the sounds are loaded.
     */
    public boolean isIdle()
    {
        return isReady() && applet.resourceLoader.soundsLoaded;
    }

    public void refresh()
    {
        requestRedraw();
    }

    /**
     * The count of loaded images out of total.
     */
    public int countLoaded(PixelImage[] images)
    {
        int count = 0;
        // A null array counts as zero images loaded.
        for (int i = 0; images != null && i < images.length; i++)
            if (images[i] != null)
                count++;
        return count;
    }

    public void update()
    {
        super.update();
        int count = countLoaded(applet.resourceLoader.images);
        if (count != loaded)
        {
            loaded = count;
            requestRedraw();
        }
    }

    public void paint(Graphics2 g)
    {
        PixelImage[] images = applet.resourceLoader.images;
        // Whole percent of slots filled, or 0 for a missing or empty array; for example, 37 of 50
        // images gives 3700 / 50 = 74.
        int percent = images == null || images.length == 0 ? 0 : 100 * countLoaded(images) / images.length;
        g.color = new Color2(0, 15, 98);
        g.fillRect(0, 0, width, height);
        g.color = new Color2(255, 255, 255);
        g.font = titleFont;
        drawCenteredText(g, height / 2 - 60, title);
        g.font = font;
        drawCenteredText(g, height / 2, "Loading " + percent + "%");
        g.color = new Color2(63, 153, 237);
        // A 202 x 12 frame one pixel around the 200-pixel track, so 2 * percent fills the track
        // exactly at 100%.
        g.fillRect(width / 2 - 101, height / 2 + 20, 202, 12);
        g.color = new Color2(4, 28, 118);
        g.fillRect(width / 2 - 100, height / 2 + 21, 200, 10);
        g.color = new Color2(28, 246, 254);
        g.fillRect(width / 2 - 100, height / 2 + 21, 2 * percent, 10);
    }
}
