package obraro.io.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP client or server for byte payloads. With size info each payload is preceded by its length as
 * a 4-byte int; without it the sender shuts its output after the payload and the reader reads to
 * the end of the stream.
 */
public class SocketManager {

	public static class Server {
		public final List<SocketActionListener> socketActions = new CopyOnWriteArrayList<>();
	}

	public final Server server = new Server();
	protected String ip;
	protected int port;
	protected boolean tcpNoDelay;
	protected boolean addSizeInfo = false;
	protected Socket socket = null;
	protected byte[] receivedData = null;

	/** A server: add listeners to server.socketActions, then call startServer. */
	public SocketManager() {
	}

	public SocketManager(String ip, int port) {
		this(ip, port, false);
	}

	/** A client of ip:port; tcpNoDelay sends each payload at once instead of batching small writes. */
	public SocketManager(String ip, int port, boolean tcpNoDelay) {
		this.ip = ip;
		this.port = port;
		this.tcpNoDelay = tcpNoDelay;
	}

	public void setAddSizeInfo(boolean addSizeInfo) {
		this.addSizeInfo = addSizeInfo;
	}

	/** Connects on first use and sends data; with hasResponse, reads the answer for getReceivedData. */
	public void sendData(byte[] data, boolean hasResponse) throws IOException {
		if (socket == null) {
			socket = new Socket(ip, port);
			socket.setTcpNoDelay(tcpNoDelay);
		}
		write(socket, data);
		if (hasResponse)
			receivedData = read(socket);
	}

	/** Closes the client's connection; a failure to close it is ignored. */
	public void closeConnection() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	public byte[] getReceivedData() {
		return receivedData;
	}

	/**
	 * Accepts connections one after another on the calling thread, reads one payload from each and
	 * sends back what the listeners return for it. Returns only if the port cannot be bound.
	 */
	public void startServer(int port) {
		try (ServerSocket serverSocket = new ServerSocket(port)) {
			for (SocketActionListener l : server.socketActions)
				l.serverStarted(serverSocket);
			while (true)
				try (Socket s = serverSocket.accept()) {
					SocketReceivingEventArgument receiving = new SocketReceivingEventArgument(s);
					for (SocketActionListener l : server.socketActions)
						l.dataReceiving(receiving);
					byte[] data = read(s);
					for (SocketActionListener l : server.socketActions) {
						byte[] response = l.dataReceived(s, data);
						if (response != null) {
							for (SocketActionListener l2 : server.socketActions)
								l2.dataSending(s, response);
							write(s, response);
							for (SocketActionListener l2 : server.socketActions)
								l2.dataSent(s, response);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void write(Socket s, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		if (addSizeInfo)
			out.writeInt(data.length);
		out.write(data);
		out.flush();
		if (!addSizeInfo)
			s.shutdownOutput();
	}

	protected byte[] read(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		if (!addSizeInfo)
			return in.readAllBytes();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}
}
