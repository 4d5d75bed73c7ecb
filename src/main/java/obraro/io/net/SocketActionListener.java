package obraro.io.net;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Told by a SocketManager server what happens on its connections.
 */
public interface SocketActionListener {

	void serverStarted(ServerSocket source);

	void dataSending(Socket source, String data);

	void dataSent(Socket source, String data);

	void dataSending(Socket source, byte[] data);

	void dataSent(Socket source, byte[] data);

	void dataReceiving(SocketReceivingEventArgument source);

	/** Returns the response to send back, or null for none. */
	byte[] dataReceived(Socket source, byte[] data);
}
