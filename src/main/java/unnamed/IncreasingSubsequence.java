package unnamed;

/**
 * Replaces each value with a byte index into a table of at most 256 distinct values. Example:
 * pixels {5,3,5,9} gives palette {5,3,9} and indices {0,1,0,2}, with counter {3,5,9}
 * and ranksInTree {1,0,2}.
 */
public class IncreasingSubsequence
{
  // Maps each of the width*height values to an index into a table of at most 256 distinct values.
  // palette receives the distinct values in order of first appearance, indices the index for each value.
  // Returns false when there are more than 256 distinct values.
  public static boolean buildPalette(int pixels[],int width,int height,byte[] indices,int[] palette)
    {
      int[] counter=new int[256]; // distinct values, kept sorted
      byte[] ranksInTree=new byte[256]; // table index of each sorted value
      // Only the first width*height entries of pixels are read. indices needs that many slots;
      // palette needs up to 256.
      int iSize=width*height;
      int stackLocation=0;
      // An empty image writes nothing and returns true.
      if (iSize>0)
        {
          counter[stackLocation]=pixels[0];
          palette[stackLocation]=pixels[0];
          ranksInTree[stackLocation]=0;
          indices[0]=0;
          stackLocation++;
        }
      for (int i=1;i<iSize;i++)
        {
          int digit=pixels[i];
          int leftBoundary=0;
          int rightBoundary=stackLocation-1;
          // Binary search over sorted slots 0..stackLocation-1. Indices stay below 256, so the sum
          // cannot overflow.
          int searchAt=(leftBoundary+rightBoundary)/2;
          while (true) //find where to put digit
            {
              int p=counter[searchAt];
              if (digit<p)
                {
                  rightBoundary=searchAt-1;
                  // leftBoundary is the insertion point that keeps counter sorted. A 257th
                  // distinct value returns false with indices and palette partly written.
                  if (leftBoundary>rightBoundary)
                    {
                      //new digit
                      if (stackLocation>=256) return false; //table full
                      if (leftBoundary<stackLocation)
                        if(digit>counter[leftBoundary]) leftBoundary++;
                      //put digit there
                      System.arraycopy(counter,leftBoundary,counter,leftBoundary+1,stackLocation-leftBoundary);
                      counter[leftBoundary]=digit;
                      // ranksInTree shifts with counter, so slot k still holds the table index of
                      // counter[k].
                      System.arraycopy(ranksInTree,leftBoundary,ranksInTree,leftBoundary+1,stackLocation-leftBoundary);
                      // Indices 128..255 are stored as negative bytes, so readers must mask with
                      // 0xFF.
                      ranksInTree[leftBoundary]=(byte) stackLocation;
                      palette[stackLocation]=digit;
                      //store rank
                      indices[i]=(byte) stackLocation;
                      stackLocation++;
                      break;
                    }
                  searchAt=(leftBoundary+rightBoundary)/2;
                  continue;
                }
              else if (digit<=p) //digit already in table
                {
                  //store rank
                  indices[i]=ranksInTree[searchAt];
                  break;
                }
              // digit is greater than p, so search the upper half.
              leftBoundary=searchAt+1;
              if (leftBoundary>rightBoundary)
              { 
                //new digit
                if (stackLocation>=256) return false; //table full
                if (leftBoundary<stackLocation)
                  if(digit>counter[leftBoundary]) leftBoundary++;
                //put digit there
                System.arraycopy(counter,leftBoundary,counter,leftBoundary+1,stackLocation-leftBoundary);
                counter[leftBoundary]=digit;
                System.arraycopy(ranksInTree,leftBoundary,ranksInTree,leftBoundary+1,stackLocation-leftBoundary);
                ranksInTree[leftBoundary]=(byte) stackLocation;
                palette[stackLocation]=digit;
                //store rank
                indices[i]=(byte) stackLocation;
                stackLocation++;
                break;
              }              
              searchAt=(leftBoundary+rightBoundary)/2;
            }
        }
      return true;		
    }

}
