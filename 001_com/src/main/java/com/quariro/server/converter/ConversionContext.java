package com.quariro.server.converter;

/**
 * JAVA ImageConvert 서비스 컨버트 작업 컨텐스트
 *
 */
public class ConversionContext {
	private FileFormat fileFormat = FileFormat.UNKNOWN;	// 결과 이미지 형식
	private CompType compressFormat = CompType.UNKNOWN;	// 결과 이미지 압축 코덱 형식
	private String compressValue;						// 압축 수준 문자열
	private String imageSize;							// 이미지 크기 문자열
	private int resizePercent = 0; 						// 크기 조정 퍼센트 값, 50 = 50%  
	private int targetWidth = 0;						// 결과 이미지 폭, 픽셀단위
	private int targetHeight = 0;						// 결과 이미지 높이, 픽셀단위

	public ConversionContext() {
	}

	/**
	 * 기본 생성자
	 * @param fileFormat 결과 이미지 형식
	 * @param compressFormat 결과 이미지 압축 코덱 형식
	 * @param compressValue 압축 수준 문자열
	 * @param imageSize 이미지 크기 문자열
	 */
	public ConversionContext(FileFormat fileFormat, CompType compressFormat, String compressValue, String imageSize) {
		this.fileFormat = fileFormat;
		this.compressFormat = compressFormat;
		this.compressValue = compressValue;
		
		setImageSize(imageSize);	// imageSize 을 파싱한다.
	}
	
	// Static
	private static CompType bwCompressFormat = CompType.UNKNOWN;	// BW 결과 이미지 압축 코덱 형식
	private static String bwCompressValue = "";						// BW 결과 이미지 압축 수준 문자열
	private static CompType colorCompressFormat = CompType.UNKNOWN;	// GRAYSCALE or COLOR 결과 이미지 압축 코덱 형식
	private static String colorCompressValue = "";					// GRAYSCALE or COLOR 결과 이미지 압축 수준 문자열
	
	/**
	 * BW 결과 이미지의 압축 수준을 설정한다.
	 * @param compressFormat 이미지 압축 코덱 형식
	 * @param compressValue 압축 수준 문자열
	 * @return 설정값 정상여부
	 */
	public static boolean setBWCompress(CompType compressFormat, String compressValue) {
		bwCompressFormat = compressFormat;
		bwCompressValue = compressValue;
		return true;
	}

	/**
	 * GRAYSCALE or COLOR 결과 이미지의 압축 수준을 설정한다.
	 * @param compressFormat 이미지 압축 코덱 형식
	 * @param compressValue 압축 수준 문자열
	 * @return 설정값 정상여부
	 */
	public static boolean setColorCompress(CompType compressFormat, String compressValue) {
		colorCompressFormat = compressFormat;
		colorCompressValue = compressValue;
		return true;
	}

	//
	// Getter/Setter
	//

	public FileFormat getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(FileFormat fileFormat) {
		this.fileFormat = fileFormat;
	}

	public CompType getCompressFormat() {
		return compressFormat;
	}

	/**
	 * 압축 코덱 형식을 리턴한다.
	 * @param bitPerPixel 입력 이미지의 픽셀당 비트 수
	 * @return 압축 코덱 형식
	 */
	public CompType getCompressFormat(int bitPerPixel ) {
		if ( bitPerPixel == 1 ) {
			if ( !bwCompressFormat.equals(CompType.UNKNOWN) ) {
				return bwCompressFormat;
			}
		}
		else {
			if ( !colorCompressFormat.equals(CompType.UNKNOWN) ) {
				return colorCompressFormat;
			}
		}
		return this.compressFormat;
	}

	public void setCompressFormat(CompType compressFormat) {
		this.compressFormat = compressFormat;
	}

	public String getCompressValue() {
		return compressValue;
	}

	public double getCompressValueInDouble() {
		if ( compressValue != null && !compressValue.isEmpty()) {
			return Double.valueOf(compressValue);
		}
		return 0;
	}

	public int getCompressValueInInteger() {
		if ( compressValue != null && !compressValue.isEmpty()) {
			return Integer.valueOf(compressValue);
		}
		return 0;
	}

	/**
	 * 압축 수준 문자열을 리턴한다.
	 * @param bitPerPixel 입력 이미지의 픽셀당 비트 수
	 * @return 압축 수준 문자열
	 */
	public String getCompressValue(int bitPerPixel) {
		if ( bitPerPixel == 1 ) {
			if ( !bwCompressValue.isEmpty() ) {
				return bwCompressValue;
			}
		}
		else {
			if ( !colorCompressValue.isEmpty() ) {
				return colorCompressValue;
			}
		}
		return this.compressValue;
	}

	/**
	 * 압축 수준 문자열을 Double 형으로 리턴한다.
	 * @param bitPerPixel 입력 이미지의 픽셀당 비트 수
	 * @return 압축 수준 문자열
	 */
	public double getCompressValueInDouble(int bitPerPixel) {
		String value = getCompressValue(bitPerPixel);
		if ( value != null && !value.isEmpty()) {
			return Double.valueOf(value);
		}
		return 0;
	}

	/**
	 * 압축 수준 문자열을 Integer 형으로 리턴한다.
	 * @param bitPerPixel 입력 이미지의 픽셀당 비트 수
	 * @return 압축 수준 문자열
	 */
	public int getCompressValueInInteger(int bitPerPixel) {
		String value = getCompressValue(bitPerPixel);
		if ( value != null && !value.isEmpty()) {
			return Integer.valueOf(value);
		}
		return 0;
	}

	public void setCompressValue(String compressValue) {
		this.compressValue = compressValue;
	}

	public String getImageSize() {
		return imageSize;
	}

	/**
	 * 이미지 크기 문자열을 설정한다.
	 * @param imageSize 이미지 크기 문자열
	 */
	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
		
		this.resizePercent = 0; 	
		this.targetWidth = 0;		
		this.targetHeight = 0;		
		
		if ( imageSize == null || imageSize.isEmpty() ) {
			return;
		}
		
		if ( imageSize.endsWith("%") ) {
			this.resizePercent = Integer.valueOf(imageSize.substring(0, imageSize.length()-1));
		}
		else if ( imageSize.indexOf(",") >= 0 ) {
			int posComma = imageSize.indexOf(",");
			this.targetWidth = Integer.valueOf(imageSize.substring(0, posComma));
			this.targetHeight = Integer.valueOf(imageSize.substring(posComma+1, imageSize.length()));
		}
	}

	/**
	 * 이미지 크기 조정 퍼센트를 리턴한다.
	 * @return 이미지 크기 조정 퍼센트. 50--> 50%
	 */
	public int getResizePercent() {
		return resizePercent;
	}

	/**
	 * 이미지 폭을 리턴한다.(단위: pixel)
	 * @return 이미지 폭(단위: pixel)
	 */
	public int getTargetWidth() {
		return targetWidth;
	}

	/**
	 * 이미지 높이를 리턴한다.(단위: pixel)
	 * @return 이미지 높이(단위: pixel)
	 */
	public int getTargetHeight() {
		return targetHeight;
	}

	
}
