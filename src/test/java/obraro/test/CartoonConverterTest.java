/*
 * Runs the cartoon conversion end to end on one small saved frame and checks that the output is
 * 1920 x 1080. It then tests the bilateral and median filters on a two-tone image, and the
 * hand-off between two pipeline stages.
 */
package obraro.test;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;

import obraro.drawing.GraphicsIO;

class CartoonConverterTest {

	@Test
	void convertsANumberedFrame() throws Exception {
		// surefire runs in target/, where these Windows paths are plain file names; 59 * 0.75 rounds
		// to 44, and 44 * (1920.0 / 44) falls just short of 1920
		File out = new File("C:\\Users\\user\\Documents\\cartoon_out\\3026.jpg");
		// The old output is removed so that the wait below sees only a file written by this run.
		out.delete();
		BufferedImage frame = new BufferedImage(59, 60, BufferedImage.TYPE_INT_RGB);
		frame.getGraphics().fillRect(20, 10, 40, 30);
		GraphicsIO.saveImage(frame, "JPEG", "C:\\Users\\user\\Documents\\cartoon\\3026.jpg");
		CartoonConverter.main(new String[0]);
		// Waits up to 300 x 100 ms for the file to appear, then half a second more so it is fully
		// written before it is read.
		for (int i = 0; i < 300 && !out.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(500);
		BufferedImage result = GraphicsIO.readBufferedImage(out.getPath());
		assertEquals(1920, result.getWidth());
		assertEquals(1080, result.getHeight());
	}

	@Test
	void filtersKeepEdgesAndRemoveOutliers() {
		int dark = GraphicsIO.getARGB(255, 20, 20, 20), light = GraphicsIO.getARGB(255, 220, 220, 220);
		int[][] image = new int[20][20];
		for (int[] row : image)
			for (int j = 0; j < 20; j++)
				row[j] = j < 10 ? dark : light;
		image[15][3] = GraphicsIO.getARGB(255, 21, 21, 21);
		// With sigma range 2, a pixel across the edge is 3 * 200 * 200 = 120000 away and weighs
		// exp(-15000), which is 0 in double, so each side averages only itself; the outlier at 21
		// sees many neighbours at 20 and is pulled to 20.
		int[][] filtered = new BilateralFilter(4, 2).bruteForce(image);
		assertEquals(dark, filtered[15][3]);
		assertEquals(dark, filtered[10][0]);
		assertEquals(dark, filtered[10][9]);
		assertEquals(light, filtered[10][10]);
		assertEquals(light, filtered[10][19]);

		// One light pixel at column 5 sits among dark ones in its 3 x 3 window, so the median of
		// nine values returns dark.
		image[5][5] = light;
		assertEquals(dark, GraphicsIO.applyMedianFilter(image)[5][5]);
	}

	@Test
	void stagesHandObjectsOnInOrder() {
		ObraroBufferedRunnable first = new ObraroBufferedRunnable(), second = new ObraroBufferedRunnable();
		first.setNext(second);
		first.pushObject("a");
		first.pushObject("b");
		// pushObject fills the next stage's buffer, not the caller's, and that queue hands objects
		// out first in, first out.
		assertEquals(0, first.getDataBufferSize());
		assertEquals(2, second.getDataBufferSize());
		assertEquals("a", second.poll());
		assertEquals("b", second.poll());
		assertEquals(0, second.getDataBufferSize());
	}
}
