/*
 * Receives preroll and sample callbacks from an AppSink, keeps a running frame rate, and hands
 * each pulled sample to rgbFrame. rgbFrame copies the sample's pixels on a new thread into a fresh
 * BufferedImage and publishes it through currentImage. Only one copy runs at a time. A sample that
 * arrives while another is being copied is disposed without being read.
 */
package obraro.camera.gstreamer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.freedesktop.gstreamer.Bin;
import org.freedesktop.gstreamer.Buffer;
import org.freedesktop.gstreamer.FlowReturn;
import org.freedesktop.gstreamer.Sample;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.elements.AppSink;

public class AppSinkListener implements AppSink.NEW_SAMPLE, AppSink.NEW_PREROLL {

    public final Lock bufferLock = new ReentrantLock();
    boolean updatePending = false;
    protected long begin;
    protected long count = 0;
    public double fps;
    public volatile BufferedImage currentImage = null;
    protected final Bin bin;
    protected final AppSink appsink;

    public AppSinkListener(Bin bin, AppSink appsink) {
        this.bin = bin;
        this.appsink = appsink;
    }

    /**
     * Returns at once, so the GStreamer callback is not held up by the copy. The spawned thread
     * owns the sample and disposes it on each path: lock busy, copy done, or exception.
     */
    public void rgbFrame(final Sample sample) {
    	new Thread(new Runnable(){
    		@Override
    		public void run(){
    			Buffer buffer = null;
    			// skip this frame if another one is being copied; the preroll and the first sample
    			// share one buffer, which only the lock holder maps
    			if(!bufferLock.tryLock()){
    				sample.dispose();
    				return;
    			}
    			try {
                    Structure capsStruct = sample.getCaps().getStructure(0);
                    int width = capsStruct.getInteger("width");
                    int height = capsStruct.getInteger("height");
                    buffer = sample.getBuffer();
                    ByteBuffer bb = buffer.map(false);
                    IntBuffer rgb = bb.asIntBuffer();
                    
                    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    image.setAccelerationPriority(0);
                    
                    int[]pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
                    // Copies one int per pixel, width*height of them (a 640x480 frame gives
                    // 307200), straight into the image's backing array.
                    rgb.get(pixels,0,width*height);
                    // published only once filled, for readers on other threads
                    currentImage = image;

                    buffer.unmap();
                    sample.dispose();
		} catch (Exception ex) {
		    sample.dispose();
		    if (buffer != null) {
			buffer.unmap();
		    }

                }
                bufferLock.unlock();
                System.gc();
    		}
    	}).start();
    }

    @Override
    public FlowReturn newSample(AppSink elem) {
        Sample sample = elem.pullSample();
        count ++;
        //update fps at every frame
        fps = 1000.0 * count / (System.currentTimeMillis() - begin);
        rgbFrame(sample);
        return FlowReturn.OK;
    }

    @Override
    public FlowReturn newPreroll(AppSink elem) {
        Sample sample = elem.pullPreroll();
        // begin is set only here, so every rate computed in newSample is measured from the
        // preroll, which also counts as the first frame.
        begin = System.currentTimeMillis();
        count ++;
        rgbFrame(sample);
        return FlowReturn.OK;
    }
}
