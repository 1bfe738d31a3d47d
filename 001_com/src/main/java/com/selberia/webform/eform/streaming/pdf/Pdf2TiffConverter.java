/*
 * Converts a PDF into TIFF files by having InziPDF render one TIFF per page beside the PDF, then
 * merging page files together with TIFFCodecWrapper. The single-argument convert merges every page
 * into the first page's file and returns it. The list variant groups consecutive pages by the
 * sizes in the splitter and returns one merged TIFF per group. Either way, each merged page file
 * is deleted, and any non-success return code raises a ServiceException.
 */
package com.selberia.webform.eform.streaming.pdf;

import com.quariro.pdf2image.InziPDF;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;
import com.quariro.server.pagestreaming.codecwrapper.TIFFCodecWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pdf2TiffConverter {
	private static final Logger logger = LoggerFactory.getLogger(Pdf2TiffConverter.class);
	
	public static File convert(File resultFile) {
		logger.debug("convert : " + resultFile.getAbsolutePath() );
		// The page count is read before rendering because it bounds the merge loop.
		int pageCount = InziPDF.getPDFPageCount(resultFile.getAbsolutePath());
		int nRet = InziPDF.convertPDF2Image(resultFile.getAbsolutePath(), resultFile.getParent(), 144, 75, FileFormat.TIFF.getCode(), CompType.JPEG2000.getCode(), 0, 0);
		logger.debug("InziPDF.convertPDF2Image : " + nRet );
		if( nRet <= 0 ) {
			logger.error("InziPDF.convertPDF2Image fail. nRet : {}", nRet);
			throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Convert pdf to tiff fail. nRet : " + nRet);
		}
		TIFFCodecWrapper tiffCW = new TIFFCodecWrapper();
		// Stripping ".pdf" (every occurrence) gives the base path from which the per-page names
		// base_01.tif, base_02.tif and so on are built.
		String fileName = resultFile.getAbsolutePath().replace(".pdf", "");
		File tiffFile = new File(fileName+"_01.tif");
		// Each page from 2 on is merged into base_01.tif and then deleted; with one page the loop
		// is skipped and the file is returned unmerged.
		for(int i=2; i<=pageCount; i++) {
			String tempPath = fileName + String.format("_%02d.tif", i);
			nRet = tiffCW.mergePage_File(tiffFile.getAbsolutePath(), tempPath);
			if (nRet != 0) {
				logger.error("Merge tiff fail. Return Code : " + nRet);
				throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Merge tiff fail. Return Code : " + nRet);
			}
			// temp tiff file delete
			File tempFile = new File(tempPath);
			tempFile.delete();
		}
		return tiffFile;
	}
	
	/**
	 * A null or empty splitter falls back to one combined file wrapped in a list.
	 */
	public static List<File> convert(File resultFile, List<Integer> splitter) {
		if(splitter == null || splitter.isEmpty()) {
			File file = convert(resultFile);
			List<File> result = new ArrayList<File>();
			result.add(file);
			return result;
		}
		else {
			logger.debug("convert : " + resultFile.getAbsolutePath() );
			int pageCount = InziPDF.getPDFPageCount(resultFile.getAbsolutePath());
			int nRet = InziPDF.convertPDF2Image(resultFile.getAbsolutePath(), resultFile.getParent(), 200, 24, FileFormat.TIFF.getCode(), CompType.JPEG2000.getCode(), 0, 0);
			logger.debug("InziPDF.convertPDF2Image : " + nRet );
			if( nRet <= 0 ) {
				logger.error("InziPDF.convertPDF2Image fail. nRet : {}", nRet);
				throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Convert pdf to tiff fail. nRet : " + nRet);
			}
			TIFFCodecWrapper tiffCW = new TIFFCodecWrapper();
			int pageIndex = 1;
			int partEndPage = 0;
			List<File> fileList = new ArrayList<File>();
			List<Integer> mergePageInfo = new ArrayList<Integer>();
			int mergePageCount = 0;
			// A size of 0 means every remaining page becomes its own group: splitter [2,3,0] with
			// 8 pages yields groups [2,3,1,1,1].
			for(int size : splitter) {
				mergePageCount += size;
				if( size == 0 ) {
					for( int j=0; j<pageCount-mergePageCount; j++ ) {
						mergePageInfo.add(1);
					}
					break;					
				}
				else {
					mergePageInfo.add(size);
				}
				
			}
			for(int size : mergePageInfo) {
				partEndPage = pageIndex + size - 1;
				// A group that runs past the last page is cut off at pageCount.
				if(partEndPage > pageCount) {
					partEndPage = pageCount;
				}
				
				String fileName = resultFile.getAbsolutePath().replace(".pdf", "");
				File tiffFile = new File(fileName+String.format("_%02d.tif", pageIndex));
				for(int i=pageIndex + 1; i<=partEndPage; i++) {
					String tempPath = fileName + String.format("_%02d.tif", i);
					nRet = tiffCW.mergePage_File(tiffFile.getAbsolutePath(), tempPath);
					if (nRet != 0) {
						logger.error("Merge tiff fail. Return Code : " + nRet);
						throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Merge tiff fail. Return Code : " + nRet);
					}
					// temp tiff file delete
					File tempFile = new File(tempPath);
					tempFile.delete();
				}
				fileList.add(tiffFile);
				pageIndex += size;
				// Sizes left over once every page is used produce no files.
				if(pageIndex > pageCount) {
					break;
				}
			}
			return fileList;
		}		
	}
}
