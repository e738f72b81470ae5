/*
 * Plays, loops or stops audio clips on one background thread that the constructor starts. enqueue
 * appends a clip and its action as two consecutive queue entries and wakes the thread, which takes
 * them off in pairs under the same lock. The clip calls run outside the lock, so callers of
 * enqueue are not held up by playback.
 */
package unnamed;

import java.applet.AudioClip;
import java.util.Vector;

public class SoundPlayer implements Runnable
{
    public boolean stopped;
    public Vector queue = new Vector();

    // action: 0 plays, 1 loops, 2 stops the clip
    public synchronized void enqueue(AudioClip clip, int action)
    {
        // The action is boxed in a one-element array so it can share the Vector with the clips;
        // run relies on each clip being directly followed by its action.
        int[] holder = new int[] {action };
        queue.addElement(clip);
        queue.addElement(holder);
        notify();
    }

    public SoundPlayer()
    {
        new Thread(this).start();
    }

    public void run()
    {
        while (!stopped)
        {
            synchronized (this)
            {
                try
                {
                    // After each wake-up the queue is drained until empty. stopped is checked only
                    // after draining. Clips queued before this point are drained without waiting.
                    if (queue.size() == 0)
                        wait();
                }
                catch (InterruptedException ignored) { }
            }
            do
            {
                AudioClip clip;
                int action;
                synchronized (this)
                {
                    if (queue.size() == 0)
                        break;
                    clip = (AudioClip)queue.firstElement();
                    queue.removeElementAt(0);
                    action = ((int[])queue.firstElement())[0];
                    queue.removeElementAt(0);
                }
                if (action == 0)
                {
                    clip.play();
                    continue;
                }
                if (action == 1)
                {
                    clip.loop();
                    continue;
                }
                // Any action other than 0, 1 and 2 is taken off the queue with no effect.
                if (action == 2)
                {
                    clip.stop();
                }
            }
            while (true);
        }
        System.out.println("Sound thread exiting");
    }
}
