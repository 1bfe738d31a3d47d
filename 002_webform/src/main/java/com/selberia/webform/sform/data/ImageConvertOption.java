/*
 * Holds the settings for one image conversion: source and target paths, output and compression
 * formats, compression rate, quality level, file size, resize percent, and width and height. An
 * instance is made only through the nested Builder, either by chained calls in code or by Jackson
 * when reading JSON. Builder methods each store one value and return the same builder. build()
 * then copies every field into a new object through the private constructor. The outer class has
 * no setters, so a built object does not change afterwards, and any option never set keeps its
 * Java default of null, 0 or 0.0.
 */
package com.selberia.webform.sform.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Jackson has to go through Builder because the class's only constructor is private and takes a
 * Builder, so there is no no-arg constructor to deserialize into.
 */
@JsonDeserialize(builder = ImageConvertOption.Builder.class)
public class ImageConvertOption {

	private String srcPath;
	private String targetPath;
	private String fileFormat;
	private String compressFormat;
	private double compressRate;
	private int qualityLevel;
	private int fileSize;
	private int resizePercent;
	private int width;
	private int height;

	public String getSrcPath() {
		return srcPath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public String getCompressFormat() {
		return compressFormat;
	}

	public double getCompressRate() {
		return compressRate;
	}

	public int getQualityLevel() {
		return qualityLevel;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getResizePercent() {
		return resizePercent;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * ignoreUnknown drops JSON properties that have no matching builder method instead of failing.
	 * withPrefix "" maps a property such as "width" straight onto the method width(int), and
	 * buildMethodName names build() as the finishing step.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
	public static class Builder {

		/**
		 * These mirror the outer fields one for one; the outer object only receives them when
		 * build() runs.
		 */
		private String srcPath;
		private String targetPath;
		private String fileFormat;
		private String compressFormat;
		private double compressRate;
		private int qualityLevel;
		private int fileSize;
		private int resizePercent;
		private int width;
		private int height;

		/**
		 * Jackson matches on the method name, not the parameter, so JSON "srcPath" lands here even
		 * though the parameter is called path.
		 */
		public Builder srcPath(String path) {
			this.srcPath = path;
			return this;
		}
		
		public Builder targetPath(String path) {
			this.targetPath = path;
			return this;
		}
		
		public Builder fileFormat(String fileFormat) {
			this.fileFormat = fileFormat;
			return this;
		}
		
		public Builder compressFormat(String compressFormat) {
			this.compressFormat = compressFormat;
			return this;
		}
		
		public Builder compressRate(double compressRate) {
			this.compressRate = compressRate;
			return this;
		}
		
		public Builder qualityLevel(int qualityLevel) {
			this.qualityLevel = qualityLevel;
			return this;
		}
		
		public Builder fileSize(int fileSize) {
			this.fileSize = fileSize;
			return this;
		}
		
		public Builder resizePercent(int resizePercent) {
			this.resizePercent = resizePercent;
			return this;
		}
		
		public Builder width(int width) {
			this.width = width;
			return this;
		}
		
		public Builder height(int height) {
			this.height = height;
			return this;
		}

		/**
		 * Each call returns a new object. Fields are strings or primitives, so changing the
		 * builder afterwards leaves objects already built untouched.
		 */
		public ImageConvertOption build() {
			return new ImageConvertOption(this);
		}
	}

	/**
	 * A field added to both classes must also be copied here, or it stays at its default in every
	 * built object.
	 */
	private ImageConvertOption(Builder builder) {
		this.srcPath = builder.srcPath;
		this.targetPath = builder.targetPath;
		this.fileFormat = builder.fileFormat;
		this.compressFormat = builder.compressFormat;
		this.compressRate = builder.compressRate;
		this.qualityLevel = builder.qualityLevel;
		this.fileSize = builder.fileSize;
		this.resizePercent = builder.resizePercent;
		this.width = builder.width;
		this.height = builder.height;
	}

	/**
	 * All ten fields print in declaration order, so an unset option shows as null or 0, for
	 * example "resizePercent=0".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ImageConvertOption [srcPath=");
		builder.append(srcPath);
		builder.append(", targetPath=");
		builder.append(targetPath);
		builder.append(", fileFormat=");
		builder.append(fileFormat);
		builder.append(", compressFormat=");
		builder.append(compressFormat);
		builder.append(", compressRate=");
		builder.append(compressRate);
		builder.append(", qualityLevel=");
		builder.append(qualityLevel);
		builder.append(", fileSize=");
		builder.append(fileSize);
		builder.append(", resizePercent=");
		builder.append(resizePercent);
		builder.append(", width=");
		builder.append(width);
		builder.append(", height=");
		builder.append(height);
		builder.append("]");
		return builder.toString();
	}
}
