package obraro.camera;

import obraro.camera.gstreamer.AppSinkListener;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;

import org.freedesktop.gstreamer.Bin;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.elements.AppSink;

/**
 * Camera that runs a GStreamer pipeline ending in an AppSink and hands out the frames copied by
 * AppSinkListener.
 */
public class GStreamerCamera extends Camera {
	protected Pipeline pipe = null;
	protected AppSinkListener listener = null;
	/**
	 * sync and drop are read only while openCamera builds the pipeline, so set them before calling
	 * openCamera.
	 */
	protected boolean sync = true;
	protected boolean drop = true;
	protected Thread mainThread = null;
	
	public GStreamerCamera() {
	}

	@Override
	public void openCamera(final String command) throws IOException {
        // Gst.init runs on the calling thread, but the pipeline is built later on mainThread, so
        // this method returns before any frame exists. GStreamer's segfault trap would catch the
        // JVM's own signals while a plugin loads and abort, so it is turned off.
        Gst.init("CameraTest", new String[]{"--gst-disable-segtrap"});
        mainThread = new Thread(new Runnable() {

            public void run() {
            	// The true argument ghosts the bin's unlinked pads, which is what lets the bin be
            	// linked to the appsink below.
            	Bin bin = Gst.parseBinFromDescription(command, true);
                pipe = new Pipeline();
                AppSink appsink = new AppSink("ObraroAppSink");
                listener = new AppSinkListener(bin, appsink);
                // Without emit-signals the appsink never calls the connected preroll and sample
                // callbacks.
                appsink.set("emit-signals", true);
                appsink.set("sync", sync);
                appsink.set("drop", drop);
                appsink.connect((AppSink.NEW_PREROLL) listener);
                appsink.connect((AppSink.NEW_SAMPLE) listener);

                // setting rgb image with same width and height
                String caps = "video/x-raw,pixel-aspect-ratio=1/1,"
                        + (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)
                        ? "format=BGRx" : "format=xRGB");
                // The format follows native byte order so each 4-byte pixel lines up with the int
                // RGB layout AppSinkListener copies into.
                appsink.setCaps(new Caps(caps));
                pipe.addMany(new Element[]{bin, appsink});
                Pipeline.linkMany(new Element[]{bin, appsink});
                pipe.play();
                // Gst.main blocks the thread it runs on, here mainThread, until the main loop quits.
                Gst.main();
            }
        });
        mainThread.start();
	}
	
	/**
	 * Does nothing if mainThread has not built the pipeline yet.
	 */
	public void stop(){
		if(pipe != null)
			pipe.stop();
	}

	@Override
	public void openCamera(final String[] commands) {
		// commands[0] is the pipeline description and the rest go to Gst.init; an empty array
		// fails here.
		String[] args = new String[commands.length - 1];
		System.arraycopy(commands, 1, args, 0, args.length);
        Gst.init("CameraTest", args);
        mainThread = new Thread(new Runnable() {

            public void run() {
            	Bin bin = Gst.parseBinFromDescription(commands[0], true);
                pipe = new Pipeline();
                AppSink appsink = new AppSink("ObraroAppSink");
                listener = new AppSinkListener(bin, appsink);
                appsink.set("emit-signals", true);
                appsink.set("sync", sync);
                appsink.set("drop", drop);
                appsink.connect((AppSink.NEW_PREROLL) listener);
                appsink.connect((AppSink.NEW_SAMPLE) listener);

                // setting rgb image with same width and height
                String caps = "video/x-raw,pixel-aspect-ratio=1/1,"
                        + (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)
                        ? "format=BGRx" : "format=xRGB");
                appsink.setCaps(new Caps(caps));
                pipe.addMany(new Element[]{bin, appsink});
                Pipeline.linkMany(new Element[]{bin, appsink});
                pipe.play();
                Gst.main();
            }
        });
        mainThread.start();
	}

	@Override
	public void finalizeProcess() {
	}

	@Override
	public BufferedImage getImage() throws Exception {
		Thread.yield();
		// listener is assigned on mainThread, so this throws NullPointerException until the
		// pipeline is built, then returns null until the first frame is copied.
		return listener.currentImage;
	}
	
	public double getFPS(){
		Thread.yield();
		return listener.fps;
	}

	@Override
	public BufferedImage getImage(String command) throws Exception {
		return null;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}
	
	public boolean getDrop(){
		return drop;
	}
	
	public void setDrop(boolean drop){
		this.drop = drop;
	}

}
