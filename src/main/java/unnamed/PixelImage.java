/*
 * Holds an ARGB image either as a pixel array or as a 256-entry palette plus byte indices, and
 * switches between the two. getPixels expands the palette form and drops it; decodeImage builds
 * the palette form and drops the pixels. Alpha flags, premultiplied pixels or palette, and
 * per-pixel alpha run lengths are cached from whichever form is present, and they are only rebuilt
 * after reset clears them. Width and height reads block on the owner's monitor until data is
 * present, loading has failed, or the owner is ready.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.PixelGrabber;

public class PixelImage {
	
	public int width;
	public int height;
	public int[] pixels;
	public int[] palette;
	public int[] premultPalette;
	public byte[] indices;
	public int[] premultPixels;
    public byte[] alphaRle;
    public boolean dirty;
    public boolean alphaKnown;
    public boolean hasTransparent;
    public boolean hasTranslucent;
    public AppSettings owner;
    public Image image;
    public PixelGrabber grabber;
    public Image maskImage;
    public PixelGrabber maskGrabber;
    public boolean loadFailed;
    
	public void updateAlphaFlags()
	{
	    // Recomputes only when dirty, and after setAlphaFlags the given flags are kept. hasTranslucent
	    // turns true only for alpha strictly between 0 and 255; fully opaque pixels set neither
	    // flag.
	    if(dirty)
	    {
	        if(!alphaKnown)
	        {
	            hasTransparent = false;
	            hasTranslucent = false;
	            if(palette == null)
	            {
	                for(int i = 0; i < width * height; i++)
	                {
	                    // >> binds tighter than &, so this yields the top byte, the alpha.
	                    int a = pixels[i] >> 24 & 0xff;
	                    if(a == 0)
	                        hasTransparent = true;
	                    else
	                    if(a != 0xff)
	                        hasTranslucent = true;
	                }
	
	            } else
	            {
	                // The palette path checks all 256 entries, including any that no index refers
	                // to.
	                for(int i = 0; i < 256; i++)
	                {
	                    int a = palette[i] >> 24 & 0xff;
	                    if(a == 0)
	                        hasTransparent = true;
	                    else
	                    if(a != 0xff)
	                        hasTranslucent = true;
	                }
	
	            }
	        }
	        dirty = false;
	    }
	}
	
	public int[] getPixels()
	{
	    if(pixels == null && palette != null)
	    {
	        pixels = new int[indices.length];
	        for(int i = 0; i < indices.length; i++)
	            pixels[i] = palette[indices[i] & 0xff];
	
	        indices = null;
	        palette = null;
	        premultPalette = null;
	    }
	    return pixels;
	}
	
	public void setImages(AppSettings owner, Image image, Image maskImage)
	{
	    this.owner = owner;
	    this.image = image;
	    this.maskImage = maskImage;
	    // Clearing the size and pixels makes isLoaded false, so getWidth and getHeight wait until
	    // data arrives.
	    width = 0;
	    height = 0;
	    pixels = null;
	}
	
	public void setSize(int width, int height)
	{
	    this.width = width;
	    this.height = height;
	    pixels = new int[this.width * this.height];
	    // A new array is all zero, so every pixel starts fully transparent and no alpha scan is
	    // needed.
	    hasTransparent = true;
	    hasTranslucent = false;
	    dirty = false;
	}
	
	public PixelImage(int[] pixels, int width, int height)
	{
	    
	    // Cloned so that later writes to the caller's array do not change this image.
	    this.pixels = (int[])pixels.clone();
	    this.width = width;
	    this.height = height;
	    dirty = true;
	    updateAlphaFlags();
	}
	
	public PixelImage()
	{
	}

	
	public void setAlphaFlags(boolean hasTransparent, boolean hasTranslucent)
    {
        alphaKnown = true;
        this.hasTransparent = hasTransparent;
        this.hasTranslucent = hasTranslucent;
    }

    public int getHeight()
    {    
        // waitForLoad locks on owner, so owner has to be set through setImages first.
        waitForLoad();
        return height;
    }

    public int[] getPremultipliedPixels()
    {
    	
        if(premultPixels == null)
        {
            int pix[] = getPixels();
            premultPixels = new int[width * height];
            for(int i = 0; i < width * height; i++)
            {
                int c = pix[i];
                int a = (c >> 24) & 0xff;
                // Each channel is multiplied by alpha and shifted right by 8, which divides by
                // 256. Red 255 at alpha 128 gives 0xff0000*128 = 0x7f800000, shifted to 0x7f8000,
                // masked to 0x7f0000, so 127; a channel of 255 at alpha 255 gives 254. The red
                // product may pass 31 bits, but int wraparound leaves bits 24 to 31 exact and the
                // mask drops the rest.
                premultPixels[i] = c & 0xff000000 | (c & 0xff) * a >> 8 & 0xff | (c & 0xff00) * a >> 8 & 0xff00 | (c & 0xff0000) * a >> 8 & 0xff0000;
            }

        }
        return premultPixels;
    }

    public void waitForLoad() {
        synchronized(owner)
        {
            // Each wake-up rechecks all three conditions, and the loop returns as soon as any one
            // holds.
            while(!isLoaded() && !loadFailed && !owner.ready) 
            {
                try
                {
                    owner.wait();
                }
                catch(Exception exception) { }
            }
        }
    }

    // for every pixel, how many pixels of the same alpha class (clear, opaque, partial)
    // follow in its row, itself included, capped at 255
    public byte[] getAlphaRle()
    {
        if(alphaRle == null)
        {
            alphaRle = new byte[width * height];
            int pos = 0;
            int idx;
            if(palette != null)
            {
                byte b[] = alphaRle;
                byte b1[] = indices;
                int p1[] = palette;
                idx = 0;
                for(int y = 0; y < height; y++)
                {
                    int size = 1;
                    int a = p1[b1[idx++] & 0xff] >> 24 & 0xff;
                    // Alpha class: 0 fully clear, 1 fully opaque, 2 partial.
                    int oldas = a != 0 ? a == 255 ? 1 : 2 : 0;
                    for(int x = 1; x < width; x++)
                    {
                        a = p1[b1[idx++] & 0xff] >> 24 & 0xff;
                        int as = a != 0 ? a == 255 ? 1 : 2 : 0;
                        // A run is written out when the class changes or the row's last pixel is
                        // reached; e.g. classes 0,0,1 write 2,1 and then 1, while 0,0,0 write
                        // 3,2,1.
                        if(as == oldas && x != width - 1)
                        {
                            size++;
                        } else
                        {
                            if(as == oldas)
                                size++;
                            // Counts down so that each pixel gets the length left in its run; 255
                            // or more is stored as -1, which reads back as 255 with & 0xff.
                            for(int s = size; s > 0; s--)
                            {
                                if(s >= 255)
                                    b[pos++] = -1;
                                else
                                    b[pos++] = (byte)s;
                            }
                            // A last pixel that starts a new class forms its own run of 1.
                            if(x == width - 1 && as != oldas)
                                b[pos++] = 1;
                            oldas = as;
                            size = 1;
                        }
                    }
                    // A one-pixel row is a run of 1 that the loop above never writes.
                    if(width == 1)
                        b[pos++] = 1;

                }

            } else
            {
                byte b[] = alphaRle;
                // Same scan as the palette branch, reading alpha directly from the pixels.
                int p[] = getPixels();
                idx = 0;
                for(int y = 0; y < height; y++)
                {
                    int size = 1;
                    int a = p[idx++] >> 24 & 0xff;
                    int oldas = a != 0 ? a == 255 ? 1 : 2 : 0;
                    for(int x = 1; x < width; x++)
                    {
                        a = p[idx++] >> 24 & 0xff;
                        int as = a != 0 ? a == 255 ? 1 : 2 : 0;
                        if(as == oldas && x != width - 1)
                        {
                            size++;
                        } else
                        {
                            if(as == oldas)
                                size++;
                            for(int s = size; s > 0; s--)
                            {
                                if(s >= 255)
                                    b[pos++] = -1;
                                else
                                    b[pos++] = (byte)s;
                            }
                            if(x == width - 1 && as != oldas)
                                b[pos++] = 1;
                            oldas = as;
                            size = 1;
                        }
                    }
                    if(width == 1)
                        b[pos++] = 1;

                }

            }
        }
        return alphaRle;
    }

    public void reset()
    {
        // Expands the palette form to pixels, then drops the derived caches. Alpha is rescanned on
        // the next updateAlphaFlags unless setAlphaFlags was called.
        getPixels();
        dirty = true;
        alphaRle = null;
        premultPixels = null;
        indices = null;
        palette = null;
        premultPalette = null;
    }

    public int getWidth()
    {
        waitForLoad();
        return width;
    }

    public int[] getPremultipliedPalette()
    {
        if(premultPalette == null)
        {
            // Needs the palette form, e.g. after decodeImage has succeeded, and applies the same
            // premultiply as getPremultipliedPixels.
            premultPalette = new int[256];
            for(int i = 0; i < 256; i++)
            {
                int c = palette[i];
                int a = c >> 24 & 0xff;
                premultPalette[i] = c & 0xff000000 | (c & 0xff) * a >> 8 & 0xff | (c & 0xff00) * a >> 8 & 0xff00 | (c & 0xff0000) * a >> 8 & 0xff0000;
            }

        }
        return premultPalette;
    }

    public boolean decodeImage()
    {
        if(palette != null)
        {
            return true;
        } else
        {
            getPixels();
            // Neither form is present, so there is nothing to convert.
            if(pixels == null)
                return false;
            indices = new byte[width * height];
            palette = new int[256];
            // On failure the half-built arrays are dropped, and the pixel form stays as it was.
            if(!IncreasingSubsequence.buildPalette(pixels, width, height, indices, palette))
            {
                indices = null;
                palette = null;
                return false;
            } else
            {
                // The pixels are released; getPixels rebuilds them from the palette when asked.
                pixels = null;
                return true;
            }
        }
    }

	public boolean isLoaded() {
	    // Loaded means either representation is present.
	    if(pixels == null && palette == null)
	        return false;
	    else    
	        return true;
	}
}
