package unnamed;

import java.util.Hashtable;

/**
 * Reads the tokens of one line of a level config, one per readNext: an opening tag (index 1,
 * label = its name, properties = its attributes), a closing tag (index 2, label = its name) or
 * the text up to the next tag (index 0, label = the trimmed text, "" at the end of the line).
 */
public class ConfigParser
{
    public String line;
    public int pos;

    public ConfigParser(Object unused)
    {
    }

    public void setLine(String s)
    {
        line = s;
        pos = 0;
    }

    public void readNext(ResourceInfo info)
    {
        while (pos < line.length() && line.charAt(pos) <= ' ')
            pos++;
        if (pos < line.length() && line.charAt(pos) == '<')
        {
            int end = line.indexOf('>', pos);
            if (end < 0)
                end = line.length();
            String tag = line.substring(pos + 1, end).trim();
            pos = Math.min(end + 1, line.length());
            if (tag.startsWith("/"))
            {
                info.index = 2;
                info.label = tag.substring(1).trim();
                return;
            }
            if (tag.endsWith("/"))
                tag = tag.substring(0, tag.length() - 1);
            int i = 0;
            while (i < tag.length() && tag.charAt(i) > ' ')
                i++;
            info.index = 1;
            info.label = tag.substring(0, i);
            info.properties = new Hashtable();
            // attributes: name="value" or name='value'
            for (int eq = tag.indexOf('=', i); eq >= 0; eq = tag.indexOf('=', i))
            {
                int q = eq + 1;
                while (tag.charAt(q) <= ' ')
                    q++;
                int e = tag.indexOf(tag.charAt(q), q + 1);
                info.properties.put(tag.substring(i, eq).trim(), tag.substring(q + 1, e));
                i = e + 1;
            }
        }
        else
        {
            int end = line.indexOf('<', pos);
            if (end < 0)
                end = line.length();
            info.index = 0;
            info.label = line.substring(pos, end).trim();
            pos = end;
        }
    }
}
