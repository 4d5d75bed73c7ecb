/*
 * Runs a real SocketManager server on a loopback port in a daemon thread and talks to it with a
 * client SocketManager, covering both framings: length-prefixed and end-of-stream. Each listener
 * records what it receives in a queue and answers through a supplied function, so a test can check
 * both directions of the exchange.
 */
package obraro.io.net;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import obraro.drawing.GraphicsIO;

class SocketManagerTest {

	/** Starts a server on a free loopback port whose listener answers with reply; returns the port. */
	static int startServer(boolean sizeInfo, BlockingQueue<byte[]> received, Function<byte[], byte[]> reply)
			throws Exception {
		int port;
		// Binding port 0 and closing the probe yields a port that was free a moment ago, which the
		// server then binds.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// The latch opens in serverStarted, which runs only after the port is bound, so no client
		// connects too early.
		CountDownLatch started = new CountDownLatch(1);
		SocketManager sm = new SocketManager();
		sm.setAddSizeInfo(sizeInfo);
		sm.server.socketActions.add(new SocketActionListener() {
			public void serverStarted(ServerSocket source) {
				started.countDown();
			}

			public void dataSending(Socket source, String data) {
			}

			public void dataSent(Socket source, String data) {
			}

			public void dataSending(Socket source, byte[] data) {
			}

			public void dataSent(Socket source, byte[] data) {
			}

			public void dataReceiving(SocketReceivingEventArgument source) {
			}

			public byte[] dataReceived(Socket source, byte[] data) {
				received.add(data);
				return reply.apply(data);
			}
		});
		// startServer never returns once the port is bound, so the thread is a daemon and does not
		// keep the JVM alive after the tests.
		Thread t = new Thread(() -> sm.startServer(port));
		t.setDaemon(true);
		t.start();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		return port;
	}

	@Test
	void imageSentWithSizeInfoArrivesWhole() throws Exception {
		BlockingQueue<byte[]> received = new ArrayBlockingQueue<>(1);
		// The reply is null, so the server sends nothing back and the client is not asked to read.
		int port = startServer(true, received, data -> null);
		byte[] sent = GraphicsIO.getBytes(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB));
		SocketManager sm = new SocketManager("127.0.0.1", port, true);
		sm.setAddSizeInfo(true);
		sm.sendData(sent, false);
		sm.closeConnection();
		// The server reads the whole length-prefixed payload before calling dataReceived, so
		// within five seconds the queue gets the complete JPEG or the poll returns null.
		byte[] data = received.poll(5, TimeUnit.SECONDS);
		assertArrayEquals(sent, data);
		assertEquals(320, GraphicsIO.getImage(data).getWidth());
		assertEquals(240, GraphicsIO.getImage(data).getHeight());
	}

	@Test
	void responseComesBackWithoutSizeInfo() throws Exception {
		// Without size info the client shuts its output after the byte, the server reads to the
		// end of the stream, gets {8} and answers {7, 8, 9}, which the client reads until the
		// server closes the socket.
		int port = startServer(false, new ArrayBlockingQueue<>(1), data -> new byte[] { 7, data[0], 9 });
		SocketManager sm = new SocketManager("127.0.0.1", port);
		sm.sendData(new byte[] { 8 }, true);
		sm.closeConnection();
		assertArrayEquals(new byte[] { 7, 8, 9 }, sm.getReceivedData());
	}

	@Test
	void noServerListening() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		SocketManager sm = new SocketManager("127.0.0.1", port);
		// The probe socket is already closed, so nothing listens and the connect fails;
		// receivedData stays null because read is never reached.
		assertThrows(IOException.class, () -> sm.sendData(new byte[1], true));
		assertNull(sm.getReceivedData());
	}
}
