/*
 * Reads PDF pages through InziPDF and returns each one as an uncompressed 24-bit BMP byte array.
 * Only instances built from a file path can count or render pages; those built from bytes throw
 * NotImplementedException. getPageBinary hands off to getPageData, which asks InziPDF for the
 * rendered size, renders the page into a buffer of that size, and puts a 54-byte header from
 * getBmpHeader in front of it. The compression type and color format it reports are fixed values
 * and are not read from the PDF.
 */
package com.quariro.server.converter.codecWrapper;

import com.google.common.io.Files;
import com.quariro.pdf2image.InziPDF;
import com.quariro.server.converter.ColorFormat;
import com.quariro.server.converter.ColorFormatType;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.NotImplementedException;

public class PdfFile extends InziFile {

	private static PDFCodecWrapper pdfCodecWrapper = null;
	
	/**
	 * Creates one PDFCodecWrapper on the first call and returns that same shared instance on every
	 * later call.
	 */
	public static PDFCodecWrapper getPDFCodecWrapper() {
		if (pdfCodecWrapper == null) {
			pdfCodecWrapper = new PDFCodecWrapper();
		}
		return pdfCodecWrapper;
	}

	/**
	 * 파일을 통한 PDF 파일 생성자
	 * @param filePath PDF 파일 경로 
	 */
	public PdfFile(String filePath) {
		super(filePath);
	}

	/**
	 * 파일 바이너리를 통한 PDF 파일 생성자
	 * @param fileBinary PDF 파일 바이너리 
	 */
	public PdfFile(byte[] fileBinary) {
		super(fileBinary);
	}

	/**
	 * PDF 전체 페이지 개수 반환
	 */
	@Override
	public int getPageCount() {
		// Page counting goes only through the file path, so an instance built from bytes is
		// rejected before InziPDF is called.
		if (isMemory) {
			throw new NotImplementedException("P2I not support getPageCount by memory.");
		}
		return InziPDF.getPDFPageCount(filePath);
	}

	/**
	 * 페이지 이미지 바이너리 반환
	 */
	@Override
	public byte[] getPageBinary(int page) throws IOException {
		// 바이너리를 통해 생성된 파일은 지원하지 않음
		if (isMemory) {
			throw new NotImplementedException("P2I not support getPageCount by memory.");
		}

		byte[] mPage = getPageData(filePath, page);
		if (mPage == null) {
			throw new IOException( "getPageInfo(byte[]) ERROR : Fail to get a page binary(tif).");
		}
		return mPage;
	}

	@Override
	public CompType getPageCompType(int page) {
		// Returns the same value for every page; the page argument is not used.
		return CompType.JPEG;
	}

	
	// TODO: PDF 파일포맷 정보 가져오도록 수정
	@Override
	public ColorFormat getPageColorFormat(int page) {
		return new ColorFormat(ColorFormatType.COLOR, 24);
	}
	
	private byte[] getPageData(String originalFilePath, int pageNo) {
		
        // Callers number pages from 1, but InziPDF takes a 0-based index, so page 1 becomes index
        // 0.
        int pageIndex = pageNo - 1;
                                       
        long[] aDataInfo = new long[3];
        // This first call only fills aDataInfo. Element 0 then holds the body length, and elements
        // 1 and 2 are later written into the header's width and height fields. Any return value
        // other than 1 is raised as a ServiceException.
        int nRet = InziPDF.convertPDF2DataApprox(originalFilePath, pageIndex, 1, 108, 3, aDataInfo);
                                          
        if(nRet != 1) {
            throw new ServiceException (ServiceError.PAGE_EXTRACT_ERROR, "InziPDF convertPDF2DataApprox return : " + nRet);
        }
        
        // The buffer is sized from the first call's result. The second call renders into it with
        // the same page and settings.
        byte[] bmpBody = new byte[(int)aDataInfo[0]];
        nRet = InziPDF.convertPDF2DataOnePageWithSizeMode(originalFilePath, pageIndex, 1, 108, 3, bmpBody, aDataInfo);               
        
        if(nRet != 1) {
            throw new ServiceException (ServiceError.PAGE_EXTRACT_ERROR, "InziPDF convertPDF2DataOnePageWithSizeMode return : " + nRet);
        } 
        
        byte[] bmpHeader = getBmpHeader(aDataInfo, bmpBody);
        
        // The header comes first, then the pixel body. For example, a 300000-byte body gives a
        // 300054-byte result.
        byte[] result = new byte[bmpBody.length + bmpHeader.length];
        System.arraycopy(bmpHeader, 0, result, 0, bmpHeader.length);
        System.arraycopy(bmpBody, 0, result, bmpHeader.length, bmpBody.length);
        
        return result;
	}
	
