/*
 * Replacement for the old com.googlecode.javacv opencv_core, with only the members that the app
 * calls: an image is held as a java.awt BufferedImage.
 */
package com.googlecode.javacv.cpp;

import java.awt.image.BufferedImage;

public class opencv_core {
	public static class IplImage {
		public BufferedImage image;
	}
}
