package com.quariro.server.converter.codecWrapper;

import com.quariro.server.converter.ColorFormat;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;

import java.io.IOException;

/**
 * <pre>
 * 이미지 파일을 나타내는 추상 클래스
 * 이미지 파일 정보 및 파일별 다른 처리를 담당하는 추상 클래스
 * 추상 클래스를 상속받아 파일 별 파일 처리를 정의토록 함
 * ImageIOWrapper 로 등록된 Lib 접근을 위한 getImageIO 메소드 정의, 해당 Imageio Lib 를 사용토록 함
 * 생성자를 통해 InziFile 객체를 생성하면서 필요하지 않는 파일정보의 경우 해당 필드를 null 로 셋팅, 파일 포맷을 통해 InziFile 객체 생성
 * </pre>
 */
public abstract class InziFile {
	/** ImageIO(CPP) 제어를 위한 객체 */
	private static ImageIOWrapper imageIOWrapper = null;

	public static ImageIOWrapper getImageIO() {
		if (imageIOWrapper == null) {
			imageIOWrapper = new ImageIOWrapper();
		}
		return imageIOWrapper;
	}

	/**
	 * <pre>
	 * 해당 filePath 파일에 접근해서 파일 포맷을 얻어온다.
	 * 해당 파일 포맷에 맞는 이미지 구현 객체를 생성하여 반환
	 * 이미지 파일이 아닌 경우, null 리턴
	 * </pre>
	 * 
	 * @param filePath 이미지 파일 경로
	 * @return 파일에 맞는 InziFile 객체
	 */
	public static InziFile makeFile(String filePath) {
		FileFormat fileFormat = getImageIO().getFileFormat(filePath);

		InziFile inziFile = null;
		if (fileFormat == FileFormat.TIFF) {
			inziFile = new TifFile(filePath);
			inziFile.setFileFormat(fileFormat);
		} else if(fileFormat == FileFormat.PDF){
			inziFile = new PdfFile(filePath);
			inziFile.setFileFormat(fileFormat);
		} else if (fileFormat != FileFormat.UNKNOWN) {
			inziFile = new ImageFile(filePath);
			inziFile.setFileFormat(fileFormat);
		}
		return inziFile;
	}

	/**
	 * <pre>
	 * 해당 바이너리에서 파일 포맷을 얻어온다.
	 * 해당 파일 포맷에 맞는 이미지 구현 객체를 생성하여 반환
	 * 이미지 파일이 아닌 경우, null 리턴
	 * </pre>
	 * 
	 * @param fileBinary 이미지 파일 바이너리
	 * @return 파일에 맞는 InziFile 객체
	 */
	public static InziFile makeFile(byte[] fileBinary) {
		FileFormat fileFormat = getImageIO().getFileFormat(fileBinary);

		InziFile inziFile = null;
		if (fileFormat == FileFormat.TIFF) {
			inziFile = new TifFile(fileBinary);
			inziFile.setFileFormat(fileFormat);
		} else if(fileFormat == FileFormat.PDF){
			inziFile = new PdfFile(fileBinary);
			inziFile.setFileFormat(fileFormat);
		} else if (fileFormat != FileFormat.UNKNOWN) {
			inziFile = new ImageFile(fileBinary);
			inziFile.setFileFormat(fileFormat);
		}
		return inziFile;
	}

	/** 해당 InziFile 객체를 파일을 통해 생성 했는지, 바이너리를 통해 생성 했는지에 대한 플래그 변수 */
	protected boolean isMemory = false;
	/** 이미지 파일 경로 */
	protected String filePath = null;
	/** 이미지 파일 바이너리 */
	protected byte[] fileBinary = null;
	/** 이미지 파일 포맷 */
	protected FileFormat fileFormat = null;

	/**
	 * 이미지 파일 생성자
	 * @param filePath 이미지 파일 경로
	 */
	public InziFile(String filePath) {
		this.isMemory = false;
		this.filePath = filePath;
		this.fileBinary = null;
	}

