/*
 * The constructor precomputes two Gaussian weight tables so that bruteForce only looks weights up.
 * One table covers every offset in the square window; the other covers every possible squared RGB
 * distance. bruteForce visits each pixel's window, clipped at the image borders, and keeps the
 * pixel's own alpha.
 */
package obraro.test;

import obraro.drawing.GraphicsIO;

/**
 * Bilateral filter on ARGB pixels: each colour is the mean of its neighbours within twice the
 * spatial sigma, weighted by their distance and by their colour difference.
 */
public class BilateralFilter {
	protected final int radius;
	protected final double[] spatialWeights;
	protected final double[] rangeWeights;

	public BilateralFilter(int sigmaSpatial, int sigmaRange) {
		// With sigmaSpatial 4 the radius is 8, so the window is 17 x 17 and the table holds 289
		// weights.
		radius = 2 * sigmaSpatial;
		int size = 2 * radius + 1;
		spatialWeights = new double[size * size];
		for (int y = -radius; y <= radius; y++)
			for (int x = -radius; x <= radius; x++)
				spatialWeights[(y + radius) * size + x + radius] = Math
						.exp(-(x * x + y * y) / (2.0 * sigmaSpatial * sigmaSpatial));
		// indexed by the squared RGB distance
		rangeWeights = new double[3 * 255 * 255 + 1];
		// 3 * 255 * 255 + 1 = 195076 entries, enough for the largest distance, black against
		// white.
		for (int d = 0; d < rangeWeights.length; d++)
			rangeWeights[d] = Math.exp(-d / (2.0 * sigmaRange * sigmaRange));
	}

	public int[][] bruteForce(int[][] image) {
		int h = image.length, w = image[0].length, size = 2 * radius + 1;
		int[][] out = new int[h][w];
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++) {
				int r = GraphicsIO.getRed(image[i][j]);
				int g = GraphicsIO.getGreen(image[i][j]);
				int b = GraphicsIO.getBlue(image[i][j]);
				double sum = 0, sr = 0, sg = 0, sb = 0;
				for (int y = Math.max(0, i - radius); y <= Math.min(h - 1, i + radius); y++)
					for (int x = Math.max(0, j - radius); x <= Math.min(w - 1, j + radius); x++) {
						int pr = GraphicsIO.getRed(image[y][x]), pg = GraphicsIO.getGreen(image[y][x]),
								pb = GraphicsIO.getBlue(image[y][x]);
						// Offsets y - i and x - j lie in -radius..radius, so adding radius gives a
						// valid row and column in the spatial table.
						double weight = spatialWeights[(y - i + radius) * size + x - j + radius]
								* rangeWeights[(pr - r) * (pr - r) + (pg - g) * (pg - g) + (pb - b) * (pb - b)];
						sum += weight;
						sr += weight * pr;
						sg += weight * pg;
						sb += weight * pb;
					}
				// sum is never zero because the centre pixel always weighs exp(0) * exp(0) = 1 in
				// its own window; >>> 24 yields the alpha as 0..255.
				out[i][j] = GraphicsIO.getARGB(image[i][j] >>> 24, (int) Math.round(sr / sum),
						(int) Math.round(sg / sum), (int) Math.round(sb / sum));
			}
		return out;
	}
}
