/*
 * Turns a numbered run of JPEG frames into cartoon-style frames through four
 * ObraroBufferedRunnable stages chained with setNext, each run on its own thread. Stage one reads
 * frame i, scales it to 0.75 size, strengthens its colour in HSB and applies one bilateral filter
 * pass. Stages two and three each poll an image, filter it again and push the result with
 * pushObject. Stage four quantises colours, smooths, sharpens, stretches the image to 1920x1080
 * and writes a JPEG. Stages one and four keep separate counters that both start at begin, so
 * output numbers match input numbers while frames arrive in order.
 */
package obraro.test;

import obraro.drawing.GraphicsIO;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class CartoonConverter {

	/**
	 * First frame number read and written; stage one stops after frame 4807.
	 */
	static int begin = 3026;

	public static void main(String[] args) throws Exception {

		ObraroBufferedRunnable service1 = new ObraroBufferedRunnable();

		ObraroBufferedRunnable service2 = new ObraroBufferedRunnable();
		ObraroBufferedRunnable service3 = new ObraroBufferedRunnable();
		ObraroBufferedRunnable service4 = new ObraroBufferedRunnable();

		service1.al = new ActionListener() {
			int i = begin;

			public void actionPerformed(ActionEvent e) {

				// Each call handles at most one frame; once i reaches 4808, later calls do
				// nothing.
				if (i < 4808) {
					ObraroBufferedRunnable rbl = (ObraroBufferedRunnable) e.getSource();

					BufferedImage bImage = null;
					try {
						bImage = GraphicsIO.readBufferedImage("C:\\Users\\user\\Documents\\cartoon\\" + i + ".jpg");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					bImage = GraphicsIO.scaleImageByInterpolation(bImage,0.75);
					int image[][] = GraphicsIO.convertToIntegerArray(bImage);

					int w = image[0].length;
					int h = image.length;

					// These loop counters shadow the frame counter i; the i++ after the loops
					// advances the counter field.
					for (int i = 0; i < h; i++) {
						for (int j = 0; j < w; j++) {
							int r = GraphicsIO.getRed(image[i][j]);
							int g = GraphicsIO.getGreen(image[i][j]);
							int b = GraphicsIO.getBlue(image[i][j]);

							float[] hsv = new float[3];
							Color.RGBtoHSB(r, g, b, hsv);
							// Each HSB component is scaled and then clamped to 1.
							hsv[0] *= 1.05;
							// For example, saturation 0.7 becomes 1.12 and is clamped to 1 below.
							hsv[1] *= 1.6;
							hsv[2] *= 1.1;

							for (int k = 0; k < hsv.length; k++)
								if (hsv[k] > 1)
									hsv[k] = 1;

							image[i][j] = Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]) | 0xff000000;
						}// for j
					}// for i

					// bilateral filter
					BilateralFilter bf = new BilateralFilter(4, 2);
					image = bf.bruteForce(image);

					rbl.pushObject(image);

					i++;
				}

			}
		};

		service1.setNext(service2);

		service2.al = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ObraroBufferedRunnable r = (ObraroBufferedRunnable) e.getSource();
				if (r.getDataBufferSize() > 0) {
					int[][] image = (int[][]) r.poll();
					// bilateral filter
					BilateralFilter bf = new BilateralFilter(4, 2);
					image = bf.bruteForce(image);
					r.pushObject(image);
				}
			}
		};

		service2.setNext(service3);

		service3.al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ObraroBufferedRunnable r = (ObraroBufferedRunnable) e.getSource();
				if (r.getDataBufferSize() > 0) {
					int[][] image = (int[][]) r.poll();
					// bilateral filter
					BilateralFilter bf = new BilateralFilter(4, 2);
					image = bf.bruteForce(image);
					r.pushObject(image);
				}
			}
		};

		service3.setNext(service4);

		service4.al = new ActionListener() {

			int i = begin;

			public void actionPerformed(ActionEvent e) {
				ObraroBufferedRunnable rbl = (ObraroBufferedRunnable) e.getSource();
				if (rbl.getDataBufferSize() > 0) {
					System.out.println("5.2");
					int image[][] = (int[][]) rbl.poll();
					int h = image.length;
					int w = image[0].length;
					// Per pixel, diffImage first holds the largest difference to any in-bounds
					// neighbour; border pixels simply compare fewer neighbours.
					int diffImage[][] = new int[h][w];
					boolean diffMap[][] = new boolean[h][w];

					// largest colour difference to the 3x3 neighbourhood
					for (int i = 0; i < h; i++)
						for (int j = 0; j < w; j++) {
							int r = GraphicsIO.getRed(image[i][j]);
							int g = GraphicsIO.getGreen(image[i][j]);
							int b = GraphicsIO.getBlue(image[i][j]);
							for (int i2 = -1; i2 < 2; i2++) {
								int y = i + i2;
								for (int j2 = -1; j2 < 2; j2++) {
									int x = j + j2;
									if (y >= 0 && x >= 0 && y < h && x < w) {
										// Mean absolute channel difference with integer division;
										// for example, differences 30, 0 and 1 give 31/3 = 10.
										int diff = (Math.abs(r - GraphicsIO.getRed(image[y][x]))
												+ Math.abs(g - GraphicsIO.getGreen(image[y][x]))
												+ Math.abs(b - GraphicsIO.getBlue(image[y][x]))) / 3;
										if (diff > 10)
											diffMap[i][j] = true;
										if (diffImage[i][j] < diff)
											diffImage[i][j] = diff;
									}
								}
							}
						}

					// coarse colour steps on edges, fine steps elsewhere
					int edgeStep = 75;
					int colourStep = 6;
					for (int i = 0; i < h; i++)
						for (int j = 0; j < w; j++) {
							int r = GraphicsIO.getRed(image[i][j]);
							int g = GraphicsIO.getGreen(image[i][j]);
							int b = GraphicsIO.getBlue(image[i][j]);
							// A pixel whose strongest neighbour difference exceeds 32 is snapped
							// to multiples of 75, so red 200 becomes 150. Any other pixel is
							// snapped to multiples of 6, so 200 becomes 198. Each cell is read
							// before being overwritten with its colour, so reusing the array is
							// consistent.
							if (diffImage[i][j] > 32)
								diffImage[i][j] = GraphicsIO.getARGB(255, r / edgeStep * edgeStep, g / edgeStep * edgeStep, b / edgeStep * edgeStep);
							else
								diffImage[i][j] = GraphicsIO.getARGB(255, r / colourStep * colourStep, g / colourStep * colourStep, b / colourStep * colourStep);

						}

					diffImage = GraphicsIO.applyMedianFilter(diffImage);
					diffImage = GraphicsIO.applySharpenFilter(diffImage);

					// The factors stretch the image to 1920x1080.
					diffImage = GraphicsIO.scaleImage(diffImage,1920.0/diffImage[0].length,1080.0/diffImage.length);

					try {
						GraphicsIO.saveImage(GraphicsIO.convertArrayToJPEGImage(diffImage), "JPEG",
								"C:\\Users\\user\\Documents\\cartoon_out\\" + i + ".jpg");
						// The counter advances only after a successful save, so after a failed
						// write the next image is saved under the same number.
						i++;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					System.out.println("finished...");
				}
			}
		};
		
		// Starts the last stage first and the first stage last, 100 ms apart, so each consumer is
		// running before its producer starts.
		new Thread(service4).start();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
		}
		new Thread(service3).start();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
		}
		new Thread(service2).start();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
		}
		new Thread(service1).start();
	}// main
}
