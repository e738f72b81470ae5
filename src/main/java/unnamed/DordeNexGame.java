/*
 * Loads and prepares the resources for a diver-and-shark game and hands out tinted enemy frames
 * while it runs. loadGame does most of the work in a fixed order. It builds a gradient font strip,
 * decodes the inherited images array and seeds a random generator. It then reads wave scripts from
 * one of ten zips into wavesByLevel, and reads misc.zip into a score-grouped word list, name
 * lists, themes and five difficulty configs. Last it builds alpha-blended images and starts a
 * background loader thread. Tinted sprite sets are built lazily by loadSpriteSet, read by
 * spriteFor and dropped by releaseSprites, so spriteFor only works for sets loaded since the last
 * release.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import dordenex.DordeNexApplet;

/**
 * applet, canvas, images, basePath, loadText, loadImage and hsbToRgb are used here but not
 * declared here, so they come from the superclass.
 */
public class DordeNexGame extends AppSettings
{
    public String gemNames[]=
        {"Emerald","Gem","Crystal","Ruby","Diamond","Sapphire"};

    /**
     * Positions matter: images[i] is loaded from imageFiles[i], and code here reaches frames by
     * index (2, 3, 4, 6, 11, 14, 24, 26, 34, 36, 37, 44, 45..47). Inserting or reordering entries
     * shifts them.
     */
    public String imageFiles[]=new String[]
    {
        "diver_idle.gif",
        "diver_turn.gif",
        "?swim.gif",
        "?charge.gif",
        "?bite.gif",
        "sharkshock.gif",
        "?sharkdie.gif",
        "bubble1.gif",
        "bubble2.gif",
        "bubble3.gif",
        "?extralife.gif",
        "_upper_hose.gif",
        "statusbarX.gif",
        "buttonsX.gif",
        "_sharkfont1.gif",
        "gem_green.gif",
        "gem_orange.gif",
        "gem_purple.gif",
        "gem_red.gif",
        "gem_white.gif",
        "gem_yellow.gif",
        "statusXbutton.gif",
        "gameselector.gif",
        "topbackground.jpg",
        "_mapfont1.gif",
        "airgauge.gif",
        "?carry.gif",
        "eaten.gif",
        "?swim_eyesteeth.gif",
        "water1.jpg",
        "?textovers.gif",
        "?dordenex_logo.gif",
        "back.jpg",
        "?shark.jpg",
        "_sharkfont1reversed.gif",
        "statusXready.gif",
        "muzzflash.gif",
        "empwave.gif",
        "?star_95.gif",
        "?star_96.gif",
        "?star_97.gif",
        "?star_98.gif",
        "?star_99.gif",
        "?star_100.gif",
        "gameselect_glow.gif",
        "?piranha_swim.gif",
        "piranha_die.gif",
        "piranha_bite.gif",
    };

    /**
     * All of these stay null until the last steps of loadGame load them from the images folder
     * under the applet's code base.
     */
    public PixelImage oceanFloor;
    public PixelImage pointImage;
    public PixelImage mapBackground;
    public PixelImage mapX;
    public PixelImage mapShip;
    public PixelImage mountainImage;
    public PixelImage bermBackground;
    public PixelImage bermTriangle;
    public PixelImage gemGlow;
    
    /**
     * getSoundFiles returns this same array rather than a copy, so a caller that changes an entry
     * changes it here too.
     */
    public String soundFiles[]={
        "blank.au",
        "eerie1.au",
        "eerie3.au",
        "playerdies.au",
        "sharkdies.au",
        "type.au",
        "wrong.au",
        "buttonclick.au",
        "divebell1.au",
        "wingem.au",
        "wave_bonus.au",
        "treasure.au",
        "shipmove.au",
        "emp.au",
        "extralife.au",
        "tone1.au",
        "tone2.au",
        "tone3.au",
        "tone4.au",
        "tone5.au"
        };

    /**
     * buildFontTexture lays these characters out left to right in this order, and each one gets an
     * offset and a width in the strip.
     */
    public String glyphChars="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz !?%";
    /**
     * Both arrays are indexed by character code, so only codes below 255 fit. Every glyph
     * character is ASCII, and codes not in glyphChars keep width and offset 0.
     */
    public int charWidths[]=new int[255];
    public int charOffsets[]=new int[255];
    /**
     * buildFontTexture sets these to the font height plus 4 and the ascent plus 2, which leaves
     * room for the 2-pixel outline above and below each glyph.
     */
    public int maxHeight, maxAscent;
    /**
     * A single strip holding every glyph. Its height is maxHeight and its width is the sum of all
     * charWidths.
     */
    public PixelImage fontTexture;

    public PixelImage backdropImage;
    
    public PixelImage overlayImage=null;

    /**
     * Built in loadGame by createReflection from images[37], as muzzleFlashImage is from
     * images[36].
     */
    public PixelImage empWaveImage;
    public BitmapFont sharkFont, sharkFontReversed, mapFont;

    /**
     * These stay null until createReflections runs, and that call needs mapShip and mapX already
     * loaded by loadGame.
     */
    public PixelImage mapShipReflection=null;
    public PixelImage mapXReflection=null;

    public PixelImage muzzleFlashImage;

    public PixelImage hoseImage;
    public PixelImage waterImage;
    /**
     * Piranha frames. Suffix 1 is tinted from images[45], 2 from images[46] and 3 from images[47].
     * Each colour trio is built together by loadSpriteSet and cleared together by releaseSprites.
     */
    public PixelImage redImage1, redImage2, redImage3;
    public PixelImage whiteImage1, whiteImage2, whiteImage3;
    public PixelImage blueImage1, blueImage2, blueImage3;
    public PixelImage blueGlowImage1, blueGlowImage2, blueGlowImage3;
    public PixelImage whiteGlowImage1, whiteGlowImage2, whiteGlowImage3;

    /**
     * Each vector, once built, holds five frames tinted from images[2], [6], [26], [3] and [4] in
     * that order. spriteFor picks a slot from this order. Each vector is null before loadSpriteSet
     * and again after releaseSprites.
     */
    public Vector blueSprites;
    public Vector blueGlowSprites;
    public Vector redSprites;
    public Vector graySprites;
    public Vector greenSprites;
    public Vector redGlowSprites;
    public Vector grayGlowSprites;
    public Vector purpleSprites;
    public Vector whiteSprites;

    public PixelImage tintedMountainImage;

