package obraro.camera;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obraro.io.IniFileManager;

class GStreamerCameraTest {

	@Test
	void framesArriveFromTheTestSource() throws Exception {
		GStreamerCamera camera = new GStreamerCamera();
		camera.openCamera(new String[] { "videotestsrc ! videoconvert", "--gst-disable-segtrap" });
		BufferedImage image = null;
		for (int i = 0; i < 200 && image == null; i++)
			try {
				Thread.sleep(50);
				image = camera.getImage();
			} catch (NullPointerException e) {
				// the pipeline is not built yet, as the programs' loops expect
			}
		assertNotNull(image);
		assertEquals(320, image.getWidth());
		assertEquals(240, image.getHeight());
		Thread.sleep(500);
		assertTrue(camera.getFPS() > 0);
		camera.stop();
	}

	@Test
	void iniRules(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("camera.ini");
		Files.writeString(file, "[camera]\nSync = true\nCommand=a ! b\nGstArg1=--x\nGstArg3=--z\n");
		IniFileManager ini = new IniFileManager(file.toString());
		ini.readIni();
		assertTrue(ini.getBoolean("Sync"));
		assertEquals("a ! b", ini.getValue("Command"));
		assertTrue(ini.hasKey("GstArg1"));
		assertFalse(ini.hasKey("GstArg2"));
		assertNull(ini.getValue("Missing"));
		assertFalse(ini.getBoolean("Missing"));
	}
}
