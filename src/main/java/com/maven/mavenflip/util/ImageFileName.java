/*
 * Rewrites an image name to a size variant: any _normal.jpg, _thumb.jpg or .jpg suffix is
 * stripped, then BIG, NORMAL or, otherwise, the thumbnail suffix is appended. For example,
 * "a_thumb.jpg" with "BIG" gives "a.jpg". Names without "jpg" are returned unchanged.
 */
package com.maven.mavenflip.util;

public class ImageFileName {
	
	public static String getFileNameMavenFlip(String image, String type) {
		if (image.contains("jpg")) {
			if (image.contains("_normal.jpg")) {
				image = image.replace("_normal.jpg", "");
			} else if (image.contains("_thumb.jpg")) {
				image = image.replace("_thumb.jpg", "");
			} else {
				image = image.replace(".jpg", "");
			}
			if ("BIG".equals(type)) {
				image = image.concat(".jpg");
			} else if ("NORMAL".equals(type)){
				image = image.concat("_normal.jpg");
			} else {
				image = image.concat("_thumb.jpg");
			}			
			
			return image;
			
		}
		return image;
	}
	
	public static String getFileNameMavenFlip(String image) {
		// The empty type falls through to the thumbnail suffix.
		return getFileNameMavenFlip(image,"");
	}

}