    /**
     * Maps an Integer level to a Vector of waves. Each wave is a Vector of the text lines that
     * loadGame found between a #WAVE-n line and the next #END line.
     */
    public Hashtable wavesByLevel=new Hashtable();
    /**
     * Words are kept in file order. The two tables map a score to the first and last index of a
     * run of consecutive words with that score in dictionaryWords. If the same score turns up in
     * two separate runs, the later run's indices replace the earlier ones.
     */
    public Vector dictionaryWords=new Vector();
    public Hashtable scoreStartIndex=new Hashtable();
    public Hashtable scoreEndIndex=new Hashtable();
    public int firstWordScore, lastWordScore;

    /**
     * Filled from the gemnames and shipnames entries of misc.zip. Blank lines and all-space lines
     * are skipped.
     */
    public Vector gemNameList=new Vector();
    public Vector shipNameList=new Vector();

    /**
     * Instance initializers run only after super(applet) has returned, so every applet read in
     * these initializers sees what the superclass constructor stored.
     */
    public ThemeLoader themeLoader=new ThemeLoader(applet);

    /**
     * Each config is filled by loadGame from the misc.zip entry whose name matches exactly, for
     * example easy-cfg.xml for easyConfig.
     */
    public LevelManager easyConfig=new LevelManager(applet);
    public LevelManager mediumConfig=new LevelManager(applet);
    public LevelManager hardConfig=new LevelManager(applet);
    public LevelManager medCrazyConfig=new LevelManager(applet);
    public LevelManager crazyConfig=new LevelManager(applet);

    /**
     * loadGame starts this on a new Thread partway through loading, after both zips have been
     * read.
     */
    public WaveLoader loaderTask=new WaveLoader(applet);

    /**
     * Seeded from the clock in loadGame and used there to choose which waves zip to download.
     */
    public MersenneTwister waveSelector;
    public long startTime;

    /**
     * Builds a new image whose RGB comes from colorRect of srcColor and whose alpha comes from
     * alphaRect of srcAlpha. It returns null when the two rectangles differ in size. Neither
     * rectangle is bounds-checked, so each must lie inside its source image.
     */
    public PixelImage blendAlphaRegion(PixelImage srcColor, Rectangle colorRect, PixelImage srcAlpha, Rectangle alphaRect)
    {       
        if (colorRect.width!=alphaRect.width || colorRect.height!=alphaRect.height)
            return null;

        int w=colorRect.width;
        int h=colorRect.height;

        int pixColor[]=srcColor.getPixels();
        int wColor=srcColor.getWidth();

        int pixAlpha[]=srcAlpha.getPixels();
        int wAlpha=srcAlpha.getWidth();

        PixelImage dst=new PixelImage();
        dst.setSize(w,h);
        int pix[]=dst.getPixels();

        int dptr=0;
        for (int y=0;y<h;y++)
        {
            // These are the row start indices into each flat pixel array. For example, with
            // colorRect.y=10, y=2 and wColor=40, c1 starts at 12*40=480 plus colorRect.x.
            int c1=(colorRect.y+y)*wColor+colorRect.x;
            int c2=(alphaRect.y+y)*wAlpha+alphaRect.x;

            for (int x=0;x<w;x++)
            {
                int color=pixColor[c1++];
                int alpha=pixAlpha[c2++];

                // Shifting the whole alpha pixel left by 24 keeps only its low byte, the blue
                // channel, as the new alpha. For example, 0xFF336699 gives alpha 0x99. The colour
                // pixel's own alpha is masked away.
                pix[dptr++] = (alpha << 24) | (color & 0xFFFFFF);
            }
        }

        return dst;
    }

    /**
     * Uses the lower half of src as colour and the blue channel of the upper half as alpha. Rows
     * are not flipped. For an odd height the last row is dropped: with height 21, half is 10,
     * colour comes from rows 10 to 19, alpha from rows 0 to 9, and row 20 is ignored.
     */
    public PixelImage createReflection(PixelImage src)
    {
        int w=src.getWidth();
        int h=src.getHeight()/2;

        return blendAlphaRegion(src, new Rectangle(0,h,w,h), src, new Rectangle(0,0,w,h));
    }

