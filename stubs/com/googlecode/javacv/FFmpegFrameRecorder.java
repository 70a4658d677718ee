/*
 * Replacement for the old com.googlecode.javacv recorder, with only the members that the app calls.
 * The encoding is handed on to the served org.bytedeco javacv and ffmpeg.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.javacv.Java2DFrameConverter;

public class FFmpegFrameRecorder extends org.bytedeco.javacv.FFmpegFrameRecorder {
	private final Java2DFrameConverter converter = new Java2DFrameConverter();

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight) {
		super(filename, imageWidth, imageHeight);
	}

	/** Encodes the image as the next video frame. */
	public void record(IplImage image) throws Exception {
		record(converter.convert(image.image));
	}
}
