/*
 * Pixel size and URL of one rendition of an image, compared by Image when it picks a size.
 */
package com.jalnolin.android.merchant.service.model.place;

import java.io.Serializable;

public class ImageResolution implements Serializable {

	public String url;
	public int width;
	public int height;

}
