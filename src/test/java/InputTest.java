/*
 * Drives one running sketch through posted key and mouse events and checks the state they leave:
 * gestures built from strokes, screen switching, effect toggles and clearing. All tests share the
 * sketch started once after the demo. Each test therefore reads currentGestureID at its start
 * instead of assuming an index, and gestures from earlier tests stay in the array until 's' clears
 * them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.IntSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

class InputTest {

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
	void aStrokeByHandIsOneGestureInTheChosenColourAndSmallDragsAddNoPoint() {
		// Key '4' picks colour 4, which the stroke's first colour entry records.
		Sketch.key(sketch, '4');
		int id = sketch.currentGestureID;
		Sketch.mouse(sketch, MouseEvent.PRESS, 100, 100);
		Sketch.mouse(sketch, MouseEvent.DRAG, 120, 110);
		// Only two pixels from the last point, so this drag adds nothing: press plus two larger
		// drags give three points.
		Sketch.mouse(sketch, MouseEvent.DRAG, 122, 112);
		Sketch.mouse(sketch, MouseEvent.DRAG, 140, 130);
		Sketch.mouse(sketch, MouseEvent.RELEASE, 140, 130);

		assertTrue(sketch.gestureArray[id].exists);
		assertEquals(3, sketch.gestureArray[id].nPoints);
		assertEquals(4, sketch.gestureArray[id].colors[0]);
		assertEquals(id + 1, sketch.currentGestureID);
	}

	@Test
	void aStrokeFromTheLeftEdgeStaysWhereItIsDrawnAndFlagsEachQuadThatReachesTheEdge() {
		int id = sketch.currentGestureID;
		Sketch.mouse(sketch, MouseEvent.PRESS, 4, 400);
		// Six drags along y = 400, to x = 30, 70, 110, 150, 190 and 230.
		for (int x = 30; x <= 230; x += 40) {
			Sketch.mouse(sketch, MouseEvent.DRAG, x, 400);
		}
		animator2.Gesture gesture = sketch.gestureArray[id];
		int right = 0;
		// the tapering end quad is never wrapped
		for (int j = 0; j < gesture.nPolys - 1; j++) {
			int[] x = gesture.polygons[j].xpoints;
			// Bit 1 of a quad's crossing flags must be set exactly when one of its corners lies
			// within 20 pixels of the left edge.
			assertEquals(PApplet.min(x) <= 20, (gesture.crosses[j] & 1) != 0, "quad " + j);
			right = PApplet.max(right, PApplet.max(x));
		}
		// An x beyond 150 shows the stroke kept its drawn position.
		assertTrue(right > 150, "folded into a smaller screen");
		Sketch.mouse(sketch, MouseEvent.RELEASE, 230, 400);
	}

	@Test
	void plusDuringAStrokeThickensIt() {
		int id = sketch.currentGestureID;
		Sketch.mouse(sketch, MouseEvent.PRESS, 200, 200);
		Sketch.mouse(sketch, MouseEvent.DRAG, 240, 220);
		Sketch.key(sketch, '+');
		assertEquals(5.0f, sketch.gestureArray[id].thickness);
		Sketch.mouse(sketch, MouseEvent.RELEASE, 240, 220);
	}

	@Test
	void iAndKMoveTheScreenWithItsPictureAndStopAtTheEnds() {
		// Six presses from any screen must end on screen 5, so presses beyond it change nothing;
		// 'i' likewise stops at 0.
		for (int i = 0; i < 6; i++) {
			Sketch.key(sketch, 'k');
		}
		assertEquals(5, sketch.currentscreen);
		assertEquals(sketch.loadImage("titles3.jpg").get(0, 0), sketch.titles1.get(0, 0));
		for (int i = 0; i < 6; i++) {
			Sketch.key(sketch, 'i');
		}
		assertEquals(0, sketch.currentscreen);
		assertEquals(sketch.loadImage("bg1.jpg").get(0, 0), sketch.bg1.get(0, 0));
	}

	@Test
	void aZAndDSwitchTheirEffectOnAndOff() {
		toggles('a', () -> sketch.animate);
		toggles('z', () -> sketch.zoom);
		toggles('d', () -> sketch.dumping);
	}

	static void toggles(char key, IntSupplier effect) {
		int before = effect.getAsInt();
		Sketch.key(sketch, key);
		// Each effect is an int that one press negates, so a second press restores it.
		assertEquals(-before, effect.getAsInt());
		Sketch.key(sketch, key);
		assertEquals(before, effect.getAsInt());
	}

	@Test
	void sClearsAllGestures() {
		Sketch.stroke(sketch, 300, 300, 340, 320, 380, 350);
		Sketch.key(sketch, 's');
		// Every slot, including gestures left by earlier tests, must be cleared.
		for (animator2.Gesture gesture : sketch.gestureArray) {
			assertFalse(gesture.exists);
		}
	}
}
