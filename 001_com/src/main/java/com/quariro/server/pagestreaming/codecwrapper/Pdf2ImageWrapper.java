package com.quariro.server.pagestreaming.codecwrapper;

import com.quariro.pdf2image.InziPDF;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PDF Render
 * 
 *
 */
public class Pdf2ImageWrapper {

	public int getPageCount(String originalFilePath) {
		return InziPDF.getPDFPageCount(originalFilePath);
	}

	public byte[] getPageData(String originalFilePath, int pageNo) {
		// [out]예상크기를 알기위한 값
		long[] aDataInfo = new long[3];
		// pageNo : 0부터 시작
		int iPageNo = pageNo - 1;
		int iPixelFormat = 108;
		int iTrgtBppSpp = 3;
		int iReturnTargetSize = 1;
		byte[] bmpHeaderInfo;
		byte[] bmpPageData;
		
		int iRetVal = InziPDF.convertPDF2DataApprox (
				originalFilePath,	// [in]
				iPageNo,			// [in]
				iReturnTargetSize,	// [in]
				iPixelFormat,		// [in]
				iTrgtBppSpp,	// [in]
				aDataInfo);			// [out]

		if(iRetVal != 1) {
			throw new ServiceException(ServiceError.PAGE_EXTRACT_ERROR, "InziPDF convertPDF2DataApprox return : " + iRetVal);
		}
		
		bmpPageData = new byte[(int)aDataInfo[0]];
		iRetVal = InziPDF.convertPDF2DataOnePageWithSizeMode(
				originalFilePath,
				iPageNo,
				iReturnTargetSize,
				iPixelFormat,
				iTrgtBppSpp,
				bmpPageData,
				aDataInfo);
		
		
		if(iRetVal != 1) {
			throw new ServiceException(ServiceError.PAGE_EXTRACT_ERROR, "InziPDF convertPDF2DataOnePageWithSizeMode return : " + iRetVal);
		}
		
		bmpHeaderInfo = getBmpHeader(aDataInfo, bmpPageData);
		
		byte[] bmpData = new byte[bmpPageData.length +bmpHeaderInfo.length];
		System.arraycopy(bmpHeaderInfo, 0, bmpData, 0, bmpHeaderInfo.length);
		System.arraycopy(bmpPageData, 0, bmpData, bmpHeaderInfo.length, bmpPageData.length);
		
		return bmpData;
	}
	
	private byte[] getBmpHeader(long[] imgInfo,byte[] imageData) {
		
		/**
		typedef struct tagBITMAPFILEHEADER {  
			WORD    bfType; 
			DWORD   bfSize; 
			WORD    bfReserved1; 
			WORD    bfReserved2; 
			DWORD   bfOffBits; 
		}
	     * bfType: magic number = "BM"
	     */
	
	
		/**
		typedef struct tagBITMAPINFOHEADER{
			DWORD      biSize; 
			LONG       biWidth; 
			LONG       biHeight; 
			WORD       biPlanes; 
			WORD       biBitCount 
			DWORD      biCompression; 
			DWORD      biSizeImage; 
			LONG       biXPelsPerMeter; 
			LONG       biYPelsPerMeter; 
			DWORD      biClrUsed; 
			DWORD      biClrImportant; 
		} BITMAPINFOHEADER, *PBITMAPINFOHEADER;
	     */

		ByteBuffer bb = ByteBuffer.allocate(54);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		/*
	     * BITMAPFILEHEADER
	     */
	    bb.putShort((short) 0x4D42);
	    bb.putInt((imageData.length + 54));
	    bb.putShort((short) 0);
	    bb.putShort((short) 0);
	    int headerLen = 54;
	    bb.putInt(headerLen);

	    /**
		typedef struct tagBITMAPINFOHEADER {
			DWORD biSize;
			LONG  biWidth;
			LONG  biHeight;
			WORD  biPlanes;
			WORD  biBitCount;
			DWORD biCompression;
			DWORD biSizeImage;
			LONG  biXPelsPerMeter;
			LONG  biYPelsPerMeter;
			DWORD biClrUsed;
			DWORD biClrImportant;
		} BITMAPINFOHEADER, *PBITMAPINFOHEADER;
	     */

	    bb.putInt(40);				/** biSize */
	    bb.putInt((int)imgInfo[1]);	/** biWidth */
	    bb.putInt((int)imgInfo[2]); /** biHeight */
	    short sPlane = 1;
	    bb.putShort(sPlane);				/** biPlanes */
	    short sBitCount = 24;
	    bb.putShort(sBitCount);	/** biBitCount */
	    bb.putInt(0);               /** biCompression */
	    bb.putInt(imageData.length);/** biSizeImage */
	    int biXPelsPerMeter = 0;
	    bb.putInt(biXPelsPerMeter); /** biXPelsPerMeter */
	    int biYPelsPerMeter = 0;
	    bb.putInt(biYPelsPerMeter); /** biYPelsPerMeter */
	    bb.putInt(0);               /** biClrUsed */
	    bb.putInt(0);               /** biClrImportant */
	
		return bb.array();
	}
}
