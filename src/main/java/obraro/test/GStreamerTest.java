/*
 * Opens a GStreamer camera with the same service.ini and camera.ini settings as
 * GStreamerAdaptorTest and shows each frame it reads, labelled with the current frame rate. The
 * loop has no sleep, so it shows the latest image as often as it can. Any exception, such as one
 * thrown before the pipeline is built, is dropped before the next try.
 */
package obraro.test;

import obraro.camera.GStreamerCamera;
import obraro.io.IniFileManager;
import obraro.io.net.SocketManager;
import obraro.tool.visualization.DataVisualizer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class GStreamerTest {
	static BufferedImage image = null;
	static boolean goLoop = true;
	static Boolean available = true;

	public static void main(String[] args) throws Exception {

		// Read service ini
		IniFileManager ifm = new IniFileManager("service.ini");
		ifm.readIni();

		IniFileManager cifm = new IniFileManager("camera.ini");
		cifm.readIni();

		int cursor = 1;
		List<String> gstArgs = new ArrayList<>();

		while (cifm.hasKey("GstArg" + cursor)) {
			gstArgs.add(cifm.getValue("GstArg" + cursor));
			cursor++;
		}

		GStreamerCamera camera = new GStreamerCamera();
		// Sync is set before openCamera, because the pipeline thread reads it when it configures
		// the sink.
		camera.setSync(ifm.getBoolean("Sync"));
		
		if (gstArgs.size() > 0) {
			String command[] = new String[gstArgs.size() + 1];
			command[0] = cifm.getValue("Command");
			String aData[] = gstArgs.toArray(new String[0]);
			System.arraycopy(aData, 0, command, 1, aData.length);

			camera.openCamera(command);
		} else
			camera.openCamera(cifm.getValue("Command"));

		while (goLoop)
			try {

				BufferedImage image = camera.getImage();
				if(image != null){
					// The label is the rate as a plain double string, such as 29.97.
					DataVisualizer.showImage(image,""+camera.getFPS());
				}
			} catch (Exception e) {
			}
	}

	private static void sendData(String ip, int port, byte[] data) {
		sendData(ip, port, data, false);
	}

	private static void sendData(String ip, int port, byte[] data, boolean hasResponse) {
		SocketManager sm = new SocketManager(ip, port, true);
		try {
			sm.sendData(data, hasResponse);
			sm.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
			sm.closeConnection();
		}
	}
}
