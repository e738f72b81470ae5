/*
 * Tests the data loaders against files built during the test in a temporary folder. A level config
 * is zipped in memory and read by LevelManager.loadConfig. GIFs are written by ImageIO or
 * assembled byte by byte, then decoded by AppSettings.loadImage. Edge cases of PixelImage and
 * OffscreenProducer follow. Each loader gets its SexyApplet from host, whose code base is the temp
 * folder and whose logError fills the errors list, so a test can check both what was loaded and
 * what was logged.
 */
package dordenex;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sexy.gui.SexyApplet;
import unnamed.AppSettings;
import unnamed.LevelManager;
import unnamed.OffscreenProducer;
import unnamed.PixelImage;

import static org.junit.jupiter.api.Assertions.*;

/** A level configuration read by LevelManager.loadConfig, a GIF decoded by AppSettings.loadImage. */
public class ConfigAndGifLoaderTest
{
    /**
     * JUnit makes a fresh folder for each test, and host resolves file names against it.
     */
    @TempDir
    Path dir;

    /**
     * Filled by host's logError; the tests assert how many errors were logged and what they
     * mention.
     */
    final Vector<String> errors = new Vector<>();

    /** An applet whose code base is the temp folder and whose error log is kept. */
    SexyApplet host()
    {
        return new SexyApplet()
        {
            public URL getCodeBase()
            {
                try
                {
                    return dir.toUri().toURL();
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }

            public void logError(String place, String message)
            {
                errors.add(place + ": " + message);
            }
        };
    }

    @Test
    public void levelConfigYieldsLevelsWavesEnemiesAndStopsAtABadValue() throws Exception
    {
        // The first level puts KnockBack and LetterDelay in Default, speed, difficulty and delay
        // in Level, and its own values under Enemy, so the asserts below show which layer each
        // field comes from.
        StringBuilder cfg = new StringBuilder("<Config>\n<Default>\n<KnockBack>7</KnockBack>\n"
            + "<LetterDelay>40</LetterDelay>\n</Default>\n<Level>\n<MinSpeed>0.5</MinSpeed>\n<MaxDiff>6</MaxDiff>\n"
            + "<TimeDelay>90</TimeDelay>\n<Wave Type=\"Sharks\">\n<MinCol>2</MinCol>\n<Enemy Type=\"Toxic\">\n"
            + "<LetterDelay>15</LetterDelay>\n<MinNumber>2</MinNumber>\n<Theme>3</Theme>\n</Enemy>\n</Wave>\n"
            + "<Wave Type=\"Blueprints\">\n<Enemy Type=\"Red\">\n</Enemy>\n</Wave>\n</Level>\n");
        // Eleven more plain levels, for twelve valid levels in all.
        for (int i = 1; i < 12; i++)
            cfg.append("<Level>\n<Wave Type=\"Sharks\">\n<Enemy Type=\"Blue\">\n</Enemy>\n</Wave>\n</Level>\n");
        // a bad value ends the reading: the 13th level and everything after it are dropped
        cfg.append("<Level>\n<MinSpeed>fast</MinSpeed>\n</Level>\n<Level>\n</Level>\n</Config>\n");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream finishes the entry, so the bytes can be read back as a
        // complete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            zip.putNextEntry(new ZipEntry("test-cfg.xml"));
            zip.write(cfg.toString().getBytes("ISO-8859-1"));
        }
        // getNextEntry leaves the stream at the start of test-cfg.xml's data. The text length is
        // passed as the size; ISO-8859-1 writes one byte per char, so it equals the byte count.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.getNextEntry();
        LevelManager config = new LevelManager(host());
        config.loadConfig(in, cfg.length());

        assertEquals(12, config.levels.size());
        // Twelve levels with the pool starting at index 11 leaves only the last one, index 11, in
        // activeLevels.
        assertEquals(1, config.activeLevels.size(), "the pool holds the levels from index 11 on");
        assertTrue(errors.size() == 1 && errors.get(0).contains("NumberFormatException"), "" + errors);

        LevelManager.Level level = (LevelManager.Level)config.levels.get(0);
        assertEquals(7, level.settings.knockBack);
        assertEquals(0.5, level.settings.minSpeed);
        assertEquals(2, level.waves.size());
        LevelManager.Wave sharks = (LevelManager.Wave)level.waves.get(0);
        LevelManager.Wave blueprints = (LevelManager.Wave)level.waves.get(1);
        assertEquals(LevelManager.Wave.WAVETYPE_SHARKS, sharks.type);
        assertEquals(LevelManager.Wave.WAVETYPE_BLUEPRINTS, blueprints.type);
        assertEquals(2, sharks.minCol);
        assertEquals(90, sharks.timeDelay);
        // Sharks sets no LetterDelay of its own, so it takes 40 from Default; its TimeDelay of 90
        // comes from the level.
        assertEquals(40, sharks.letterDelay);

        LevelManager.Enemy toxic = (LevelManager.Enemy)sharks.enemies.get(0);
        assertEquals(LevelManager.Enemy.REDDIVER_TOXIC, toxic.type);
        assertEquals(15, toxic.letterDelay);
        assertEquals(2, toxic.minNumber);
        assertEquals(3, toxic.theme);
        // With only Theme given, themeMax takes the same value, 3.
        assertEquals(3, toxic.themeMax);
        // minSpeed and maxDiff reach the enemy from its level, and knockBack comes from the
        // Default block.
        assertEquals(0.5, toxic.minSpeed);
        assertEquals(6, toxic.maxDiff);
        assertEquals(7, toxic.knockBack);
        LevelManager.Enemy red = (LevelManager.Enemy)blueprints.enemies.get(0);
        assertEquals(LevelManager.Enemy.REDDIVER_RED, red.type);
        assertEquals(40, red.letterDelay);
        // With no Theme in its block, the enemy keeps -1, while letterDelay still falls back to
        // Default's 40.
        assertEquals(-1, red.theme);
    }

