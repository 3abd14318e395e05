import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base for a full-screen canvas driven by its own thread: each frame calls update, then waits
 * until paint has run render, then sleeps out the rest of the frame time.
 */
public abstract class GameCanvas extends Canvas
				  implements Runnable {

    volatile Thread thread = null;
    private volatile boolean frameDone = false;
	private int frameDelayMs = 40;
	private int width;
	private int height;

    public GameCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    public GameCanvas(int width, int height) {
        setFullScreenMode(true);
        this.width = width;
        this.height = height;
    }

    public final void showNotify() {
        startLoop();
    }

    /**
     * Clearing thread makes the running loop see it is no longer the current thread and exit after
     * its frame, so onStop can be called here and again when the loop exits, unless a new loop has
     * started by then.
     */
    public final void hideNotify() {
        this.onStop();
        thread = null;
    }

    public final void startLoop() {
        // Only one loop thread at a time, so repeated showNotify calls do not start a second loop.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void run() {
        try {
            int tick = 0;

            this.onStart();

            Thread runThread = Thread.currentThread();

            // Runs until hideNotify clears thread or startLoop replaces it, which lets a stale
            // loop end on its own.
            while (thread == runThread) {
				long startTime = System.currentTimeMillis();

                this.update(tick++);

                // wait until the frame has been painted
                this.frameDone = false;
                // repaint only queues a paint, so the loop polls frameDone every 5 ms. If paint
                // never runs, for example while hidden, this wait does not end until interrupted.
                repaint();
                while(!this.frameDone) Thread.sleep(5);

				// sleep out the rest of the frame time
				long endTime = System.currentTimeMillis();
				// With the 40 ms default, a frame that took 15 ms sleeps 25 ms more, giving about
				// 25 frames per second. Slower frames are not slept at all.
				if(endTime - startTime < this.frameDelayMs) {
					Thread.sleep(this.frameDelayMs - (endTime - startTime));
				}
            }
            if (thread == null)
                this.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Size is read again on every paint, so render always gets the current canvas size, whatever
	 * size the constructor was given.
	 */
	public final void paint(Graphics g) {
		setFullScreenMode(true);
		this.width		= getWidth();
		this.height		= getHeight();

		this.render(g, this.width, this.height);

		// Releases the loop thread that is waiting in run.
		this.frameDone = true;
	}

    public void onStart() {
    }

    public void onStop() {
    }

    public abstract void update(int tick);

	public abstract void render(Graphics g, int width, int height);
}
