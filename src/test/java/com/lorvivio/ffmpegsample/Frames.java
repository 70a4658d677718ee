package com.lorvivio.ffmpegsample;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

/** Plainly different solid frames: frame i has its own colour, and a decoded pixel tells i back. */
class Frames {
	static final File FOLDER = new File("/sdcard/ABC");

	private static int colour(int i) {
		return (i % 10) * 25 << 16 | (i / 10) * 25 << 8 | 128;
	}

	static BufferedImage frame(int i, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, colour(i));
			}
		}
		return image;
	}

	/** Asserts that the centre of the image is frame i's colour, give or take coding losses. */
	static void assertFrame(int i, BufferedImage image) {
		int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
		String seen = "frame " + i + " seen as " + Integer.toHexString(rgb);
		assertEquals(seen, colour(i) >> 16 & 0xff, rgb >> 16 & 0xff, 10);
		assertEquals(seen, colour(i) >> 8 & 0xff, rgb >> 8 & 0xff, 10);
	}

	static void clear() {
		FOLDER.mkdirs();
		for (File file : FOLDER.listFiles()) {
			file.delete();
		}
	}
}