    @Test
    public void gifDecodesLikeImageIoWithItsTransparentColourAndAMissingFileIsReported() throws Exception
    {
        // With an empty basePath, a bare file name is looked up directly in the temp folder.
        AppSettings loader = new AppSettings(host());
        loader.basePath = "";
        // A fixed seed gives the same palette and pixels on every run.
        Random random = new Random(7);
        for (int colours : new int[] { 256, 4 })
        {
            byte[] rgb = new byte[colours];
            random.nextBytes(rgb);
            // A grey palette, with the same bytes for red, green and blue, whose entry 1 is the
            // transparent index.
            IndexColorModel model = new IndexColorModel(8, colours, rgb, rgb, rgb, 1);
            BufferedImage image = new BufferedImage(97, 61, BufferedImage.TYPE_BYTE_INDEXED, model);
            for (int y = 0; y < 61; y++)
                for (int x = 0; x < 97; x++)
                    image.getRaster().setSample(x, y, 0, random.nextInt(colours));
            // many colours: the code table fills and clears; few colours: a short code size, interlaced
            File file = dir.resolve(colours + ".gif").toFile();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            // The 4-colour image is written in progressive mode, which the GIF writer stores
            // interlaced; the 256-colour image is not.
            param.setProgressiveMode(colours == 4 ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
            try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
            {
                writer.setOutput(out);
                writer.write(null, new IIOImage(image, null, null), param);
            }
            // ImageIO's own decoding is the reference, pixel for pixel, alpha included.
            BufferedImage expected = ImageIO.read(file);

            PixelImage img = loader.loadImage(colours + ".gif");
            assertFalse(img.loadFailed);
            assertEquals(97, img.width);
            assertEquals(61, img.height);
            int[] pixels = img.getPixels();
            int transparent = 0;
            for (int y = 0; y < 61; y++)
                for (int x = 0; x < 97; x++)
                {
                    assertEquals(expected.getRGB(x, y), pixels[y * 97 + x], colours + " colours at " + x + "," + y);
                    // >>> 24 leaves the alpha byte, which is 0 only for pixels of the transparent
                    // index.
                    transparent += pixels[y * 97 + x] >>> 24 == 0 ? 1 : 0;
                }
            assertTrue(transparent > 0, "the transparent colour has alpha 0");
        }
        assertTrue(errors.isEmpty(), "" + errors);

        // A missing file still returns an image, marked loadFailed, and logs exactly one error
        // that names the file.
        assertTrue(loader.loadImage("missing.gif").loadFailed);
        assertTrue(errors.size() == 1 && errors.get(0).contains("missing.gif"), "" + errors);
    }

    @Test
    public void gifWhoseCodeTableFillsWithoutAClearCodeDecodes() throws Exception
    {
        // 4300 pixels of colour 1 at code size 2: a clear code, then code 1 over and over; each
        // code after the first adds one to the table, which is full at 4096 and is never cleared
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        // The codes are packed LSB-first into acc. The first 3 bits hold the clear code 4 (2 to
        // the power of the code size 2), and the next 3 hold the first code 1, so bits starts at
        // 6. Table entries begin at 6, after clear 4 and end 5.
        long acc = 4 | 1 << 3;
        int bits = 6, width = 3;
        for (int next = 6; next < 6 + 4299; next++)
        {
            acc |= 1L << bits;
            bits += width;
            // The code width grows when the next entry reaches 2^width - 1, so 3 bits become 4 at
            // entry 7 and so on up to 12. The width never goes past 12, because the table is never
            // cleared.
            if (next == (1 << width) - 1 && width < 12)
                width++;
            // Whole bytes are flushed as they fill up, and the leftover bits stay in acc.
            for (; bits >= 8; bits -= 8, acc >>>= 8)
                lzw.write((int)acc);
        }
        // The end code 5 follows the last pixel. The remaining bits are then flushed, with the
        // final byte padded with zeros. In all, 1 + 4299 codes give 4300 = 43 x 100 pixels.
        acc |= 5L << bits;
        for (bits += width; bits > 0; bits -= 8, acc >>>= 8)
            lzw.write((int)acc);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.write("GIF89a".getBytes("ISO-8859-1"));
        // Logical screen 43 x 100; flag 0x80 with size field 0 means a two-entry global colour
        // table, black then white.
        gif.write(new byte[] { 43, 0, 100, 0, (byte)0x80, 0, 0, 0, 0, 0, -1, -1, -1 });
        // Image descriptor at 0,0, 43 x 100, with no local table and not interlaced, followed by
        // the minimum code size 2.
        gif.write(new byte[] { 0x2c, 0, 0, 0, 0, 43, 0, 100, 0, 0, 2 });
        byte[] data = lzw.toByteArray();
        // The image data goes into sub-blocks of at most 255 bytes, each led by its length.
        for (int i = 0; i < data.length; i += 255)
        {
            gif.write(Math.min(255, data.length - i));
            gif.write(data, i, Math.min(255, data.length - i));
        }
        // A zero-length block ends the image data, and 0x3b is the trailer.
        gif.write(new byte[] { 0, 0x3b });
        Files.write(dir.resolve("full.gif"), gif.toByteArray());

        AppSettings loader = new AppSettings(host());
        loader.basePath = "";
        PixelImage img = loader.loadImage("full.gif");
        assertFalse(img.loadFailed, "" + errors);
        for (int pixel : img.getPixels())
            assertEquals(0xffffffff, pixel);
    }

    @Test
    public void resetAfterDecodingToAPaletteKeepsThePixels()
    {
        // Two distinct colours, one of them half transparent. After decodeImage, reset must give
        // back the same ARGB values, alpha 0x80 included.
        int[] pixels = { 0xff102030, 0x80405060, 0xff102030 };
        PixelImage img = new PixelImage(pixels, 3, 1);
        assertTrue(img.decodeImage());
        img.reset();
        assertArrayEquals(pixels, img.getPixels());
    }

    @Test
    public void sizeOfAnImageStillLoadingWaitsForTheLoaderWithoutSpinning() throws Exception
    {
        AppSettings loader = new AppSettings(host());
        // An image with no pixels yet, owned by the loader, so asking for its width has to wait
        // for the loader.
        PixelImage img = new PixelImage();
        img.owner = loader;
        Thread reader = new Thread(img::getWidth);
        reader.start();
        // Lets the reader reach its wait before its CPU time is first measured.
        Thread.sleep(100);
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long cpu = threads.getThreadCpuTime(reader.getId());
        Thread.sleep(500);
        cpu = threads.getThreadCpuTime(reader.getId()) - cpu;
        // Less than 100 ms of CPU over 500 ms of wall time shows the reader was blocked rather
        // than polling.
        assertTrue(cpu < 100_000_000L, "the reader used " + cpu / 1_000_000 + " ms of CPU while it waited");
        // with no images to load, the loader is ready at once and wakes the reader
        loader.run();
        // The join gives up after 5 s; isAlive then shows whether the reader was woken.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void consumerAddedBeforeProductionGetsTheHeaderFirst()
    {
        StringBuilder calls = new StringBuilder();
        // A proxy consumer that records the name of every call, in order.
        ImageConsumer consumer = (ImageConsumer)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { ImageConsumer.class }, (proxy, method, args) -> {
                calls.append(method.getName()).append(' ');
                return null;
            });
        OffscreenProducer producer = new OffscreenProducer(2, 2, ColorModel.getRGBdefault(), new int[4]);
        // The consumer is added before production starts, and it must still get the full header
        // before any pixels.
        producer.addConsumer(consumer);
        producer.startProduction(consumer);
        assertTrue(calls.toString().startsWith("setDimensions setProperties setColorModel setHints setPixels"), calls.toString());
    }
}
