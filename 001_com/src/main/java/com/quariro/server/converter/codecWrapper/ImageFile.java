package com.quariro.server.converter.codecWrapper;

import com.google.common.io.Files;
import com.quariro.server.converter.ColorFormat;
import com.quariro.server.converter.CompType;

import java.io.File;
import java.io.IOException;

public class ImageFile extends InziFile {
	/**
	 * 파일을 통한 이미지 파일 생성자
	 * @param filePath 이미지 파일 경로 
	 */
	public ImageFile(String filePath) {
		super(filePath);
	}

	/**
	 * 파일 바이너리를 통한 이미지 파일 생성자
	 * @param fileBinary 이미지 파일 바이너리 
	 */
	public ImageFile(byte[] fileBinary) {
		super(fileBinary);
	}

	/**
	 * 이미지 전체 페이지 개수 반환
	 */
	@Override
	public int getPageCount() {
		return 1;
	}

	/**
	 * 페이지 이미지 바이너리 반환
	 */
	@Override
	public byte[] getPageBinary(int page) throws IOException {
		// 바이너리를 통해 생성된 이미지 파일 경우
		if (isMemory) {
			return fileBinary;
		}
		return Files.toByteArray(new File(filePath));
	}

	/**
	 * 페이지 이미지 압축 정보 반환
	 */
	@Override
	public CompType getPageCompType(int page) {
		return CompType.UNKNOWN;
	}

	/**
	 * 페이지 이미지 색상 정보 반환
	 */
	@Override
	public ColorFormat getPageColorFormat(int page) {
		int[] pageInfo = null;
		if (isMemory) {
			pageInfo = getImageIO().getPageColorFormat_Mem(fileBinary, page);
			return new ColorFormat(pageInfo);
		}
		
		// 해당 파일의 컬러 포맷 정보 리턴
		pageInfo = getImageIO().getPageColorFormat_File(filePath, page);
		return new ColorFormat(pageInfo);
	}
}
