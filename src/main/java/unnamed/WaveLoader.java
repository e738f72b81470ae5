/*
 * Tries to load the ten zipped wave lists data/waves1.zip to data/waves10.zip under the resource
 * base path, one after another on whatever thread runs it. From each archive's first entry it
 * builds a Hashtable from wave number to a Vector of waves, each wave a Vector of its text lines.
 * A file that fails to open or parse is skipped and the later ones are still tried, so waveTables
 * and loadedPaths stay in step with each other but not with the file number.
 */
package unnamed;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import sexy.gui.SexyApplet;

public class WaveLoader implements Runnable
{
    public Vector waveTables = new Vector();
    public Vector loadedPaths = new Vector();
    public SexyApplet applet;
    public boolean done;

    public WaveLoader(SexyApplet applet)
    {
        this.applet = applet;
    }

    public void run()
    {
        int fileIndex = 1;
        while (!done)
        {
            Hashtable waves = new Hashtable();
            ZipInputStream zip = null;
            try
            {
                String path = new StringBuffer().append(applet.resourceLoader.basePath).append("data/waves").append(fileIndex).append(".zip").toString();
                applet.logDebug(new StringBuffer().append("Loading Wavefile = ").append(path).append("-async").toString());
                char[] buffer = new char[256];
                int length = 0;
                boolean inWave = false;
                // Both start at 3, so if the first wave has another number, an empty group is
                // stored under key 3 when that wave ends.
                int waveNumber = 3;
                int currentNumber = 3;
                Vector wave = null;
                Vector group = new Vector();
                InputStream input = new URL(applet.getCodeBase(), path).openConnection().getInputStream();
                zip = new ZipInputStream(input);
                // Only the first entry is read, and only as many bytes as its recorded size; an
                // unknown size of -1 skips the loop and still stores an empty group under 3.
                int size = (int)zip.getNextEntry().getSize();
                // lines between "#WAVE-<n>" and "#END" form one wave; waves are grouped by their number
                for (int i = 0; i < size; i++)
                {
                    char c = (char)zip.read();
                    // Characters outside this set, spaces among them, never reach the buffer, so
                    // stored lines lack them; a 257th kept character on one line throws, and the
                    // catch drops the whole file. A last line without a line break is never
                    // stored.
                    if (c >= 48 && c <= 90 || c == '\'' || c == '#' || c == '-')
                        buffer[length++] = c;
                    else if ((c == '\r' || c == '\n') && length > 0)
                    {
                        String line = new String(buffer, 0, length);
                        length = 0;
                        if (line.indexOf("#WAVE") >= 0)
                        {
                            inWave = true;
                            waveNumber = Integer.valueOf(line.substring(line.indexOf("#WAVE-") + 6, line.length()));
                            wave = new Vector();
                        }
                        else
                        {
                            if (line.indexOf("#END") >= 0)
                            {
                                inWave = false;
                                // A group is stored only when the number changes: with waves 3, 3,
                                // 5 the first two go under 3 when wave 5 ends, and wave 5 is
                                // stored after the loop; a number that comes back later replaces
                                // its earlier group.
                                if (waveNumber == currentNumber)
                                {
                                    group.addElement(wave);
                                }
                                else
                                {
                                    waves.put(new Integer(currentNumber), group);
                                    group = new Vector();
                                    group.addElement(wave);
                                    currentNumber = waveNumber;
                                }
                            }
                            if (inWave)
                                wave.addElement(line);
                        }
                    }
                }

                waves.put(new Integer(currentNumber), group);
                waveTables.addElement(waves);
                loadedPaths.addElement(path);
                zip.close();
            }
            catch (Exception exception) { }
            finally
            {
                try { if (zip != null) zip.close(); } catch (Exception exception) { }
            }
            if (++fileIndex > 10)
                done = true;
        }

    }
}