	/**
	 * 이미지 파일 생성자
	 * @param fileBinary 이미지 파일 바이너리
	 */
	public InziFile(byte[] fileBinary) {
		this.isMemory = true;
		this.fileBinary = fileBinary;
		this.filePath = null;
	}

	/**
	 * 해당 InziFile 객체 파일 포맷을 반환한다.
	 * @return 이미지 파일 포맷
	 */
	public FileFormat getFileFormat() {
		if (fileFormat == null) {
			if (isMemory)
				fileFormat = getImageIO().getFileFormat(fileBinary);
			else
				fileFormat = getImageIO().getFileFormat(filePath);
		}
		return fileFormat;
	}
	
	public void setFileFormat(FileFormat fileFormat) {
		this.fileFormat = fileFormat;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public byte[] getFileBinary() {
		return fileBinary;
	}

	public boolean isMemory() {
		return isMemory;
	}

	/**
	 * 이미지 전체 페이지 개수를 반환한다.
	 * @return 이미지 전체 페이지 개수
	 */
	public abstract int getPageCount();

	/**
	 * 페이지 이미지 바이너리 반환
	 * @param page 페이지 번호 (1부터...)
	 * @return 이미지 페이지 바이너리
	 * @exception IOException 이미지 페이지의 binary 를 읽을 수 없는 경우
	 */
	public abstract byte[] getPageBinary(int page) throws IOException;

	/**
	 * 페이지 이미지의 압축 정보 반환
	 * @param page 페이지 번호 (1부터...)
	 * @return 페이지 이미지 압축 정보
	 */
	public abstract CompType getPageCompType(int page);

	/**
	 * 페이지 이미지의 색상 정보 반환
	 * @param page 페이지 번호 (1부터...)
	 * @return 페이지 이미지 색상 정보
	 */
	public abstract ColorFormat getPageColorFormat(int page);

	/** 입력이미지를 Memory->Memory로 변환한다.
	 * @param inputData : 변환할 입력 이미지Data
	 * @param fileFormat : 변환할 이미지 포맷
	 * @param compType : 변환할 이미지의 압축 정보 (fileFormat이 TIFF일 경우에만 사용)
	 * @param targetSize : 변환하고자 하는 이미지 Byte 길이 크기
	 * @param targetRate : 변환할 이미지의 사이즈 비율
	 * @param qualityLevel : 퀄리티 복잡도
	 * @param resizePercent : 길이기준 이미지사이즈 변환비율
	 * @param targetWidth : 결과 Image Width
	 * @param targetHeight : 결과 Image Height
	 * 
	 * @return 변환된 이미지 바이너리, 실패 시 null
	 */
	public static byte[] convertFormat(byte[] inputData, FileFormat fileFormat, CompType compType,
								int targetSize, double targetRate, int qualityLevel, int resizePercent, 
								int targetWidth, int targetHeight) {
		return getImageIO().convertFormat_Mem(inputData, fileFormat, compType, 
				targetSize, targetRate, qualityLevel, resizePercent, 
				targetWidth, targetHeight);
	}
	
	/**
	 * 입력이미지를 File->File로 변환한다.
	 * @return 변환 결과 코드
	 */
	public static int convertFormat(String inputName, FileFormat fileFormat, CompType compType,
								int targetSize, double targetRate, int qualityLevel, int resizePercent, 
								int targetWidth, int targetHeight, String outputName) {
		
		return getImageIO().convertFormat_File(inputName, fileFormat, compType, 
				targetSize, targetRate, qualityLevel, resizePercent, 
				targetWidth, targetHeight, outputName);
	}
	
	
	public static int convertFormatEx(String inputName, FileFormat fileFormat, CompType compType,
			int targetSize, double targetRate, int qualityLevel, int resizePercent, 
			int targetWidth, int targetHeight, String outputName, String decodeParam) {
		
		return getImageIO().convertFormat_FileEx(inputName, fileFormat, compType, targetSize, targetRate, qualityLevel, resizePercent, targetWidth, targetHeight, outputName, decodeParam);
	}
}
