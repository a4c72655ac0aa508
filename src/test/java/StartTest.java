import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startLoadsTheDemoAndPlaysItWithTheMusic() {
		animator2 sketch = Sketch.start();
		// The demo recording loaded at start holds 19 motion events.
		assertEquals(19, sketch.motionEvents.size());
		assertNotNull(sketch.player);
		// draw() started the music: the null sound device takes it faster than real time, so it
		// may be over soon, but it moves on
		Sketch.until(() -> sketch.player.position() > 0);

		// the demo's first stroke, in colour 3, then its second, in colour 2
		Sketch.until(() -> sketch.play == -1);
		assertTrue(sketch.gestureArray[0].exists);
		assertEquals(3, sketch.gestureArray[0].colors[0]);
		assertEquals(2, sketch.gestureArray[1].colors[0]);
		sketch.noLoop();
	}
}
