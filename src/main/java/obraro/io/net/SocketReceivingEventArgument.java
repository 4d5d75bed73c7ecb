package obraro.io.net;

import java.net.Socket;

/**
 * Handed to dataReceiving when a connection is accepted, before its payload is read.
 */
public class SocketReceivingEventArgument {
	public final Socket socket;

	public SocketReceivingEventArgument(Socket socket) {
		this.socket = socket;
	}
}
