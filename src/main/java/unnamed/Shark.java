/*
 * Plain mutable record for one enemy, holding its position, animation frame, state code, countdown
 * timer and typing progress; Instructions reads and writes these fields directly.
 */
package unnamed;

public class Shark
{
	public int kind;

	public int viewY;

	public double x,y,speed,descentStep=65536.0;
	public int frame;

	public String word, label, hint;
	public int state;
	public int timer;

	public double bubbleChance;

	public boolean entered;
	public int type;
	
	public int typed,flashCount,hiddenLetterIndex;
	public boolean revealed;
	public int lives;
	public boolean stunned;
	public int letterDelay;
	public long lastTime;
}