    /**
     * Measures every glyph in a 16-point bold serif font and draws each one as a grey 5x5 smear
     * with white on top, over black, in an offscreen image. It then grabs the pixels and recolours
     * them row by row with a hue gradient into fontTexture. canvas must already give a Graphics
     * here.
     */
    public void buildFontTexture()
    {
        Font font=applet.createFont("Serif", Font.BOLD, 16);

        Graphics g2=canvas.getGraphics();
        g2.setFont(font);

        FontMetrics metrics=g2.getFontMetrics();

        // The extra 4 and 2 leave room for the outline, which reaches 2 pixels beyond the glyph on
        // each side.
        maxHeight=metrics.getHeight()+4;
        maxAscent=metrics.getAscent()+2;

        int w=0;
        int chLen=glyphChars.length();
        for (int i=0;i<chLen;i++)
        {
            char ch=glyphChars.charAt(i);

            // Each offset is the running total of the widths before it. For example, if '0' is 12
            // wide and '1' is 10 wide, then '0' sits at 0, '1' at 12 and '2' at 22.
            charOffsets[ch]=w;
            // The extra 5 pixels per glyph cover the 2-pixel outline on both sides, so
            // neighbouring outlines do not overlap.
            charWidths[ch]=metrics.charWidth(ch)+5;
            w+=charWidths[ch];
        }

        int h=maxHeight;

        Image image=applet.createImage(w,h);
        g2.dispose();

        Graphics g=image.getGraphics();
        g.setColor(new Color(0,0,0));
        g.fillRect(0,0,w,h);
        g.setFont(font);
        // Drawing starts 2 pixels in, so a glyph's outline, which reaches back to x-2, begins
        // exactly at its stored offset.
        int n=2;

        for (int i=0;i<chLen;i++)
        {
            char ch=glyphChars.charAt(i);
            String str=""+ch;

            int x=n;
            int y=metrics.getAscent()+2;

            str=""+glyphChars.charAt(i);

            //grey outline behind the white glyph
            g.setColor(new Color(128,128,128));
            // Drawing the glyph at all 25 offsets from -2 to +2 gives the 2-pixel grey border that
            // later becomes the opaque dark edge.
            for (int j=-2;j<=2;j++)
                for (int k=-2;k<=2;k++)
                    g.drawString(str,x+j,y+k);

            g.setColor(new Color(255,255,255));
            g.drawString(str,x,y);

            n+=charWidths[ch];
        }
       
        g.dispose();

        // The final true asks for the pixels in the default RGB model, so each int can be read
        // below as packed 8-bit channels.
        PixelGrabber pg=new PixelGrabber(image, 0, 0, w, h, true);
        try
        {
            pg.grabPixels();
        }
        catch (Exception e){e.printStackTrace();}

        Color textColor=new Color(0, 0, 0);

        int pixels[]=(int [])pg.getPixels();
        int ptr=0;
        fontTexture=new PixelImage();
        fontTexture.setSize(w,h);

        for (int y=0;y<h;y++)
        {
            // Hue rises from 0.1 on the top row toward 0.1+1/3 on the bottom row, with full
            // saturation and brightness 0.75. For example, with h=24 and y=12 the hue is
            // 0.1+0.5/3, about 0.267. Element 0 of hsbToRgb's result is used as a packed RGB
            // value.
            double hue=0.1+(double)y/h/3.0;

            Color lineColor=new Color(hsbToRgb(new double[]{hue,1,0.75})[0]);

            for (int x=0;x<w;x++)
            {
                // The brighter of the blue and green channels is taken as the level. This gives
                // about 255 for white glyph pixels, 128 for the grey outline and 0 for the black
                // background, with antialiased edges in between.
                int p=pixels[ptr];
                int lo=p & 255;
                int hi=(p>>8) & 255;
                int level=lo;
                if (hi>lo) level=hi;

                // Level 128 maps to 0 and level 255 maps to 1. Levels 0 to 64 give a scalar below
                // -0.5, so the pixel becomes 0 with zero alpha. Levels 65 to 128 clamp to 0 and
                // become opaque black. Higher levels blend toward the row colour: level 255 gives
                // the full line colour and level 191 gives about half of it.
                double scalar=(level-128)/127.0;
                if (scalar<-.5)
                {
                    fontTexture.pixels[ptr]=0;
                }
                else
                {
                    if (scalar<0) scalar=0;

                    // textColor is black, so the blend just scales lineColor by scalar.
                    // Color.getRGB puts 255 in the alpha byte, so every pixel that is kept is
                    // opaque.
                    Color color=new Color(
                        (int)((lineColor.getRed()*scalar)+(textColor.getRed()*(1-scalar))),
                        (int)((lineColor.getGreen()*scalar)+(textColor.getGreen()*(1-scalar))),
                        (int)((lineColor.getBlue()*scalar)+(textColor.getBlue()*(1-scalar)))
                        );

                    fontTexture.pixels[ptr]=color.getRGB();
                }
                ptr++;
            }
        }
        fontTexture.reset();
        g.dispose();
    }

    public void onReady()
    {

    }
    
    /**
     * The superclass constructor runs before the field initializers, so they are only built once
     * super(applet) returns.
     */
    public DordeNexGame(DordeNexApplet applet) 
    {
        super(applet);
    }
    
