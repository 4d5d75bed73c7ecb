package obraro.camera;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A source of frames: opened with a command (or a command and its arguments), then polled with
 * getImage.
 */
public abstract class Camera {

	public abstract void openCamera(String command) throws IOException;

	public abstract void openCamera(String[] commands);

	public abstract void finalizeProcess();

	public abstract BufferedImage getImage() throws Exception;

	public abstract BufferedImage getImage(String command) throws Exception;
}
