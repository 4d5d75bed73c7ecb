package obraro.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One stage of a threaded pipeline: run() calls al again and again with this stage as the event
 * source; the listener polls this stage's buffer and pushes its results into the next stage's.
 */
public class ObraroBufferedRunnable implements Runnable {
	public ActionListener al;
	protected ObraroBufferedRunnable next = null;
	protected final Queue<Object> buffer = new ConcurrentLinkedQueue<>();

	@Override
	public void run() {
		while (true)
			al.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}

	public void setNext(ObraroBufferedRunnable next) {
		this.next = next;
	}

	/** Hands the object to the next stage's buffer. */
	public void pushObject(Object o) {
		next.buffer.add(o);
	}

	public int getDataBufferSize() {
		return buffer.size();
	}

	public Object poll() {
		return buffer.poll();
	}
}
