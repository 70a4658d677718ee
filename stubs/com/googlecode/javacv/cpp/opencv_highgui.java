/*
 * Replacement for the old com.googlecode.javacv opencv_highgui, with only the member that the app
 * calls. Images are read with javax.imageio.
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import javax.imageio.ImageIO;

import java.io.File;
import java.io.IOException;

public class opencv_highgui {
	/** Loads an image file; a missing or unreadable file throws. */
	public static IplImage cvLoadImage(String filename) throws IOException {
		IplImage image = new IplImage();
		image.image = ImageIO.read(new File(filename));
		if (image.image == null) {
			throw new IOException("Unreadable image: " + filename);
		}
		return image;
	}
}
