/*
 * Replacement for the old com.googlecode.javacv grabber, with only the members that the app calls.
 * The decoding is handed on to the served org.bytedeco javacv and ffmpeg.
 */
package com.googlecode.javacv;

public class FFmpegFrameGrabber extends org.bytedeco.javacv.FFmpegFrameGrabber {
	public FFmpegFrameGrabber(String filename) {
		super(filename);
	}
}
