/*
 * Records a stroke on screen 1, exports it, reloads it from screen 0 and plays it back, checking
 * both the written XML and the replayed gesture against the drawn one. A second test checks that
 * loading a file whose event line has fewer than five fields fails.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.data.XML;

class RecorderTest {

	static animator2 sketch;

	@BeforeAll
	static void start() {
		sketch = Sketch.startAfterDemo();
	}

	@AfterAll
	static void stop() {
		sketch.noLoop();
	}

	@Test
	void aRecordingIsExportedOnceAndPlaysBackOnItsScreen() {
		// 'k' moves to screen 1 before 'r' starts recording, so the recording opens with that
		// screen.
		Sketch.key(sketch, 'k');
		Sketch.key(sketch, 'r');
		int id = sketch.currentGestureID;
		Sketch.stroke(sketch, 200, 200, 240, 220, 280, 250, 320, 290);
		// Copied now so the replayed gesture can be compared point for point.
		float[] drawn = points(sketch.gestureArray[id]);
		// The second 'r' ends recording and 'x' writes it out.
		Sketch.key(sketch, 'r');
		Sketch.key(sketch, 'x');

		// screen 1, colour, press, three drags, release: once, not after the demo's entries
		String scratch = new File("target/scratch.xml").getAbsolutePath();
		XML[] entries = sketch.loadXML(scratch).getChildren("MotionEvent");
		assertEquals(7, entries.length);
		assertEquals("3,0,0,1,0", entries[0].getContent());
		int[] types = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			types[i] = Integer.parseInt(entries[i].getContent().split(",")[0]);
		}
		assertArrayEquals(new int[] {3, 4, 1, 2, 2, 2, 5}, types);

		// from screen 0, the file plays back on screen 1 with its picture
		Sketch.key(sketch, 'i');
		Sketch.onSketchThread(sketch, () -> sketch.loadEvents(scratch));
		// Playback's stroke takes the next free gesture slot.
		int replayed = sketch.currentGestureID;
		Sketch.key(sketch, 'p');
		Sketch.until(() -> sketch.play == -1);
		assertEquals(1, sketch.currentscreen);
		assertEquals(sketch.loadImage("bg2.jpg").get(0, 0), sketch.bg1.get(0, 0));
		assertArrayEquals(drawn, points(sketch.gestureArray[replayed]));
	}

	/**
	 * Flattens the first nPoints path entries into x,y pairs so two gestures compare with one
	 * array assertion.
	 */
	static float[] points(animator2.Gesture gesture) {
		float[] xy = new float[gesture.nPoints * 2];
		for (int i = 0; i < gesture.nPoints; i++) {
			xy[2 * i] = gesture.path[i].x;
			xy[2 * i + 1] = gesture.path[i].y;
		}
		return xy;
	}

	@Test
	void loadEventsThrowsOnALineWithFewerThanFiveFields() throws Exception {
		File file = new File("target/short.xml");
		Files.writeString(file.toPath(), "<MotionEvents><MotionEvent>1,200,200</MotionEvent></MotionEvents>");
		Throwable[] thrown = new Throwable[1];
		// The exception is caught inside the job: uncaught, it would skip setting done, the wait
		// would time out, and the test thread would never see it.
		Sketch.onSketchThread(sketch, () -> {
			try {
				sketch.loadEvents(file.getAbsolutePath());
			} catch (RuntimeException e) {
				thrown[0] = e;
			}
		});
		// If nothing was thrown, thrown[0] stays null and this fails.
		assertInstanceOf(ArrayIndexOutOfBoundsException.class, thrown[0]);
	}
}
