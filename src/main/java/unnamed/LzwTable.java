/*
 * Holds the LZW dictionary as one byte array per code: the lowest codes hold single bytes, and
 * each added code copies an earlier code's string and appends one byte. resetNextCode drops the
 * added entries by moving nextCode back, and later adds overwrite their slots.
 */
package unnamed;

public final class LzwTable {
    public byte[][] strings;
    public int nextCode;
    public int codeSize;
    public int maxEntries;
 
    
    
    public LzwTable(int code_size)
    {
	this(code_size, 4096);
    }
    
    public LzwTable(int code_size, int max_size)
    {
	super();
	nextCode = 0;
	maxEntries = max_size;
        codeSize = code_size;
        initTable();
    }

    public void initTable() {
        strings = new byte[maxEntries][];
        // One single-byte entry per literal, plus two slots taken by the clear and end codes; e.g.
        // 258 entries for codeSize 8.
        int len = (1 << codeSize) + 2;
        for(int i = 0; i < len; i++)
        {
          addEntry(-1, (byte)i);
        }
    }
    
    public int copyString(byte[] bytes, int pos, int code, int start)
    {
      int byte_len = strings[code].length - start;
      int buf_len = bytes.length - pos;
      
      int len = buf_len;
      if(buf_len > byte_len)
        len = byte_len;
      System.arraycopy(strings[code], start, bytes, pos, len);
      // if we couldn't copy everything, return the negative of how much we used
      if(byte_len > len)
        return -(len + start);
      return len;
    }
    
    public final boolean isKnownCode(int code)
    {
      if(code >= nextCode)
        return(false);
      return(true);
    }

    public int addEntry(int prevCode, byte value)
    {
        byte[] arr;
        // A full table takes no more entries until the next clear code.
        if(nextCode == maxEntries)
          return nextCode;
        if(prevCode == -1)
	  strings[nextCode] = new byte[] { value };
	else
	{
	  int newLength = strings[prevCode].length + 1;
	  arr = new byte[newLength];
	  System.arraycopy(strings[prevCode], 0, arr, 0, newLength-1);
	  arr[newLength-1] = value;
	  strings[nextCode] = arr;
	}
        return nextCode++;
    }

    public void resetNextCode() {
	nextCode = (1 << codeSize) + 2;
    }
}
