/*
 * Holds the available resolutions of one image and picks one by size. It can pick the resolution
 * closest to a width and height, the one closest to a height, or the URL of the one with the
 * lowest height.
 */
package com.jalnolin.android.merchant.service.model.place;

import shared.common.android.util.collection.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class Image implements Serializable {

	public List<ImageResolution> resolutions;

	/**
	 * An exact width and height match returns at once; otherwise the lowest score wins.
	 */
	public ImageResolution resolutionClosestTo(int width, int height) {

		ImageResolution closestResolution = null;
		// Only compared once closestResolution is set, so the first entry is always taken as the
		// starting candidate.
		int closestError = 0;

		// A null list throws NullPointerException, while an empty list makes the method return
		// null.
		for (ImageResolution resolution : resolutions) {

			if (resolution.width == width && resolution.height == height)
				return resolution;

			// For example, with a 100x100 target, 120x90 scores 20+10=30 and beats 100x140 at 40;
			// on a tie the strict comparison keeps the earlier entry.
			int totalError =
					Math.abs(resolution.width - width) + Math.abs(resolution.height - height);

			if (closestResolution == null || totalError < closestError) {
				closestResolution = resolution;
				closestError = totalError;
			}
		}

		return closestResolution;
	}

	/**
	 * 	Finds the closest size from a list of different sizes of images
	 */
	public ImageResolution resolutionClosestToHeight(int height) {

		ImageResolution closestResolution = null;
		int closestError = 0;

		for (ImageResolution resolution : resolutions) {

			int totalError = Math.abs(resolution.height - height);

			if (closestResolution == null || totalError < closestError) {
				closestResolution = resolution;
				closestError = totalError;
			}
		}

		return closestResolution;
	}

	/**
	 * Unlike the instance methods, this returns null for a null image or empty list; among equal
	 * heights the first listed wins.
	 */
	public static String getSmallestResolutionUrl(Image image) {
		ImageResolution smallestResolution = null;
		if (image != null) {
			if (!CollectionUtils.isEmpty(image.resolutions)) {
				for (ImageResolution resolution : image.resolutions) {
					if (smallestResolution == null
							|| smallestResolution.height > resolution.height) {
						smallestResolution = resolution;
					}
				}
			}
		}
		return smallestResolution != null ? smallestResolution.url : null;
	}

}
