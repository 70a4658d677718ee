package com.lorvivio.ffmpegsample;

/**
 * Static state passed between screens. It lasts only as long as the app process.
 */
public class SavedData {
	public static int speedframe=0;	//Selected speed factor
	public static int fps=0;		//Saved fps of vid
	public static String videoName;
	public static String videoPath;
}
