/*
 * Stand-in for the old AdMob SDK's ad request. Nothing is sent anywhere.
 */
package com.google.ads;

public class AdRequest {
	public void addTestDevice(String deviceId) {
	}
}
