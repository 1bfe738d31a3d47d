/*
 * Maps file extensions to MIME types and flags which types are raster images. fromMime scans the
 * constants in declaration order and returns the first whose MIME matches ignoring case. Anything
 * unmatched, null included, yields DEFAULT.
 */
package com.selberia.webform.common.utils;

/**
 * 미디어 타입 (확장자, MIME)
 */
public enum MediaTypes {
	/**
	 * Empty extension and not an image; the fallback for fromMime.
	 */
	DEFAULT("", "application/octet-stream", false),
	TXT("txt", "text/plain", false),
	JOSN("json", "application/json", false),
	URL("url", "text/uri-list", false),
	SVG("svg", "image/svg+xml", false),
	PDF("pdf", "application/pdf", false),
	BMP("bmp", "image/bmp", true),
	JPG("jpg", "image/jpeg", true),
	/**
	 * JPG, JPEG and JPE share "jpg" and "image/jpeg", so fromMime("image/jpeg") returns JPG, the
	 * first in order.
	 */
	JPEG("jpg", "image/jpeg", true),
	JPE("jpg", "image/jpeg", true),
	PNG("png", "image/png", true),
	GIF("gif", "image/gif", true),
	/**
	 * TIF comes before TIFF, so fromMime("image/tiff") returns TIF with extension "tif".
	 */
	TIF("tif", "image/tiff", true),
	TIFF("tiff", "image/tiff", true);

	private final String extension;
	private final String mime;
	private final boolean image;

	private MediaTypes(String extension, String mime, boolean image) {
		this.extension = extension;
		this.mime = mime;
		this.image = image;
	}

	public String getExtension() {
		return extension;
	}

	public String getMime() {
		return mime;
	}

	public boolean isImage() {
		return image;
	}

	public static MediaTypes fromMime(String mime) {
		for (MediaTypes type : values()) {
			if (type.mime.equalsIgnoreCase(mime)) {
				return type;
			}
		}
		return DEFAULT;
	}
}
