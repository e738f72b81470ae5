/*
 * Reads fixed-width codes from a byte stream, with setCodeSize fixing the width before readBits is
 * used. In LSB-first mode the input comes in blocks, each led by a length byte, and each new byte
 * is stacked above the pending bits so codes come off the low end. In MSB-first mode bytes are
 * shifted in from the right and codes are taken from the top of the pending bits.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class BitReader
{
  public InputStream in;
  public boolean lsbFirst;
  public int bitBuffer;
  public int bitWidth;
  public int mask;
  public int bitCount;
  public int blockRemaining;

  public BitReader(InputStream is, boolean fill_word_from_right)
  {
      super();
      in = is;
      lsbFirst = fill_word_from_right;
      bitBuffer = 0;
      bitCount = 0;
      blockRemaining = 0;
  }
  
  public void setCodeSize(int code_size)
  {
      bitWidth = code_size;
      mask = (1 << bitWidth) - 1;
  }

  public int readBits() throws IOException
  {
      while(bitCount < bitWidth)
      {
	  // data comes in blocks, each led by a length byte
          if(lsbFirst)
	  {
            if(blockRemaining == 0)
            {
	      blockRemaining = in.read();
	      if(blockRemaining == -1) throw new EOFException();
	      blockRemaining &= 0xff;
            }
            blockRemaining--;
	  }
          int b = in.read();
          if(b == -1)throw new EOFException();
          if(lsbFirst)
	  {
            // Keeps only the bitCount pending bits and puts the new byte above them; e.g. with 3
            // bits pending and width 9, the byte fills bits 3 to 10, a 9-bit code is taken, and 2
            // bits stay.
            bitBuffer = (bitBuffer & ((1 << bitCount) - 1)) |
                    ((b & 0xff) << bitCount);
	  }
	  // msb first
	  else
	  {
	    bitBuffer = ((bitBuffer << 8) & 0xffffff00) | (b & 0xff);
	  }
          bitCount += 8;
      }
      int b = 0;
      if(lsbFirst)
      {
	b = bitBuffer & mask;
        bitBuffer >>>= bitWidth;
      }
      else
      {
	b = (bitBuffer >>> (bitCount-bitWidth)) & mask;
      }
      bitCount -= bitWidth;
      return(b);
}
}
