/*
 * Feeds a caller-owned int pixel array to a single ImageConsumer as one complete frame. A consumer
 * that differs from the stored one is first sent dimensions, properties, colour model and hints.
 * Every startProduction then sends the whole array followed by imageComplete. produce() repeats
 * that send to the stored consumer, so writes into the shared array reach the image only after it
 * is called.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class OffscreenProducer implements ImageProducer
{
    private ImageConsumer ic;
    private int width;
    private int height;
    private ColorModel cm;
    private int[] pixels;
    private int hints;
    private int status;

    public OffscreenProducer(int width, int height, ColorModel cm, int[] pixels)
    {
        this.width = width;
        this.height = height;
        this.cm = cm;
        this.pixels = pixels;
        hints = 30;
        status = 2;
    }

    public synchronized void addConsumer(ImageConsumer consumer)
    {
        startProduction(consumer);
    }

    public final boolean isConsumer(ImageConsumer consumer)
    {
        if (ic != consumer)
            return false;
        else
            return true;
    }

    public final void removeConsumer(ImageConsumer consumer)
    {}

    public final void startProduction(ImageConsumer consumer)
    {
        if (ic != consumer)
        {
            ic = consumer;
            ic.setDimensions(width, height);
            ic.setProperties(null);
            ic.setColorModel(cm);
            ic.setHints(hints);
        }
        // Offset 0 and a scan size of width require pixels to hold width*height values, row by
        // row.
        ic.setPixels(0, 0, width, height, cm, pixels, 0, width);
        ic.imageComplete(status);
    }

    public final void requestTopDownLeftRightResend(ImageConsumer consumer)
    {}

    /**
     * Does nothing until a consumer has been added.
     */
    public void produce()
    {
        if (ic != null)
            startProduction(ic);
    }
}
