package unnamed;

/**
 * Also used for piranhas, which the instructions screen marks with kind 2.
 */
public class Shark
{
	public int kind;

	public int variant;

	public double x,y,speed,scale=65536.0;
	public int frame;

	public String word, label, hint;
	public int state;
	public int timer;

	public double drift;

	public boolean finished;
	public int score;
	
	public int typed,pad,maxLength;
	public boolean hit;
	public int bonus;
	public boolean stunned;
	public int lives;
	public long lastTime;
}