	private byte[] getBmpHeader(long[] aDataInfo, byte[] bmpBody) {
        
		// 54 bytes is the 14-byte BMP file header plus the 40-byte info header, which is the byte
		// count the puts below write.
		final int HEADER_SIZE = 54; 
		
		ByteBuffer bmpHeaderBuffer = ByteBuffer.allocate(HEADER_SIZE);

        // BMP fields are little-endian, so 0x4D42 is stored as the bytes 'B' then 'M'.
        bmpHeaderBuffer.order(ByteOrder.LITTLE_ENDIAN);

        bmpHeaderBuffer.putShort((short)0x4D42); // bmp file format
        // The file-size field counts the header as well. The offset field of 54 tells readers the
        // pixels start right after this header.
        bmpHeaderBuffer.putInt(bmpBody.length + HEADER_SIZE); // total bmp file size
        bmpHeaderBuffer.putShort((short)0);       // reserved1
        bmpHeaderBuffer.putShort((short)0);       // reserved2
        bmpHeaderBuffer.putInt(HEADER_SIZE);// offset
        bmpHeaderBuffer.putInt(40);       // header size
        bmpHeaderBuffer.putInt((int)   aDataInfo[1]);       // width
        bmpHeaderBuffer.putInt((int)   aDataInfo[2]);       // height
        bmpHeaderBuffer.putShort((short)   1);      // color_planes
        bmpHeaderBuffer.putShort((short)   24);     // N-Bitmap
        // Compression 0 means raw RGB, so the image size field is simply the body length. The
        // resolution and palette counts are left at zero.
        bmpHeaderBuffer.putInt(0);          // compression (0:bi_rgb, 1:bi_rle8, 2:bi_rle4, 3:bi_bitfield)
        bmpHeaderBuffer.putInt(bmpBody.length);         // image_size
        bmpHeaderBuffer.putInt(0);   // horizontal resolution
        bmpHeaderBuffer.putInt(0);   // vertical resolution
        bmpHeaderBuffer.putInt(0);          // number of colors
        bmpHeaderBuffer.putInt(0);          // number of important colors      

		return bmpHeaderBuffer.array();
	}
	
	/**
	 * Writes each rendered page to targetPath plus its page number and ".bmp". It then parses the
	 * bytes again with ImageFile to print the detected format and color. With binaryTest set, the
	 * byte-array constructor is used, and getPageCount throws.
	 */
	public static void main(String[] args) {
		String sourcePath = "D:\\Data\\pdf\\test.pdf";
		String targetPath = "D:\\Data\\pdf\\temp";
		boolean binaryTest = false;
		
		PdfFile pdfFile = null;
		if (binaryTest) {
			byte[] sourceBinary = null;
			try {
				sourceBinary = Files.toByteArray(new File(sourcePath));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			pdfFile = new PdfFile(sourceBinary);
		} else {
			pdfFile = new PdfFile(sourcePath);
		}
		int pageCount = pdfFile.getPageCount();
		
		System.out.println("sourcePath: " + sourcePath);
		System.out.println("pageCount: " + pageCount);
		
		try {
			for (int i = 0; i < pageCount; i++) {
				byte[] pageBinary = pdfFile.getPageBinary(i + 1);	// parameter index 는 1부터 시작
				
				if (pageBinary == null) {
					System.out.println("Fail to getPageBinary");
					return ;
				}
				
				
				FileOutputStream fis = new FileOutputStream(targetPath + (i + 1) + ".bmp", false);
				fis.write(pageBinary);
				fis.close();
				
				ImageFile imageFile = new ImageFile(pageBinary);
				ColorFormat colorFormat = imageFile.getPageColorFormat(1);
				FileFormat fileFormat = imageFile.getFileFormat();
				
				System.out.println("page" + (i + 1) + " extracted: " + "FileFormat[" +
						fileFormat.getName() + "]" + ", ColorFormat[" +
						colorFormat.getType().name() + "], bitPerPixel[" + 
						colorFormat.getBitPerPixel() + "]");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return ;
		}
	}
}
