import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelpTest {

	@Test
	void spaceShowsTheHelpAtTheTopLeft() {
		animator2 sketch = Sketch.startAfterDemo();
		Sketch.key(sketch, 's');
		Sketch.key(sketch, ' ');
		// A one-element array, because the lambda run on the sketch thread can't assign a local.
		int[][] frame = new int[1][];
		Sketch.onSketchThread(sketch, () -> {
			sketch.loadPixels();
			frame[0] = sketch.pixels.clone();
		});
		sketch.noLoop();

		// the text's pixels stand out from the black screen, its faint background and grain
		int lit = 0;
		// Only the top-left 250 by 210 region, where the help appears, is counted.
		for (int y = 0; y < 210; y++) {
			for (int x = 0; x < 250; x++) {
				if (sketch.red(frame[0][y * sketch.width + x]) > 48) {
					lit++;
				}
			}
		}
		assertTrue(lit > 500, lit + " lit pixels");
	}
}
