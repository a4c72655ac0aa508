import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class HelpTest {

	// reads the frame on the sketch's own thread, once asked
	public static class Capture {
		animator2 sketch;
		int[] pixels;

		public void post() {
			if (pixels == null) {
				sketch.loadPixels();
				pixels = sketch.pixels.clone();
			}
		}
	}

	@Test
	void spaceShowsTheHelpAtTheTopLeft() {
		animator2 sketch = Sketch.startAfterDemo();
		Sketch.key(sketch, 's');
		Sketch.key(sketch, ' ');
		Capture capture = new Capture();
		capture.sketch = sketch;
		sketch.registerMethod("post", capture);
		Sketch.until(() -> capture.pixels != null);
		sketch.noLoop();

		// the text's pixels stand out from the black screen, its faint background and grain
		int lit = 0;
		for (int y = 0; y < 210; y++) {
			for (int x = 0; x < 250; x++) {
				if (sketch.red(capture.pixels[y * sketch.width + x]) > 48) {
					lit++;
				}
			}
		}
		assertTrue(lit > 500, lit + " lit pixels");
	}
}
