package com.google.ads;

/** Stand-in for AdMob's banner size. */
public class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Whether an ad of width x height fits this size exactly. */
	public boolean isSizeAppropriate(int width, int height) {
		return this.width == width && this.height == height;
	}
}
