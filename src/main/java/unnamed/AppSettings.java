package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import sexy.gui.SexyApplet;

/**
 * Loads the game's resources from the code base under basePath. run() is the loading thread: it
 * loads the images named by getImageFiles(), calls loadGame(), then marks the resources ready.
 * Subclasses name their files and load the rest through the hooks.
 */
public class AppSettings implements Runnable
{
    public SexyApplet applet;
    public PixelImage[] images;
    public Component canvas;
    public String basePath = "dordenex/";
    public boolean ready;
    public boolean introEnabled;
    public boolean soundsLoaded;
    public int soundCount;
    public AudioClip[] soundClips;

    // The subclass's field initialisers run after this returns, so no hook is called here.
    public AppSettings(SexyApplet applet)
    {
        this.applet = applet;
        canvas = applet;
    }

    public void run()
    {
        String[] files = getImageFiles();
        images = new PixelImage[files.length];
        for (int i = 0; i < files.length; i++)
        {
            String name = files[i];
            // A leading '?' or '_' marks the entry and is not part of the file name.
            if (name.startsWith("?") || name.startsWith("_"))
                name = name.substring(1);
            images[i] = loadImage("images/" + name);
        }
        loadGame();
        synchronized (this)
        {
            ready = true;
            introEnabled = true;
            notifyAll();
        }
        onReady();
    }

    /**
     * Returns the image fully loaded: a GIF in palette form, anything else (JPEG) in pixel form.
     * On failure the image has loadFailed set.
     */
    public PixelImage loadImage(String path)
    {
        PixelImage img = new PixelImage();
        img.owner = this;
        try
        {
            URL url = new URL(applet.getCodeBase(), basePath + path);
            if (path.toLowerCase().endsWith(".gif"))
            {
                InputStream in = url.openStream();
                readGif(img, new DataInputStream(new BufferedInputStream(in)));
                in.close();
            }
            else
            {
                img.setImages(this, applet.getImage(url), null);
                PixelGrabber pg = new PixelGrabber(img.image, 0, 0, -1, -1, true);
                if (!pg.grabPixels())
                    throw new IOException("cannot read " + url);
                img.width = pg.getWidth();
                img.height = pg.getHeight();
                img.pixels = (int[])pg.getPixels();
            }
            img.dirty = true;
        }
        catch (Exception e)
        {
            img.loadFailed = true;
            applet.logError("loadImage " + path, e.toString());
        }
        return img;
    }

    // Decodes the first frame of a GIF into palette + indices.
    private void readGif(PixelImage img, DataInputStream in) throws IOException
    {
        byte[] head = new byte[13];
        in.readFully(head);
        if (head[0] != 'G' || head[1] != 'I' || head[2] != 'F')
            throw new IOException("not a GIF");
        int[] palette = readPalette(in, head[10], null);
        int transparent = -1;
        for (;;)
        {
            int b = in.read();
            if (b == 0x21)
            {
                // extension: a label, then sub-blocks; only the Graphic Control Extension matters
                int label = in.read();
                for (int len = in.read(); len > 0; len = in.read())
                {
                    byte[] block = new byte[len];
                    in.readFully(block);
                    if (label == 0xf9 && (block[0] & 1) != 0)
                        transparent = block[3] & 0xff;
                }
            }
            else if (b == 0x2c)
            {
                byte[] desc = new byte[9];
                in.readFully(desc);
                int w = (desc[4] & 0xff) | (desc[5] & 0xff) << 8;
                int h = (desc[6] & 0xff) | (desc[7] & 0xff) << 8;
                palette = readPalette(in, desc[8], palette);
                if (transparent >= 0)
                    palette[transparent] &= 0xffffff;
                byte[] data = new byte[w * h];
                new LzwDecoder(in, in.read(), false).decode(data);
                if ((desc[8] & 0x40) != 0)
                {
                    // interlaced: rows come in four passes
                    byte[] rows = new byte[w * h];
                    int src = 0;
                    for (int pass = 0; pass < 4; pass++)
                        for (int y = pass == 0 ? 0 : 8 >> pass; y < h; y += pass == 0 ? 8 : 16 >> pass, src += w)
                            System.arraycopy(data, src, rows, y * w, w);
                    data = rows;
                }
                img.width = w;
                img.height = h;
                img.palette = palette;
                img.indices = data;
                return;
            }
            else
                throw new IOException("bad GIF block " + b);
        }
    }

    // Reads the colour table that the flags byte announces, or returns the given one.
    private int[] readPalette(DataInputStream in, int flags, int[] palette) throws IOException
    {
        if ((flags & 0x80) == 0)
            return palette;
        palette = new int[256];
        Arrays.fill(palette, 0xff000000);
        for (int i = 0; i < 2 << (flags & 7); i++)
            palette[i] = 0xff000000 | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
        return palette;
    }

    // The contents of a text file under basePath + "images/".
    public String loadText(String name)
    {
        try
        {
            InputStream in = new URL(applet.getCodeBase(), basePath + "images/" + name).openStream();
            String s = new String(in.readAllBytes(), "ISO-8859-1");
            in.close();
            return s;
        }
        catch (Exception e)
        {
            applet.logError("loadText " + name, e.toString());
            return "";
        }
    }

    public void loadSounds()
    {
        String[] files = getSoundFiles();
        soundClips = new AudioClip[files.length];
        for (int i = 0; i < files.length; i++)
            soundClips[i] = applet.getAudioClip(applet.getCodeBase(), basePath + "sounds/" + files[i]);
        soundCount = files.length;
        soundsLoaded = true;
    }

    // A new image of the w x h region at x,y of src; src keeps its pixel form.
    public PixelImage createSprite(PixelImage src, int x, int y, int w, int h, Object last)
    {
        int[] pix = new int[w * h];
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
            {
                int k = (y + j) * src.width + x + i;
                pix[j * w + i] = src.palette != null ? src.palette[src.indices[k] & 0xff] : src.pixels[k];
            }
        return new PixelImage(pix, w, h);
    }

    // One packed RGB per h,s,b triple.
    public int[] hsbToRgb(double[] hsb)
    {
        int[] rgb = new int[hsb.length / 3];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = Color.HSBtoRGB((float)hsb[3 * i], (float)hsb[3 * i + 1], (float)hsb[3 * i + 2]) & 0xffffff;
        return rgb;
    }

    public String[] getImageFiles()
    {
        return new String[0];
    }

    public String[] getSoundFiles()
    {
        return new String[0];
    }

    public int getPadding()
    {
        return 0;
    }

    public void loadGame()
    {
    }

    public void onReady()
    {
    }
}