    public int getPadding() 
    {
        return 10;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public String[] getSoundFiles()
    {
        return soundFiles;
    }

    /**
     * Builds only the tinted sets needed for gameType and enemyType, or all of them with
     * loadAll. gameType 2 builds only piranha tints and returns true. Any gameType other than 0 or
     * 2 returns false unless loadAll. A set is built only while its field is null, i.e. before the
     * first build or after releaseSprites.
     */
    public boolean loadSpriteSet(int gameType, int enemyType, boolean loadAll)
    {
        if (gameType==2 || loadAll)
        {
            // These indices match the last three imageFiles entries. Adding or removing entries
            // before them changes which frames get tinted.
            PixelImage swimPiranha=images[45];
            PixelImage diePiranha=images[46];
            PixelImage biteAtkPiranha=images[47];

            // The red piranha trio is built whenever this branch runs, whatever the value of
            // enemyType.
            if (redImage1==null)
            {
                // Each tint is drawn first and decoded afterwards. The glow variants below differ
                // from the plain ones only in the fourth Color2 value, 100 instead of 255.
                redImage1=tint(swimPiranha, new Color2(255,50,50,255));
                redImage2=tint(diePiranha, new Color2(255,50,50,255));
                redImage3=tint(biteAtkPiranha, new Color2(255,50,50,255));
                
                redImage1.decodeImage();
                redImage2.decodeImage();
                redImage3.decodeImage();
            }

            // Glow value 3 needs the plain blue set as well, because spriteFor shows a revealed glow
            // piranha with the plain colour. Value 7 pairs with white in the same way.
            if ((enemyType==0 || enemyType==3 || loadAll) && blueImage1==null)
            {
                blueImage1=tint(swimPiranha, new Color2(100,175,255,255));
                blueImage2=tint(diePiranha, new Color2(100,175,255,255));
                blueImage3=tint(biteAtkPiranha, new Color2(100,175,255,255));

                blueImage1.decodeImage();
                blueImage2.decodeImage();
                blueImage3.decodeImage();
            }

            if ((enemyType==6 || enemyType==7 || loadAll) && whiteImage1==null)
            {
                whiteImage1=tint(swimPiranha, new Color2(236,236,236,255));
                whiteImage2=tint(diePiranha, new Color2(236,236,236,255));
                whiteImage3=tint(biteAtkPiranha, new Color2(236,236,236,255));

                whiteImage1.decodeImage();
                whiteImage2.decodeImage();
                whiteImage3.decodeImage();
            }

            if ((enemyType==3 || loadAll) && blueGlowImage1==null)
            {
                blueGlowImage1=tint(swimPiranha, new Color2(100,175,255,100));
                blueGlowImage2=tint(diePiranha, new Color2(100,175,255,100));
                blueGlowImage3=tint(biteAtkPiranha, new Color2(100,175,255,100));

                blueGlowImage1.decodeImage();
                blueGlowImage2.decodeImage();
                blueGlowImage3.decodeImage();
            }

            if ((enemyType==7 || loadAll) && whiteGlowImage1==null)
            {
                whiteGlowImage1=tint(swimPiranha, new Color2(236,236,236,100));
                whiteGlowImage2=tint(diePiranha, new Color2(236,236,236,100));
                whiteGlowImage3=tint(biteAtkPiranha, new Color2(236,236,236,100));

                whiteGlowImage1.decodeImage();
                whiteGlowImage2.decodeImage();
                whiteGlowImage3.decodeImage();
            }

            // With loadAll this goes on to build every shark set too. Otherwise gameType 2 stops
            // here, before the gameType 0 check below.
            if (!loadAll)
                return true;
        }

        if (gameType!=0 && !loadAll)
            return false;

        // Red and white are built whenever gameType 0 reaches here, whatever enemyType is.
        if (whiteSprites==null)
        {
            whiteSprites=new Vector();
            // Slot order is the same in every vector: images[2], images[6], images[26], images[3],
            // images[4]. spriteFor relies on this order when it picks slots 0, 1, 3 and 4.
            whiteSprites.addElement(tint(images[2], new Color2(195,195,195,255)));
            whiteSprites.addElement(tint(images[6], new Color2(195,195,195,255)));
            whiteSprites.addElement(tint(images[26], new Color2(195,195,195,255)));
            whiteSprites.addElement(tint(images[3], new Color2(195,195,195,255)));
            whiteSprites.addElement(tint(images[4], new Color2(195,195,195,255)));
            for (int i=0;i<whiteSprites.size();i++)
                ((PixelImage)whiteSprites.elementAt(i)).decodeImage();
        }

        if (redSprites==null)
        {
            redSprites=new Vector();
            redSprites.addElement(tint(images[2], new Color2(200,0,0,255)));
            redSprites.addElement(tint(images[6], new Color2(200,0,0,255)));
            redSprites.addElement(tint(images[26], new Color2(200,0,0,255)));
            redSprites.addElement(tint(images[3], new Color2(200,0,0,255)));
            redSprites.addElement(tint(images[4], new Color2(200,0,0,255)));
            for (int i=0;i<redSprites.size();i++)
                ((PixelImage)redSprites.elementAt(i)).decodeImage();
        }

        // Value 3 needs blue as well as blueGlow, value 10 needs gray as well as grayGlow, and
        // value 9 needs red as well as redGlow. A revealed glow shark switches to the plain set.
        if ((enemyType==0 || enemyType==3 || loadAll) && blueSprites==null)
        {
            blueSprites=new Vector();
            blueSprites.addElement(tint(images[2], new Color2(100,175,255,255)));
            blueSprites.addElement(tint(images[6], new Color2(100,175,255,255)));
            blueSprites.addElement(tint(images[26], new Color2(100,175,255,255)));
            blueSprites.addElement(tint(images[3], new Color2(100,175,255,255)));
            blueSprites.addElement(tint(images[4], new Color2(100,175,255,255)));
            for (int i=0;i<blueSprites.size();i++)
                ((PixelImage)blueSprites.elementAt(i)).decodeImage();
        }
        if ((enemyType==3 || loadAll) && blueGlowSprites==null)
        {
            blueGlowSprites=new Vector();
            blueGlowSprites.addElement(tint(images[2], new Color2(100,175,255,100)));
            blueGlowSprites.addElement(tint(images[6], new Color2(100,175,255,100)));
            blueGlowSprites.addElement(tint(images[26], new Color2(100,175,255,100)));
            blueGlowSprites.addElement(tint(images[3], new Color2(100,175,255,100)));
            blueGlowSprites.addElement(tint(images[4], new Color2(100,175,255,100)));
            for (int i=0;i<blueGlowSprites.size();i++)
                ((PixelImage)blueGlowSprites.elementAt(i)).decodeImage();
        }
        if ((enemyType==1 || enemyType==10 ||loadAll) && graySprites==null)
        {
            graySprites=new Vector();
            graySprites.addElement(tint(images[2], new Color2(60,60,60,255)));
            graySprites.addElement(tint(images[6], new Color2(60,60,60,255)));
            graySprites.addElement(tint(images[26], new Color2(60,60,60,255)));
            graySprites.addElement(tint(images[3], new Color2(60,60,60,255)));
            graySprites.addElement(tint(images[4], new Color2(60,60,60,255)));
            for (int i=0;i<graySprites.size();i++)
                ((PixelImage)graySprites.elementAt(i)).decodeImage();
        }

        // By this point the blocks above have already set whiteSprites and redSprites, so their
        // null checks here pass over them and only redGlowSprites is built.
        if (enemyType==2 || enemyType==9 || loadAll)
        {
            if (whiteSprites==null)
            {
                whiteSprites=new Vector();
                whiteSprites.addElement(tint(images[2], new Color2(195,195,195,255)));
                whiteSprites.addElement(tint(images[6], new Color2(195,195,195,255)));
                whiteSprites.addElement(tint(images[26], new Color2(195,195,195,255)));
                whiteSprites.addElement(tint(images[3], new Color2(195,195,195,255)));
                whiteSprites.addElement(tint(images[4], new Color2(195,195,195,255)));
                for (int i=0;i<whiteSprites.size();i++)
                    ((PixelImage)whiteSprites.elementAt(i)).decodeImage();
            }
            if (redSprites==null)
            {
                redSprites=new Vector();
                redSprites.addElement(tint(images[2], new Color2(200,0,0,255)));
                redSprites.addElement(tint(images[6], new Color2(200,0,0,255)));
                redSprites.addElement(tint(images[26], new Color2(200,0,0,255)));
                redSprites.addElement(tint(images[3], new Color2(200,0,0,255)));
                redSprites.addElement(tint(images[4], new Color2(200,0,0,255)));
                for (int i=0;i<redSprites.size();i++)
                    ((PixelImage)redSprites.elementAt(i)).decodeImage();
            }
            if (redGlowSprites==null)
            {
                redGlowSprites=new Vector();
                redGlowSprites.addElement(tint(images[2], new Color2(200,0,0,100)));
                redGlowSprites.addElement(tint(images[6], new Color2(200,0,0,100)));
                redGlowSprites.addElement(tint(images[26], new Color2(200,0,0,100)));
                redGlowSprites.addElement(tint(images[3], new Color2(200,0,0,100)));
                redGlowSprites.addElement(tint(images[4], new Color2(200,0,0,100)));
                for (int i=0;i<redGlowSprites.size();i++)
                    ((PixelImage)redGlowSprites.elementAt(i)).decodeImage();
            }
        }

        if ((enemyType==10 || loadAll) && grayGlowSprites==null)
        {
            grayGlowSprites=new Vector();
            grayGlowSprites.addElement(tint(images[2], new Color2(60,60,60,100)));
            grayGlowSprites.addElement(tint(images[6], new Color2(60,60,60,100)));
            grayGlowSprites.addElement(tint(images[26], new Color2(60,60,60,100)));
            grayGlowSprites.addElement(tint(images[3], new Color2(60,60,60,100)));
            grayGlowSprites.addElement(tint(images[4], new Color2(60,60,60,100)));
            for (int i=0;i<grayGlowSprites.size();i++)
                ((PixelImage)grayGlowSprites.elementAt(i)).decodeImage();
        }

        if ((enemyType==8 || loadAll) && purpleSprites==null)
        {
            purpleSprites=new Vector();
            purpleSprites.addElement(tint(images[2], new Color2(148,74,148,255)));
            purpleSprites.addElement(tint(images[6], new Color2(148,74,148,255)));
            purpleSprites.addElement(tint(images[26], new Color2(148,74,148,255)));
            purpleSprites.addElement(tint(images[3], new Color2(148,74,148,255)));
            purpleSprites.addElement(tint(images[4], new Color2(148,74,148,255)));
            for (int i=0;i<purpleSprites.size();i++)
                ((PixelImage)purpleSprites.elementAt(i)).decodeImage();
        }

        // Types 4 and 5 share one green set, matching the single green branch in spriteFor.
        if ((enemyType==4 || enemyType==5 || loadAll) && greenSprites==null)
        {
            greenSprites=new Vector();
            greenSprites.addElement(tint(images[2], new Color2(67,93,17,255)));
            greenSprites.addElement(tint(images[6], new Color2(67,93,17,255)));
            greenSprites.addElement(tint(images[26], new Color2(67,93,17,255)));
            greenSprites.addElement(tint(images[3], new Color2(67,93,17,255)));
            greenSprites.addElement(tint(images[4], new Color2(67,93,17,255)));
            for (int i=0;i<greenSprites.size();i++)
                ((PixelImage)greenSprites.elementAt(i)).decodeImage();
            return true;
        }

        return true;
    }
    
    /**
     * Picks the frame for a shark from its kind, type, revealed flag and state. Kind 0 uses the tinted
     * vectors and any other kind uses the tinted piranha images. The matching set must already
     * have been built by loadSpriteSet, or elementAt/null is hit. Returns null when no branch
     * matches, e.g. kind 1 with type 1.
     */
    public PixelImage spriteFor(Shark shark)
    {
        if (shark.kind==0)
        {
            // A revealed glow shark (type 3) is caught here before the blueGlow branch, so it is drawn
            // with the plain blue set once revealed. Types 10 and 9 fall back to gray and red the same
            // way.
            if (shark.type==0 || (shark.revealed && shark.type==3))    //blueShark
            {
                // State selects the vector slot: 0 uses slot 0, 4 uses slot 1, 1 uses slot 3, 2
                // uses slot 4, and anything else uses slot 0. Slot 2 (from images[26]) is never
                // chosen here.
                if (shark.state==0)
                    return (PixelImage)blueSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)blueSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)blueSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)blueSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)blueSprites.elementAt(0);
                else
                    return (PixelImage)blueSprites.elementAt(0);
            }
            else if (shark.type==1 || (shark.revealed && shark.type==10))  //gray shark
            {
                if (shark.state==0)
                    return (PixelImage)graySprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)graySprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)graySprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)graySprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)graySprites.elementAt(0);
                else
                    return (PixelImage)graySprites.elementAt(0);
            }
            else if (shark.type==6)    //white shark
            {
                if (shark.state==0)
                    return (PixelImage)whiteSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)whiteSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)whiteSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)whiteSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)whiteSprites.elementAt(0);
                else
                    return (PixelImage)whiteSprites.elementAt(0);
            }
            else if (shark.type==2 || (shark.revealed && shark.type==9))   //red shark
            {
                if (shark.state==0)
                    return (PixelImage)redSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)redSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)redSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)redSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)redSprites.elementAt(0);
                else
                    return (PixelImage)redSprites.elementAt(0);
            }
            else if (shark.type==3)    //blueGlowShark
            {
                if (shark.state==0)
                    return (PixelImage)blueGlowSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)blueGlowSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)blueGlowSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)blueGlowSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)blueGlowSprites.elementAt(0);
                else
                    return (PixelImage)blueGlowSprites.elementAt(0);
            }
            else if (shark.type==10)    //grayGlowShark
            {
                if (shark.state==0)
                    return (PixelImage)grayGlowSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)grayGlowSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)grayGlowSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)grayGlowSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)grayGlowSprites.elementAt(0);
                else
                    return (PixelImage)grayGlowSprites.elementAt(0);
            }
            else if (shark.type==9)    //redGlowShark
            {
                if (shark.state==0)
                    return (PixelImage)redGlowSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)redGlowSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)redGlowSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)redGlowSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)redGlowSprites.elementAt(0);
                else
                    return (PixelImage)redGlowSprites.elementAt(0);
            }
            else if (shark.type==4 || shark.type==5)    //greenShark
            {
                if (shark.state==0)
                    return (PixelImage)greenSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)greenSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)greenSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)greenSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)greenSprites.elementAt(0);
                else
                    return (PixelImage)greenSprites.elementAt(0);
            }
            else if (shark.type==8)    //purpleShark
            {
                if (shark.state==0)
                    return (PixelImage)purpleSprites.elementAt(0);
                else if (shark.state==4)
                    return (PixelImage)purpleSprites.elementAt(1);
                else if (shark.state==1)
                    return (PixelImage)purpleSprites.elementAt(3);
                else if (shark.state==2)
                    return (PixelImage)purpleSprites.elementAt(4);

                else if (shark.state==3)
                    return (PixelImage)purpleSprites.elementAt(0);
                else
                    return (PixelImage)purpleSprites.elementAt(0);
            }
        }
        else
        {
            //redshark
            if (shark.type==2)
            {
                // For kind 1, state and x together choose the frame. State 0 gives frame 1. State
                // 4, or state 6 with x>=40, gives frame 2. State 2, state 6 with x<=5, or state 7
                // with x<45 gives frame 3. Everything else gives frame 1. For example, state 6 at
                // x=20 gives frame 1, and state 7 at x=30 gives frame 3.
                if ((shark.state==0) || (shark.state==7 && shark.x>=45))
                    return redImage1;
                else if ((shark.state==4) || (shark.state==6 && shark.x>=40))
                    return redImage2;
                else if ((shark.state==2) || (shark.state==6 && shark.x<=5) || (shark.state==7 && shark.x<45))    //biting
                    return redImage3;
                else
                    return redImage1;
            }

            //blueShark
            else if (shark.type==0 || (shark.revealed && shark.type==3))
            {
                // A non-red piranha only reaches this point when its type is not 2, because the
                // red test comes first. Piranha types 1, 4, 5, 8, 9 and 10 match no branch and end
                // with null.
                if ((shark.state==0) || (shark.state==7 && shark.x>=45))
                    return blueImage1;
                else if ((shark.state==4) || (shark.state==6 && shark.x>=40))
                    return blueImage2;
                else if ((shark.state==2) || (shark.state==6 && shark.x<=5) || (shark.state==7 && shark.x<45))    //biting
                    return blueImage3;
                else
                    return blueImage1;
            }

            //whiteShark
            else if (shark.type==6 || (shark.revealed && shark.type==7))
            {
                if ((shark.state==0) || (shark.state==7 && shark.x>=45))
                    return whiteImage1;
                else if ((shark.state==4) || (shark.state==6 && shark.x>=40))
                    return whiteImage2;
                else if ((shark.state==2) || (shark.state==6 && shark.x<=5) || (shark.state==7 && shark.x<45))    //biting
                    return whiteImage3;
                else
                    return whiteImage1;
            }

            else if (shark.type==3)
            {
                if ((shark.state==0) || (shark.state==7 && shark.x>=45))
                    return blueGlowImage1;
                else if ((shark.state==4) || (shark.state==6 && shark.x>=40))
                    return blueGlowImage2;
                else if ((shark.state==2) || (shark.state==6 && shark.x<=5) || (shark.state==7 && shark.x<45))    //biting
                    return blueGlowImage3;
                else
                    return blueGlowImage1;
            }

            else if (shark.type==7)
            {
                if ((shark.state==0) || (shark.state==7 && shark.x>=45))
                    return whiteGlowImage1;
                else if ((shark.state==4) || (shark.state==6 && shark.x>=40))
                    return whiteGlowImage2;
                else if ((shark.state==2) || (shark.state==6 && shark.x<=5) || (shark.state==7 && shark.x<45))    //biting
                    return whiteGlowImage3;
                else
                    return whiteGlowImage1;
            }
        }

        //can't find a suitable sprite
        return null;
    }

    /**
     * Runs the whole start-up load in a fixed order: font strip, image decoding, seed, bitmap
     * fonts, hose tint, waves zip, misc.zip, reflections, loader thread, and then the extra
     * images. A failure in either zip is logged and caught, and loading goes on with whatever was
     * read before the failure.
     */
    public void loadGame()
    {
        buildFontTexture();

        //load in some resources
        for (int i=0;i<images.length;i++)
            if (images[i].decodeImage())
                System.out.println("Palletized "+imageFiles[i]);

        // timeSeed(3) is the current time in milliseconds cut to an int, so each run gets a
        // different wave file choice.
        int seed=timeSeed(3);
        waveSelector=new MersenneTwister(seed);

        applet.logDebug("seed3 (res) = "+seed);

        String s;

        // Each text file is paired with a font image strip: images[14], images[34] and images[24]
        // respectively.
        s=loadText("sharkfont1.txt");
        sharkFont=new BitmapFont(images[14], s);

        s=loadText("sharkfont1reversed.txt");
        sharkFontReversed=new BitmapFont(images[34], s);

        s=loadText("mapfont1.txt");
        mapFont=new BitmapFont(images[24], s);

        // hoseImage is images[11] tinted fully black.
        hoseImage=tint(images[11], new Color2(0,0,0,255));

        URLConnection connection=null;
        ZipInputStream zis=null;
        char buffer[]=new char[256];
        int lineLength=0;
        boolean inWave=false;
        int level=3;
        Vector currentWave=null;
        Vector levelWaves=new Vector();
        int currentLevel=level;
        // line holds a progress marker that is updated as each step passes. The catch below logs
        // it as part of the dictfail message. The values are only labels and are never compared
        // with anything.
        int line=458;   //last step reached, reported on failure
        try
        {
            // For a non-negative nextInt this gives a file number from 1 to 10. For example, 27
            // gives 27%10+1 = 8, so the file read is waves8.zip under basePath.
            String path=basePath+"data/waves"+(waveSelector.nextInt()%10+1)+".zip";
            applet.logDebug("Initially loading "+path+" as dictionary file");
            URL url=new URL(applet.getCodeBase(), path);
            line=466;
            long lastTry=System.currentTimeMillis();
            InputStream is;
            // The connection is opened while holding this object's monitor, so other code that
            // synchronizes on the game waits until the stream is obtained. The misc.zip download
            // below does the same.
            synchronized (this)
            {
                boolean opened=false;
                int tries=0;
                // Each failed attempt waits until 500 ms have passed since the last one. After the
                // 20th failure the error is logged and the loop ends with no connection, so the
                // getInputStream call below fails and control goes to the outer catch.
                while (!opened)
                {
                    try
                    {
                        connection=url.openConnection();
                        line=469;
                        opened=true;
                    }
                    catch (Exception e)
                    {
                        //wait half a second before the next attempt, give up after 20
                        while (System.currentTimeMillis()-lastTry<500L) {}
                        lastTry=System.currentTimeMillis();
                        if (++tries>=20)
                        {
                            System.err.println(e.toString());
                            e.printStackTrace();
                            applet.logDebug("E says: "+e.toString());
                            opened=true;
                            line=487;
                        }
                    }
                }
                applet.logDebug("Opened connection");
                is=connection.getInputStream();
                line=471;
                applet.logDebug("Getting input stream");
            }

            zis=new ZipInputStream(is);
            line=475;
            applet.logDebug("Getting zip input stream");
            // Only the first entry of the waves zip is read.
            ZipEntry entry=zis.getNextEntry();
            line=478;
            applet.logDebug("Getting next entry");
            // ZipEntry.getSize returns -1 when the size is not known. In that case the loop runs
            // zero times and wavesByLevel gets only an empty list under level 3.
            int size=(int)entry.getSize();
            line=482;
            applet.logDebug("getting size, entering loop");
            for (int i=0;i<size;i++)
            {
                line=490;
                // At the end of the stream read returns -1, which casts to char 0xFFFF. That value
                // is neither kept nor a line break, so it is ignored.
                char ch=(char)zis.read();
                // The range '0' to 'Z' covers digits, some punctuation and uppercase letters.
                // Lowercase letters and spaces are dropped. A line with more than 256 kept
                // characters overflows buffer and ends the read through the catch.
                if ((ch>='0' && ch<='Z') || ch=='\'' || ch=='#' || ch=='-')
                {
                    buffer[lineLength++]=ch;
                }
                else if ((ch=='\r' || ch=='\n') && lineLength>0)
                {
                    String text=new String(buffer, 0, lineLength);
                    lineLength=0;
                    // For "#WAVE-12", start is the index after "#WAVE-", so level becomes 12. A
                    // suffix that is not numeric throws NumberFormatException and ends the read.
                    // The #WAVE line itself is not added to the wave.
                    if (text.indexOf("#WAVE")>=0)
                    {
                        inWave=true;
                        int start=text.indexOf("#WAVE-")+6;
                        line=505;
                        level=Integer.valueOf(text.substring(start, text.length()));
                        line=506;
                        currentWave=new Vector();
                    }
                    else
                    {
                        if (text.indexOf("#END")>=0)
                        {
                            inWave=false;
                            // Waves with the same level in a row are grouped together, and a group
                            // is stored when the level changes. For levels 3, 3, 4: the two
                            // level-3 waves collect, then at the END of the level-4 wave the pair
                            // is stored under 3 and a new group starts with wave three. If the
                            // first wave is not level 3, an empty list is stored under 3.
                            if (level==currentLevel)
                            {
                                levelWaves.addElement(currentWave);
                            }
                            else
                            {
                                wavesByLevel.put(new Integer(currentLevel), levelWaves);
                                levelWaves=new Vector();
                                levelWaves.addElement(currentWave);
                                currentLevel=level;
                            }
                        }
                        // inWave was cleared just above on an #END line, so the #END line itself
                        // is never added to the wave.
                        if (inWave)
                            currentWave.addElement(text);
                    }
                }
            }
            // The last group is stored here, because no later level change would store it.
            wavesByLevel.put(new Integer(currentLevel), levelWaves);
            line=533;
            zis.close();
            line=534;
            applet.logDebug("Closing stream");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            applet.logError("dictfail: line = "+line, e.toString());
        }
        finally
        {
            try { if (zis!=null) zis.close(); } catch (Exception e) { }
        }

        InputStream is=null;
        try
        {
            // This path is fixed relative to the code base and does not use basePath. Every entry
            // is read in turn. The first name test that matches decides how an entry is handled,
            // and entries matching no test are skipped by getNextEntry.
            URL url=new URL(applet.getCodeBase(), "dordenex/data/misc.zip");
            synchronized (this)
            {
                is=url.openConnection().getInputStream();
            }
            zis=new ZipInputStream(is);
            ZipEntry entry;
            while ((entry=zis.getNextEntry())!=null)
            {
                int pos=0;
                // buffer is reused from the waves read, and pos restarts at 0 for each entry. A
                // size of -1 reads nothing from that entry.
                int size=(int)entry.getSize();
                int score=-1;
                int wordIndex=0;
                // This relies on the word list already being grouped by score. For AD (2), AS (2)
                // and BIT (6): AD sets firstWordScore 2 and start[2]=0; at BIT, end[2]=1 and
                // start[6]=2; after the loop end[6]=2 and lastWordScore=6.
                if (entry.getName().indexOf("twords")>=0)
                {
                    //words are grouped by score; remember the first and last index of each group
                    for (int i=0;i<size;i++)
                    {
                        char ch=(char)zis.read();
                        if ((ch>='0' && ch<='Z') || ch=='\'' || ch=='#' || ch=='-')
                        {
                            buffer[pos++]=ch;
                        }
                        else if ((ch=='\r' || ch=='\n') && pos>0)
                        {
                            String word=new String(buffer, 0, pos);
                            pos=0;
                            if (score==-1)
                            {
                                score=wordScore(word);
                                firstWordScore=score;
                                scoreStartIndex.put(new Integer(score), new Integer(0));
                            }
                            if (score!=wordScore(word))
                            {
                                scoreEndIndex.put(new Integer(score), new Integer(wordIndex-1));
                                score=wordScore(word);
                                scoreStartIndex.put(new Integer(score), new Integer(wordIndex));
                            }
                            dictionaryWords.addElement(word);
                            wordIndex++;
                        }
                    }
                    // On an empty list, score is still -1, so -1 is stored as a key and
                    // lastWordScore becomes -1.
                    scoreEndIndex.put(new Integer(score), new Integer(dictionaryWords.size()-1));
                    lastWordScore=score;
                    continue;
                }
                if (entry.getName().indexOf("themes")>=0)
                {
                    System.out.println("before themed attack");
                    // themeLoader reads from the same stream, positioned at the start of this
                    // entry, and is given the entry's size.
                    themeLoader.loadThemes(zis, size);
                    System.out.println("after");
                    continue;
                }
                if (entry.getName().indexOf("gemnames")>=0)
                {
                    for (int i=0;i<size;i++)
                    {
                        char ch=(char)zis.read();
                        // Unlike the word list, names keep lowercase letters and spaces. The trim
                        // test only decides whether to keep a name, and the stored name keeps its
                        // spaces.
                        if ((ch>='0' && ch<='Z') || ch=='\'' || ch=='#' || ch==' ' || ch=='-'
                                || (ch>='a' && ch<='z'))
                        {
                            buffer[pos++]=ch;
                        }
                        else if ((ch=='\r' || ch=='\n') && pos>0)
                        {
                            String name=new String(buffer, 0, pos);
                            pos=0;
                            if (!name.trim().equals(""))
                                gemNameList.addElement(name);
                        }
                    }
                    continue;
                }
                if (entry.getName().indexOf("shipnames")>=0)
                {
                    for (int i=0;i<size;i++)
                    {
                        char ch=(char)zis.read();
                        if ((ch>='0' && ch<='Z') || ch=='\'' || ch==' ' || ch=='#' || ch=='-'
                                || (ch>='a' && ch<='z'))
                        {
                            buffer[pos++]=ch;
                        }
                        else if ((ch=='\r' || ch=='\n') && pos>0)
                        {
                            String name=new String(buffer, 0, pos);
                            pos=0;
                            if (!name.trim().equals(""))
                                shipNameList.addElement(name);
                        }
                    }
                    continue;
                }
                // These tests use exact names, so a config file stored inside a folder in the zip
                // would not match.
                if (entry.getName().equals("crazy-cfg.xml"))
                {
                    crazyConfig.loadConfig(zis, size);
                    continue;
                }
                if (entry.getName().equals("medcrazy-cfg.xml"))
                {
                    medCrazyConfig.loadConfig(zis, size);
                    continue;
                }
                if (entry.getName().equals("medium-cfg.xml"))
                {
                    mediumConfig.loadConfig(zis, size);
                    continue;
                }
                if (entry.getName().equals("hard-cfg.xml"))
                {
                    hardConfig.loadConfig(zis, size);
                    continue;
                }
                if (entry.getName().equals("easy-cfg.xml"))
                {
                    easyConfig.loadConfig(zis, size);
                }
            }
            is.close();
        }
        catch (Exception e)
        {
            applet.logDebug("E says: "+e.toString());
            e.printStackTrace();
            applet.logError("Error processing misc.zip", e.toString());
        }
        finally
        {
            try { if (is!=null) is.close(); } catch (Exception e) { }
        }

        // Built from frames decoded at the start of loadGame. The loader thread starts between
        // these steps, and startTime marks the moment just after it starts.
        muzzleFlashImage=createReflection(images[36]);

        new Thread(loaderTask).start();
        startTime=System.currentTimeMillis();

        empWaveImage=createReflection(images[37]);

        backdropImage=createReflection(images[44]);

        // Relative paths resolved by the superclass loader. createReflections depends on mapShip
        // and mapX being set here first.
        oceanFloor=loadImage("images/oceanfloor.gif");
        mountainImage=loadImage("images/mountain.gif");
        mapBackground=loadImage("images/mapbg.jpg");
        pointImage=loadImage("images/point.gif");
        mapX=loadImage("images/mapx.gif");
        mapShip=loadImage("images/mapship.gif");
        gemGlow=loadImage("images/gemglow.gif");

        bermBackground=loadImage("images/bermback.jpg");
        bermTriangle=loadImage("images/bermtriangle.gif");
    }

    /**
     * Draws image into a blank image of the same size through a Graphics2 in tint mode with the
     * given tone. The result is not decoded here: loadSpriteSet decodes its tints itself, while
     * hoseImage is left as returned.
     */
    public PixelImage tint(PixelImage image, Color2 tone)
    {
        PixelImage dst=new PixelImage();
        dst.setSize(image.getWidth(),
                    image.getHeight());

        Graphics2 g2=new Graphics2(dst);

        g2.tinting=true;
        g2.tintColor=tone;
        g2.drawImage(image,0,0);
        g2.tinting=false;

        return dst;
    }

    /**
     * Nulls every tinted trio and vector, so the next loadSpriteSet rebuilds what it needs.
     * Calling spriteFor after this and before a reload reaches null. removeAllElements also
     * empties the vector for anyone still holding a reference to it.
     */
    public void releaseSprites()
    {
        blueImage1=blueImage2=blueImage3=null;
        blueGlowImage1=blueGlowImage2=blueGlowImage3=null;

        whiteImage1=whiteImage2=whiteImage3=null;
        whiteGlowImage1=whiteGlowImage2=whiteGlowImage3=null;

        redImage1=redImage2=redImage3=null;

        if (blueSprites!=null)
            blueSprites.removeAllElements();
        blueSprites=null;

        if (blueGlowSprites!=null)
            blueGlowSprites.removeAllElements();
        blueGlowSprites=null;
        
        if (graySprites!=null)
            graySprites.removeAllElements();
        graySprites=null;
        
        if (redSprites!=null)
            redSprites.removeAllElements();
        redSprites=null;

        if (grayGlowSprites!=null)
            grayGlowSprites.removeAllElements();
        grayGlowSprites=null;

        if (redGlowSprites!=null)
            redGlowSprites.removeAllElements();
        redGlowSprites=null;

        if (purpleSprites!=null)
            purpleSprites.removeAllElements();
        purpleSprites=null;

        if (whiteSprites!=null)
            whiteSprites.removeAllElements();
        whiteSprites=null;

        if (greenSprites!=null)
            greenSprites.removeAllElements();
        greenSprites=null;
    }

    /**
     * Returns the field itself, so the order a caller sees is the index order used throughout this
     * class.
     */
    public String[] getImageFiles()
    {
        return imageFiles;
    }

    /**
     * Needs mapShip and mapX from loadGame. Calling it earlier passes null into createReflection.
     */
    public void createReflections()
    {
        mapShipReflection=createReflection(mapShip);
        mapXReflection=createReflection(mapX);
    }

    /**
     * Uppercases and trims the word, then sums per-character points. Ten common letters score 1,
     * nine score 2, the other seven letters and all digits score 3, and anything else, such as an
     * apostrophe, hyphen, # or inner space, scores 4. For example, SHARK scores 1+1+1+2+1=6 and
     * DIVE-1 scores 1+2+2+1+4+3=13.
     */
    public static int wordScore(String word)
    {
        int score=0;
        word=word.toUpperCase().trim();
        for (int i=0;i<word.length();i++)
        {
            switch (word.charAt(i))
            {
                //A,D,E,F,G,H,J,K,L,S
                case 'A':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'J':
                case 'K':
                case 'L':
                case 'S':
                    score++;
                    break;

                //B,I,M,N,R,T,U,V,Y
                case 'B':
                case 'I':
                case 'M':
                case 'N':
                case 'R':
                case 'T':
                case 'U':
                case 'V':
                case 'Y':
                    score+=2;
                    break;

                case 'C':
                case 'O':
                case 'P':
                case 'Q':
                case 'W':
                case 'X':
                case 'Z':
                    score+=3;
                    break;

                //0,1,2,3,4,5,6,7,8,9
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    score+=3;
                    break;
                default:
                    score+=4;
                    break;
            }
        }
        return score;
    }

    /**
     * Seed IDs 1 to 5 all return the current time in milliseconds cut to its low 32 bits. For
     * example, 4294967396 ms gives 100. Any other ID returns 0.
     */
    public static int timeSeed(int seedID)
    {
        if (seedID==1)
            return (int)System.currentTimeMillis();
        else if (seedID==2)
            return (int)System.currentTimeMillis();
        else if (seedID==3)
            return (int)System.currentTimeMillis();
        else if (seedID==4)
            return (int)System.currentTimeMillis();
        else if (seedID==5)
            return (int)System.currentTimeMillis();

        return 0;
    }
}
