/*
 * Generates non-negative 31-bit pseudo-random ints with the Mersenne Twister. setSeed fills 624
 * words of state. nextInt regenerates all of them once every 624 calls and then tempers one word
 * per call.
 */
package unnamed;

public class MersenneTwister
{
  public int[] state;
  public int index;
  public int seed;
  
  
  
  public MersenneTwister(int s)
  {  
    state = new int[624];
    index = 625;
    setSeed(s);
  }
  
  public MersenneTwister()
  {
    state = new int[624];
    index = 625;
    setSeed(4357);
  }

  public void setSeed(int s)
  {
    // A zero seed would make every state word zero, so 4357 is used instead.
    if(s == 0) {
      s = 4357;
    }
    seed = s;
    state[0] = s & 0xFFFFFFFF;
    index = 1;
    while(index < 624)
    {
      state[index] = (69069 * state[index - 1]) & 0xFFFFFFFF;
      index++;
    }
  }
  
  
  
  public int nextInt()
  {
    final int MATRIX_A = 0x9908b0df;
    final int UPPER_MASK = 0x80000000;
    final int LOWER_MASK = 0x7fffffff;

    int mag01[] = { 0x0, MATRIX_A };
    int y;

    if( index >= 624)
    {
      int kk = 0;

      do
      {
        y = (state[kk] & UPPER_MASK) | (state[kk+1] & LOWER_MASK);
        state[kk] = state[kk+397] ^ ((y >> 1) & LOWER_MASK) ^ mag01[y & 0x1];
      } while(++kk < 227);
    
      // From here kk+397 would pass the end of the array, so the index wraps to kk-227.
      while(kk < 623)
      {
        y = (state[kk] & UPPER_MASK) | (state[kk+1] & LOWER_MASK);
        state[kk] = state[kk-227] ^ ((y >> 1) & LOWER_MASK) ^ mag01[y & 0x1];
        kk++;
      }
      
      y = (state[623] & UPPER_MASK) | (state[0] & LOWER_MASK);
      state[623] = state[396] ^ ((y >> 1) & LOWER_MASK) ^ mag01[y & 0x1];
      index = 0;
    }
    
    y = state[index++];
    y ^= ((y >> 11) & 0x1fffff);
    y ^= ((y << 7) & 0x9d2c5680);
    y ^= ((y << 15) & 0xefc60000);
    y ^= ((y >> 18) & 0x00003fff);
    
    // Clearing the top bit keeps results non-negative, so callers can apply % n directly.
    return y & 0x7fffffff;
  }
}
