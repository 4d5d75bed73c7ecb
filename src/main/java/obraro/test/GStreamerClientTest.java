/*
 * Runs a socket server on port 1000 that decodes each received payload as an image, shows it
 * labelled with the current time, and prints the payload length. Payloads are handled in the
 * server's dataReceived callback; the other callbacks do nothing. main also defines a thread whose
 * loop asks another host on port 1002 for bytes and shows any decoded image, pausing 100 ms after
 * each one.
 */
package obraro.test;

import obraro.data.DataProcessing;
import obraro.drawing.GraphicsIO;
import obraro.io.net.SocketActionListener;
import obraro.io.net.SocketManager;
import obraro.io.net.SocketReceivingEventArgument;
import obraro.tool.visualization.DataVisualizer;

import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.net.Socket;

public class GStreamerClientTest {

	public static Object sync = new Object();

	public static void main(String[] args) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("client init...");
				while (true) {

					synchronized (new Object()) {
						// Sends a one-byte request and expects a reply; getResponse returns null
						// on failure, which skips the display.
						byte[] data = getResponse("10.100.6.70", 1002, new byte[1]);
						System.out.println(data);
						if (data != null)
							try {
								BufferedImage image = GraphicsIO.getImage(data);
								Thread.yield();
								DataVisualizer.showImage(image);
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}
			}

		});

		SocketManager sm = new SocketManager();
		// Size info is turned on here, as the sender in GStreamerAdaptorTest does for its sends to
		// port 1000.
		sm.setAddSizeInfo(true);
		sm.server.socketActions.add(new SocketActionListener() {
			@Override
			public void serverStarted(ServerSocket source) {
				System.out.println("Server started!!!");
			}

			@Override
			public void dataSent(Socket source, String data) {

			}

			@Override
			public void dataSending(Socket source, String data) {

			}

			@Override
			public void dataSending(Socket source, byte[] data) {

			}

			@Override
			public void dataSent(Socket source, byte[] data) {

			}

			@Override
			public void dataReceiving(SocketReceivingEventArgument source) {

			}

			@Override
			public byte[] dataReceived(Socket source, byte[] data) {

				System.out.println(source.getInetAddress());
				try {

					if (data != null) {

						synchronized (data) {
							try {
								BufferedImage image = GraphicsIO.getImage(data);
								if (image != null) {
									String dateString = DataProcessing
											.getDateString(DataProcessing.getCurrentTime(), "dd.MM.yyyy HH:mm:ss.SSS");
									DataVisualizer.showImage(image, dateString);
								}
								// Byte 1451 is printed only for payloads that have one.
								System.out.println(data.length + " " + (data.length > 1451 ? data[1451] : "") + " " + data);
							} catch (Exception ex) {
								// On failure the payload is decoded and shown once more; an
								// exception there reaches the outer catch and is printed.
								ex.printStackTrace();

								BufferedImage image = GraphicsIO.getImage(data);
								if (image != null) {
									String dateString = DataProcessing
											.getDateString(DataProcessing.getCurrentTime(), "dd.MM.yyyy HH:mm:ss.SSS");
									DataVisualizer.showImage(image, dateString);
								}
								System.out.println(data.length + " " + (data.length > 1451 ? data[1451] : "") + " " + data);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});

		sm.startServer(1000);

	}

	private static byte[] getResponse(String ip, int port, byte[] data) {
		SocketManager sm = new SocketManager(ip, port);
		byte[] res = null;
		try {
			sm.sendData(data, true);
			sm.closeConnection();
			// The reply is taken from sm after the connection is closed; res stays null if sending
			// throws.
			res = sm.getReceivedData();
		} catch (Exception e) {
			e.printStackTrace();
			sm.closeConnection();
		}
		return res;
	}

}
