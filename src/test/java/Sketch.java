import java.io.File;
import java.util.function.BooleanSupplier;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Starts the real sketch and feeds it input the way a user's arrives: posted events reach the
// sketch's handlers on its own thread at the start of the next frame.
public class Sketch {

	// scratch.xml and any other saved file go to target/, never into the repository
	static animator2 start() {
		animator2 sketch = new animator2();
		PApplet.runSketch(new String[] {"--sketch-path=" + new File("target").getAbsolutePath(), "animator2"}, sketch);
		// Two frames ensure setup() and a first draw() have run before tests read any field.
		frames(sketch, 2);
		return sketch;
	}

	// the demo that plays at start is over
	static animator2 startAfterDemo() {
		animator2 sketch = start();
		until(() -> sketch.play == -1);
		return sketch;
	}

	static void frames(animator2 sketch, int n) {
		int end = sketch.frameCount + n;
		until(() -> sketch.frameCount >= end);
	}

	static void until(BooleanSupplier done) {
		// Polls every 20 ms and fails after 60 seconds instead of hanging the build.
		long deadline = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the sketch");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// runs the job once on the sketch's own thread, after a frame's draw(), and waits for it
	public static class Once {
		Runnable job;
		/**
		 * Volatile because the sketch thread sets it while the test thread polls it.
		 */
		volatile boolean done;

		public void post() {
			// post runs after every frame while registered; the flag limits the job to one run.
			if (!done) {
				job.run();
				done = true;
			}
		}
	}

	static void onSketchThread(animator2 sketch, Runnable job) {
		Once once = new Once();
		once.job = job;
		sketch.registerMethod("post", once);
		until(() -> once.done);
	}

	static void key(animator2 sketch, char key) {
		// The character doubles as the key code.
		sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, key));
		// Two frames make sure the posted event was dispatched and handled before the caller
		// checks.
		frames(sketch, 2);
	}

	static void mouse(animator2 sketch, int action, int x, int y) {
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
		frames(sketch, 2);
	}

	// press, drag through the points, release
	static void stroke(animator2 sketch, int... xy) {
		mouse(sketch, MouseEvent.PRESS, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			mouse(sketch, MouseEvent.DRAG, xy[i], xy[i + 1]);
		}
		mouse(sketch, MouseEvent.RELEASE, xy[xy.length - 2], xy[xy.length - 1]);
	}
}
