/*
 * Decodes a GIF-style LZW code stream, where the clear and end codes follow the literals, into
 * buffers the caller supplies. Codes are read through BitReader in LSB-first block mode, and their
 * strings are built in LzwTable. decode can be called again and again: a string that does not fit
 * the buffer is cut, and its offset is kept so that the next call emits the rest before reading
 * new codes. Code width starts one bit above minCodeSize and grows to at most 12 bits as the table
 * fills.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LzwDecoder
{
  public BitReader reader;
  public int minCodeSize;
  public int codeSize;
  public int maxCode;
  public boolean earlyChange;
  public LzwTable table;
  public int outputCount;
  public int prevCode;
  public byte prevByte;
  public int cutCode;
  public int pendingOffset;
  public int pendingCode;
  public boolean hasPending;
  
  
  private int clearCode;
  private int endCode;
  
  
  public LzwDecoder(InputStream is, int code_size, boolean early_change)
  {
    super();
    minCodeSize = code_size;
    earlyChange = early_change;
    clearCode = 1 << minCodeSize;
    endCode = (1 << minCodeSize) + 1;
    table = new LzwTable(minCodeSize);
    setInput(is);
    clearTable();
  }
  
  public void setInput(InputStream is)
  {
    reader = new BitReader(is, true);
    clearTable();
    reset();
  }
  
  public void clearTable() {
    table.resetNextCode();
    reset();
  }

  public void reset() {
    outputCount = 0;
    codeSize = minCodeSize;
    growCodeSize();
  }
  
  public void growCodeSize()
  {
    if(codeSize != 12)
    {
      codeSize++;
      // maxCode is the table index at which the width grows; e.g. at 9 bits it is 511, or 510 with
      // earlyChange, which switches one code sooner.
      maxCode = (1 << codeSize) - 1;
      if(earlyChange)
        maxCode--;
	reader.setCodeSize(codeSize);
    }
  }
  
  public int readCode() throws IOException
  {
    return reader.readBits();
  }
  
  // copies the string of a code; a negative result means the buffer filled up
  // and the rest is kept for the next call
  public int emitString(byte[] buf, int i, int code, int start)
  {
    int len = table.copyString(buf, i, code, start);
    if(len < 0)
    {
      cutCode = code;
      pendingCode = prevCode;
      hasPending = true;
      // copyString returned minus the number of bytes of this string emitted so far, counted from
      // its start; e.g. a 10-byte string with 4 bytes of room gives -4, and the next call copies
      // from offset 4.
      pendingOffset = -len; 
    }
    else
      hasPending = false;
    return len;
  }

  
  public int decodeInto(byte[] bytes, int pos, int code)
  {
    return emitString(bytes, pos, code, 0);
  }
  
  public int resumePending(byte[] bytes)
  {
    int len = 0;
    if(hasPending)
      len = emitString(bytes, 0, cutCode, pendingOffset);
    return len;
  }
  
  public int decode(byte[] bytes) throws IOException
  {
    int len = 0;
    len += resumePending(bytes);
    // Still pending means that even the whole buffer could not hold the rest of the string, so the
    // buffer is returned full.
    if(hasPending) return bytes.length;
    
    while(len < bytes.length)
    {
      int code = readCode();
      if(code == endCode)
        break;
      else if(code == clearCode)
      {
        clearTable();
        code = readCode();
        if(code == endCode)
          break;
	bytes[len++] = (byte)code;
        prevCode = code;
        prevByte = (byte)code;
      }
      else if(table.isKnownCode(code))
      {
        int pos = decodeInto(bytes, len, code);
	// The loop always leaves at least one free byte, so bytes[len] is the first byte of the string
	// just copied; the new entry is the previous string plus that byte.
	int code_index = table.addEntry(prevCode, bytes[len]);
        if(code_index == maxCode)
	{
	  growCodeSize();
	}
	prevCode = code;
        prevByte = bytes[len];
	
	if(pos < 0)
	  return bytes.length;
	len += pos;
      }
      else
      {
        // A code one past the table is the previous string plus that string's own first byte,
        // which is prevByte, so the entry is added first and then decoded.
        int i = table.addEntry(prevCode, prevByte);
        int pos = decodeInto(bytes, len, i);
	prevCode = code;
        prevByte = bytes[len];
        if(i == maxCode) {
	  growCodeSize();
	}
	
	if(pos < 0)
	  return bytes.length;
	len += pos;
      }
    }
    return len;
  }
}
