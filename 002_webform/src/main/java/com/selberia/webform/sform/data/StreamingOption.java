/*
 * Carries the output settings used for streaming, the same four strings as PageRequestOption, plus
 * two flags. The two constructors differ only in how converting is set: the five-argument one
 * always sets it to true, and the six-argument one takes it from the caller. thumbnail always
 * comes from the caller. Every field also has a setter, so a caller may change any value after
 * construction.
 */
package com.selberia.webform.sform.data;

public class StreamingOption {
	private String fileFormat;
	private String compressFormat;
	private String compressValue;
	private String imageSize;
	/**
	 * Filled from the constructor parameter thumb.
	 */
	private boolean thumbnail;
	/**
	 * True unless the six-argument constructor is given false or setConverting(false) is called
	 * later.
	 */
	private boolean converting;
	
	/**
	 * Same as calling the six-argument constructor with conv set to true.
	 */
	public StreamingOption(String fileFormat, String compressFormat, String compressValue, String imageSize,
			boolean thumb) {
		this.fileFormat = fileFormat;
		this.compressFormat = compressFormat;
		this.compressValue = compressValue;
		this.imageSize = imageSize;
		this.thumbnail = thumb;
		this.converting = true;
	}
	
	/**
	 * The only constructor that can start an object with converting false.
	 */
	public StreamingOption(String fileFormat, String compressFormat, String compressValue, String imageSize,
			boolean thumb, boolean conv) {
		this.fileFormat = fileFormat;
		this.compressFormat = compressFormat;
		this.compressValue = compressValue;
		this.imageSize = imageSize;
		this.thumbnail = thumb;
		this.converting = conv;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getCompressFormat() {
		return compressFormat;
	}

	public void setCompressFormat(String compressFormat) {
		this.compressFormat = compressFormat;
	}

	public String getCompressValue() {
		return compressValue;
	}

	public void setCompressValue(String compressValue) {
		this.compressValue = compressValue;
	}

	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public boolean isThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(boolean thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isConverting() {
		return converting;
	}

	public void setConverting(boolean converting) {
		this.converting = converting;
	}

	/**
	 * Booleans print as true or false, for example "thumbnail=true, converting=true".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StreamingOption [fileFormat=");
		builder.append(fileFormat);
		builder.append(", compressFormat=");
		builder.append(compressFormat);
		builder.append(", compressValue=");
		builder.append(compressValue);
		builder.append(", imageSize=");
		builder.append(imageSize);
		builder.append(", thumbnail=");
		builder.append(thumbnail);
		builder.append(", converting=");
		builder.append(converting);
		builder.append("]");
		return builder.toString();
	}
}
