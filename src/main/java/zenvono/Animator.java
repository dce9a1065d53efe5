/*
 * Every 200 ms, while its canvas is shown, ticks the current animatable, resets it when it asks
 * for that, and repaints the canvas. setAnimatable swaps the target under the same lock the loop
 * holds, so a tick never runs on a half-swapped pair. The loop ends once stopAnimatorThread clears
 * the thread field, which join then waits out.
 */
package zenvono;

import javax.microedition.lcdui.Canvas;

//Ticks the Animatable it is given on a thread of its own and repaints its canvas
public class Animator implements Runnable {
	private static final int TICK_MS = 200;

	private Animatable animatable = Animatable.NOOP_TOKEN;
	private Canvas canvas;
	private Thread thread;

	public synchronized void setAnimatable(Animatable animatable, Canvas canvas) {
		this.animatable.reset();
		this.animatable = animatable;
		this.canvas = canvas;
	}

	public synchronized void startAnimatorThread() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stopAnimatorThread() {
		Thread running;
		synchronized (this) {
			running = thread;
			thread = null;
		}
		if (running != null) {
			try {
				running.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(TICK_MS);
			} catch (InterruptedException e) {
			}
			synchronized (this) {
				// Checked only after each sleep, so stopping or restarting the thread takes up to
				// one tick to end the old loop.
				if (thread != Thread.currentThread()) {
					return;
				}
				if (canvas != null && canvas.isShown()) {
					animatable.tick();
					if (animatable.needAutoReset()) {
						animatable.reset();
					}
					canvas.repaint();
				}
			}
		}
	}
}
