/*
 * Holds four page output settings as raw strings, each stored exactly as received. Jackson fills
 * it through the default constructor and setters and skips unknown JSON properties.
 * SformStreamingRequest extends it to add a file id and page number.
 */
package com.selberia.webform.sform.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageRequestOption {
	private String fileFormat;
	private String compressFormat;
	/**
	 * Kept as text with no parsing or range check here, so any numeric meaning is the reader's
	 * job.
	 */
	private String compressValue;
	private String imageSize;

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

	/**
	 * The label reads "PageRequest" rather than the class name; SformStreamingRequest overrides
	 * this with its own output.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PageRequest [fileFormat=");
		builder.append(fileFormat);
		builder.append(", compressFormat=");
		builder.append(compressFormat);
		builder.append(", compressValue=");
		builder.append(compressValue);
		builder.append(", imageSize=");
		builder.append(imageSize);
		builder.append("]");
		return builder.toString();
	}
}
