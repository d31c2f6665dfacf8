package com.qualenix.utils;

// Same order as iOS UIImageOrientation: the value is stored in data.xfo
public enum ImageOrientation {
	UIImageOrientationUp,
	UIImageOrientationDown,
	UIImageOrientationLeft,
	UIImageOrientationRight,
	UIImageOrientationUpMirrored,
	UIImageOrientationDownMirrored,
	UIImageOrientationLeftMirrored,
	UIImageOrientationRightMirrored;

	public int getValue() {
		return ordinal();
	}
}
