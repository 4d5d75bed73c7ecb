/*
 * Draws each image straight onto one shared AWT frame, resized to the image plus the frame's
 * insets, with the caption as its title.
 */
package obraro.tool.visualization;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

/**
 * Shows images in one reused window. The image is drawn from the calling thread.
 */
public class DataVisualizer {
	protected static Frame frame = null;

	public static void showImage(BufferedImage image) {
		showImage(image, "");
	}

	/**
	 * Being synchronized on the class, creating the frame and drawing happen for one image at a
	 * time.
	 */
	public static synchronized void showImage(BufferedImage image, String caption) {
		if (frame == null) {
			frame = new Frame();
			frame.setVisible(true);
		}
		Insets in = frame.getInsets();
		frame.setSize(image.getWidth() + in.left + in.right, image.getHeight() + in.top + in.bottom);
		frame.setTitle(caption);
		Graphics g = frame.getGraphics();
		// getGraphics can return null while the frame is not displayable, and then the image is
		// skipped.
		if (g != null) {
			g.drawImage(image, in.left, in.top, null);
			g.dispose();
		}
	}
}
