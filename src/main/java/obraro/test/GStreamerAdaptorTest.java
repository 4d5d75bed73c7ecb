/*
 * Opens a GStreamer camera from service.ini and camera.ini settings. About every 33 ms it sends
 * the latest frame as bytes to a host on port 1000, with at most one send in progress. A single
 * command-line argument replaces the default host. Frames are read in the loop thread and each
 * send runs on its own thread; the available flag, guarded by the class lock, links the two.
 */
package obraro.test;

import obraro.camera.GStreamerCamera;
import obraro.drawing.GraphicsIO;
import obraro.io.IniFileManager;
import obraro.io.net.SocketManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GStreamerAdaptorTest {
	static BufferedImage image = null;
	static boolean goLoop = true;
	static Boolean available = true;
	static String ip = "10.100.6.71";

	public static void main(String[] args) throws Exception {

		if (args.length == 1)
			ip = args[0];
		// Read service ini
		IniFileManager ifm = new IniFileManager("service.ini");
		ifm.readIni();

		IniFileManager cifm = new IniFileManager("camera.ini");
		cifm.readIni();

		int cursor = 1;
		List<String> gstArgs = new ArrayList<>();

		// Collects GstArg1, GstArg2 and so on until the first missing number. With two keys
		// present, the command becomes Command, GstArg1, GstArg2, which openCamera splits into the
		// pipeline text and the Gst.init arguments.
		while (cifm.hasKey("GstArg" + cursor)) {
			gstArgs.add(cifm.getValue("GstArg" + cursor));
			cursor++;
		}

		GStreamerCamera camera = new GStreamerCamera();
		camera.setSync(ifm.getBoolean("Sync"));
		
		if (gstArgs.size() > 0) {
			String command[] = new String[gstArgs.size() + 1];
			command[0] = cifm.getValue("Command");
			String aData[] = gstArgs.toArray(new String[0]);
			System.arraycopy(aData, 0, command, 1, aData.length);

			camera.openCamera(command);
		} else
			camera.openCamera(cifm.getValue("Command"));

		// Exceptions, including any thrown by getImage before the pipeline exists, are dropped,
		// and the loop simply tries again.
		while (goLoop)
			try {

				long begin = System.currentTimeMillis();
				BufferedImage image = camera.getImage();
				if (image != null) {
					boolean send = false;
					Thread.yield();

					// available is reassigned, so the class is the lock
					synchronized (GStreamerAdaptorTest.class) {
						send = available;
						available = false;
					}
					// A sender starts only when the flag shows none in progress; the flag is cleared
					// above and the sender thread restores it.
					if (send) {
						new Thread(new Runnable() {
							public void run() {
								try {
									sendData(ip, 1000, GraphicsIO.getBytes(image));
								} catch (IOException e) {
									e.printStackTrace();
								}

								synchronized (GStreamerAdaptorTest.class) {
									available = true;
								}
							}
						}).start();
					}
				}

				long end = System.currentTimeMillis();
				// Sleeps for the rest of a 33 ms period.
				end = 33 - end + begin;
				if (end > 0)
					Thread.sleep(end);
			} catch (Exception e) {
			}

	}

	private static void sendData(String ip, int port, byte[] data) {
		sendData(ip, port, data, false);
	}

	private static void sendData(String ip, int port, byte[] data, boolean hasResponse) {
		SocketManager sm = new SocketManager(ip, port, true);
		sm.setAddSizeInfo(true);
		try {
			sm.sendData(data, hasResponse);
			sm.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
			sm.closeConnection();
		}
	}
}
