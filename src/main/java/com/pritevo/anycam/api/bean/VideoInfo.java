/*
 * Holds a camera's picture settings: four integer levels, two mirror flags and two modes kept as
 * strings, each with its own getter and setter.
 */
package com.pritevo.anycam.api.bean;

/**
 * A camera's image options (object "ImageGetOpt" of its answer 1039).
 */
public class VideoInfo {
	/**
	 * The setters store any int; no range is checked for any of the four levels.
	 */
	private int color;
	private int contrast;
	/**
	 * Until set, the two flags are false, the ints are 0 and the strings are null.
	 */
	private boolean horizontalRotation;
	/**
	 * infrared and sceneMode are text, so callers compare them as strings.
	 */
	private String infrared;
	private int lightness;
	private int saturation;
	private String sceneMode;
	private boolean verticalRotation;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public boolean isHorizontalRotation() {
		return horizontalRotation;
	}

	public void setHorizontalRotation(boolean horizontalRotation) {
		this.horizontalRotation = horizontalRotation;
	}

	public String getInfrared() {
		return infrared;
	}

	public void setInfrared(String infrared) {
		this.infrared = infrared;
	}

	public int getLightness() {
		return lightness;
	}

	public void setLightness(int lightness) {
		this.lightness = lightness;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public String getSceneMode() {
		return sceneMode;
	}

	public void setSceneMode(String sceneMode) {
		this.sceneMode = sceneMode;
	}

	public boolean isVerticalRotation() {
		return verticalRotation;
	}

	public void setVerticalRotation(boolean verticalRotation) {
		this.verticalRotation = verticalRotation;
	}
}
