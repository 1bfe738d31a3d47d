/*
 * Maps between integer format codes, short format names and the FileFormat enum, and between
 * integer colour types and ColorFormat. The two instance methods pass a path or a byte array to
 * inherited getFileType methods and turn the returned code into a FileFormat, falling back to
 * UNKNOWN for any code outside the table.
 */
package com.quariro.server.pagestreaming.fileformatinfo;

import com.quariro.server.codec.ImageIOJNI;

public class FileFormatInfo extends ImageIOJNI {

	public enum FileFormat {
		UNKNOWN(0, "unknown"),
		BMP(1, "bmp"), 
		JPEG(2, "jpg"), 
		JPEG2000(3, "jp2"), 
		TIFF(4, "tif"), 
		JBIG2(5, "jb2"), 
		IZT(6, "izt"), 
		GIF(7, "gif"), 
		PNG(8, "png"), 
		PDF(11, "pdf");
		
		private int code;
		private String name;

		FileFormat(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public int getCode() {
			return code;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean isUnknown() {
			if(this.code == 0) {
				return true;
			}
			return false;
		}
		
		/**
		 * Linear scan that returns the first constant whose code matches; 9, 10 and any other
		 * unlisted value give UNKNOWN.
		 */
		public static FileFormat valueFor(int code) {

			for (FileFormat ff : FileFormat.values()) {
				if (ff.code == code) {
					return ff;
				}
			}

			return FileFormat.UNKNOWN;
		}
		
		/**
		 * Matches case-insensitively against the short names, so "JPG" gives JPEG but "jpeg" gives
		 * UNKNOWN; a null name matches nothing and also gives UNKNOWN.
		 */
		public static FileFormat valueForName(String name) {

			for (FileFormat ff : FileFormat.values()) {
				if (ff.name.equalsIgnoreCase(name)) {
					return ff;
				}
			}

			return FileFormat.UNKNOWN;
		}
	}

	/**
	 * Returns the same number as getCode for every constant, so UNKNOWN maps to 0, which
	 * ImageProcessor rejects as an output type; a null argument throws NullPointerException at the
	 * switch.
	 */
	public static int convertFileType(FileFormat ff) {

		int convertFileFormat = 0;

		switch (ff) {
		case UNKNOWN:
			convertFileFormat = 0;
			break;
		case BMP:
			convertFileFormat = 1;
			break;
		case JPEG:
			convertFileFormat = 2;
			break;
		case JPEG2000:
			convertFileFormat = 3;
			break;
		case TIFF:
			convertFileFormat = 4;
			break;
		case JBIG2:
			convertFileFormat = 5;
			break;
		case IZT:
			convertFileFormat = 6;
			break;
		case GIF:
			convertFileFormat = 7;
			break;
		case PNG:
			convertFileFormat = 8;
			break;
		case PDF:
			convertFileFormat = 11;
			break;
		default:
			break;
		}
		return convertFileFormat;
	}
	
	public enum ColorFormat { 
		UNKNOWN, 
		BW, 
		GRAY, 
		COLOR 
	}
	

	public FileFormat getFileFormat_File(String inputFile) {
		int fileType = super.getFileType_FILE(inputFile);
		return FileFormat.valueFor(fileType);
	}

	/**
	 * The full array length is passed as the data length; a null array throws NullPointerException
	 * before the inherited call.
	 */
	public FileFormat getFileFormat_Mem(byte[] inputData) {
		int fileType = super.getFileType_Mem(inputData, inputData.length);
		return FileFormat.valueFor(fileType);

	}
	
	/**
	 * Only 1, 2 and 3 map to BW, GRAY and COLOR; every other value, including 0, yields UNKNOWN.
	 */
	public static ColorFormat convertToColorFormat(int colorType) {
		
		ColorFormat colorFormat = ColorFormat.UNKNOWN;
		
		switch(colorType) {
		
			case 1:
				colorFormat = ColorFormat.BW;
				break;
				
			case 2:
				colorFormat = ColorFormat.GRAY;
				break;
				
			case 3:
				colorFormat = ColorFormat.COLOR;
				break;
			
			default:
				break;
				
		}

		return colorFormat;
	}

}
