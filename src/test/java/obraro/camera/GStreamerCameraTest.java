/*
 * Checks that a camera opened on a white GStreamer test pattern delivers 320 x 240 frames that are
 * white down to the last pixel, and that the ini reader handles a camera-style file.
 */
package obraro.camera;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obraro.io.IniFileManager;

class GStreamerCameraTest {

	@Test
	void framesArriveFromTheTestSource() throws Exception {
		GStreamerCamera camera = new GStreamerCamera();
		camera.openCamera(new String[] { "videotestsrc pattern=white ! videoconvert", "--gst-disable-segtrap" });
		BufferedImage image = null;
		// Polls for up to 200 x 50 ms, about ten seconds, treating a NullPointerException as "no
		// frame yet".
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
		// the event thread stays free for the windows
		CountDownLatch edt = new CountDownLatch(1);
		// If the camera held the event thread, countDown would never run and the wait would fail
		// after five seconds.
		EventQueue.invokeLater(edt::countDown);
		assertTrue(edt.await(5, TimeUnit.SECONDS));
		// a frame is handed out only once all its pixels are copied
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;)
			assertEquals(0xFFFFFFFF, camera.getImage().getRGB(319, 239));
		// A positive rate shows frames went on arriving while the loop above checked them.
		assertTrue(camera.getFPS() > 0);
		camera.stop();
	}

	@Test
	void iniRules(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("camera.ini");
		// The file mixes a section header, spaces around '=' and a gap in the numbered GstArg
		// keys, so GstArg2 is absent.
		Files.writeString(file, "[camera]\nSync = true\nCommand=a ! b\nGstArg1=--x\nGstArg3=--z\n");
		IniFileManager ini = new IniFileManager(file.toString());
		ini.readIni();
		assertTrue(ini.getBoolean("Sync"));
		assertEquals("a ! b", ini.getValue("Command"));
		assertTrue(ini.hasKey("GstArg1"));
		assertFalse(ini.hasKey("GstArg2"));
		assertNull(ini.getValue("Missing"));
		// A missing key reads as false rather than throwing.
		assertFalse(ini.getBoolean("Missing"));
	}
}
