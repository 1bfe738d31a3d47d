package com.quariro.server.converter.codecWrapper;

import com.quariro.server.codec.ImageIOJNI;
import com.quariro.server.converter.FileFormat;

public class PDFCodecWrapper extends ImageIOJNI{
	private int lastError = 0;
	
	public int getLastError() {
		return this.lastError;
	}
	
	public int getTotalPage_File(String inputName){
		return super.getPDFTotalPage_FILE(inputName);
	}
	
	public int getTotalPage_Mem(byte[] inputData){
		return super.getPDFTotalPage_Mem(inputData, inputData.length);
	}
	
	public int[] getPageSize_File(String inputName, int pageNum){
		long[] sizel = new long[2];
		int nRet = super.getPageSize_FILE(inputName, pageNum, sizel);
		
		int[] size = new int[2];
		if(nRet == 0) {
			size[0] = (int)sizel[0];
			size[1] = (int)sizel[1];
		} else {
			size[0] = 0;
			size[1] = 0;
		}
		
		return size;
	}
	
	public int[] getPageSize_Mem(byte[] inputData, int pageNum){
		long[] sizel = new long[2];
		int nRet = super.getPageSize_Mem(inputData, inputData.length, pageNum, sizel);
		
		int[] size = new int[2];
		if(nRet == 0) {
			size[0] = (int)sizel[0];
			size[1] = (int)sizel[1];
		} else {
			size[0] = 0;
			size[1] = 0;
		}
		
		return size;
	}
	
	/** 입력된 PDF File에서 해당 페이지를 추출하여 리턴
	 * @param inputName : 추출할 입력PDF File Name,
	 * @param pageNum : 추출할 PDF 페이지 번호 (1~),
	 * @param outputName : 페이지 추출 File,
	 *
	 * @return 결과 코드, (정상이면 0)
	 */
	public int extractPage_File(String inputName, int pageNum, String outputName){
		return super.extractPDF_FILE(inputName, pageNum, outputName);
	}
	

	/** 입력된 PDF Data에서 해당 페이지를 추출하여 리턴
	 * @param inputData : 추출할 입력 PDF Data,
	 * @param pageNum : 추출할 PDF 페이지 번호 (1~),
	 * 
	 * @return 추출된 페이지 Data (byte 배열), 실패 시 null
	 */
	public byte[] extractPage_Mem (byte[] inputData, int pageNum) {
		long[] imgInfo = new long[3];
		int nRet = super.extractPDF_Mem(inputData, inputData.length, pageNum, imgInfo);
 
		if(nRet != 0){
			this.lastError = nRet;
			return null;
		}
		
		int filetype = FileFormat.PDF.getCode();
		if ((imgInfo[0] == 0) || (imgInfo[1] <= 0) || (imgInfo[2] != filetype)) {
			this.lastError = 6;
			return null;
		}
		byte[] outputData = new byte[(int) imgInfo[1]];
		super.getImageByInfo_Mem(imgInfo, outputData);
		this.lastError = 0;	/* Success */
		
		return outputData;
	}
	
}
