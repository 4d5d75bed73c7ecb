/*
 * Moves images between files, JPEG bytes and BufferedImage, and converts a BufferedImage to and
 * from int[height][width] arrays of packed 0xAARRGGBB values so the array filters can work on
 * them. The scale and filter methods build new arrays and leave their input as it was. filter3x3
 * serves both the median and the sharpen filter: it splits each pixel into its three colour bytes,
 * combines each byte with its neighbours, and puts the result back with the pixel's own alpha. The
 * channel helpers unpack and pack the same layout the arrays use.
 */
package obraro.drawing;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Image reading, writing and encoding, and filters on int[height][width] ARGB pixel arrays.
 */
public class GraphicsIO {

	/** Encodes the image as JPEG. */
	public static byte[] getBytes(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	public static BufferedImage getImage(byte[] data) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	public static BufferedImage readBufferedImage(String path) throws IOException {
		return ImageIO.read(new File(path));
	}

	public static void saveImage(BufferedImage image, String format, String path) throws IOException {
		ImageIO.write(image, format, new File(path));
	}

	public static BufferedImage scaleImageByInterpolation(BufferedImage image, double scale) {
		// Sizes round to the nearest pixel, so a width of 59 at scale 0.75 becomes round(44.25) =
		// 44.
		int w = (int) Math.round(image.getWidth() * scale), h = (int) Math.round(image.getHeight() * scale);
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return scaled;
	}

	public static int[][] convertToIntegerArray(BufferedImage image) {
		int w = image.getWidth();
		int[][] pixels = new int[image.getHeight()][];
		// getRGB hands back one row of w pixels per call in the default ARGB form, giving each row
		// its own new array.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = image.getRGB(0, i, w, 1, null, 0, w);
		return pixels;
	}

	public static BufferedImage convertArrayToJPEGImage(int[][] pixels) {
		// The width is taken from row 0, so there must be at least one row and every row must be
		// that long; TYPE_INT_RGB drops the alpha byte.
		int w = pixels[0].length;
		BufferedImage image = new BufferedImage(w, pixels.length, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < pixels.length; i++)
			image.setRGB(0, i, w, 1, pixels[i], 0, w);
		return image;
	}

	public static int getRed(int argb) {
		// The mask keeps the result in 0..255 even though the signed shift carries the alpha's top
		// bit down.
		return (argb >> 16) & 0xff;
	}

	public static int getGreen(int argb) {
		return (argb >> 8) & 0xff;
	}

	public static int getBlue(int argb) {
		return argb & 0xff;
	}

	public static int getARGB(int a, int r, int g, int b) {
		// Each argument must already lie in 0..255, since nothing masks it and a larger value
		// would spill into the next channel.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/** Nearest-pixel scaling to round(width * sx) x round(height * sy). */
	public static int[][] scaleImage(int[][] pixels, double sx, double sy) {
		int h = pixels.length, w = pixels[0].length;
		// Output pixel (i, j) copies source pixel (i / sy, j / sx) truncated, and the min clamps
		// that index to the last source row or column.
		int[][] scaled = new int[(int) Math.round(h * sy)][(int) Math.round(w * sx)];
		for (int i = 0; i < scaled.length; i++)
			for (int j = 0; j < scaled[i].length; j++)
				scaled[i][j] = pixels[Math.min(h - 1, (int) (i / sy))][Math.min(w - 1, (int) (j / sx))];
		return scaled;
	}

	/** 3x3 median of each colour channel; the alpha stays. */
	public static int[][] applyMedianFilter(int[][] pixels) {
		return filter3x3(pixels, null);
	}

	/** 3x3 sharpen kernel (centre 5, edge neighbours -1), clamped to 0..255. */
	public static int[][] applySharpenFilter(int[][] pixels) {
		return filter3x3(pixels, new int[] { 0, -1, 0, -1, 5, -1, 0, -1, 0 });
	}

	/**
	 * Runs a 3x3 kernel over each colour channel, or takes the median when kernel is null; the
	 * border repeats the edge pixels.
	 */
	protected static int[][] filter3x3(int[][] pixels, int[] kernel) {
		int h = pixels.length, w = pixels[0].length;
		// Results go to a new array, so every window reads unfiltered source pixels and the order
		// of the pixel loop does not matter.
		int[][] out = new int[h][w];
		int[] values = new int[9];
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++) {
				// Alpha is copied unchanged, and the loop below fills only shifts 0, 8 and 16,
				// which are blue, green and red.
				int argb = pixels[i][j] & 0xff000000;
				for (int shift = 0; shift < 24; shift += 8) {
					int sum = 0;
					for (int k = 0; k < 9; k++) {
						// k walks the window row by row: k / 3 - 1 and k % 3 - 1 give offsets from
						// -1 to 1, so k 5 is (0, +1), and clamping repeats the edge pixel at the
						// borders.
						int y = Math.max(0, Math.min(h - 1, i + k / 3 - 1));
						int x = Math.max(0, Math.min(w - 1, j + k % 3 - 1));
						values[k] = (pixels[y][x] >> shift) & 0xff;
						if (kernel != null)
							sum += kernel[k] * values[k];
					}
					if (kernel == null) {
						// Sorting the nine values puts the median at index 4; values can be shared
						// across channels because each pass overwrites all nine entries.
						Arrays.sort(values);
						sum = values[4];
					}
					// The clamp matters for sharpen: a centre of 255 with four neighbours of 0
					// sums to 1275 and is stored as 255, while a dark centre with bright
					// neighbours goes negative and is stored as 0.
					argb |= Math.max(0, Math.min(255, sum)) << shift;
				}
				out[i][j] = argb;
			}
		return out;
	}
}
