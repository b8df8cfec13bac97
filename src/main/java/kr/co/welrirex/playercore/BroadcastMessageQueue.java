package kr.co.welrirex.playercore;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Messages that the content broadcasts to the hosting app: the engine adds them, MTopLayout drains
 * them to its message listener with each frame.
 */
public class BroadcastMessageQueue
{
    /**
     * The queue is static, so all players share one. init empties it, and poll answers null when
     * it is empty.
     */
    private static ConcurrentLinkedQueue<String> sQueue = new ConcurrentLinkedQueue<String>();

    public static void init()
    {
        sQueue.clear();
    }

    public static void add(String message)
    {
        sQueue.add(message);
    }

    public static int size()
    {
        // This walks the whole queue, so its cost grows with the number of messages waiting.
        return sQueue.size();
    }

    public static String poll()
    {
        return sQueue.poll();
    }
}
