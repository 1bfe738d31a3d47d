/*
 * Stamps a mask image over rectangular regions of a PDF through the native PDFEditorJNI library.
 * mask opens the source document and converts each option's pixel rectangle into PDF points at the
 * processing DPI. It draws the image through renderImage, then saves everything once to the file
 * returned by copyFile. The mask image path is resolved from the classpath "pdfResource" directory
 * when the class loads, and the document handle is closed in a finally block. Format conversion,
 * compression and page sorting throw NOT_IMPLEMENTED for PDFs.
 */
package com.quariro.server.converter.processing;

import com.quariro.server.converter.FileFormat;
import com.quariro.server.pdf.PDFEditorJNI;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.ImageConvertOption;
import com.selberia.webform.sform.data.ImageProcessOption;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFFileProcessing extends FileProcessing {
	/**
	 * Used when the base class has no DPI; input pixels are scaled to points by 72/108.
	 */
	private static final int PROCESSING_DEFAULT_DPI = 108;

	/**
	 * Stays empty unless "pdfResource" resolves to a directory, and the mask path then stays empty
	 * too.
	 */
	private static String pdfResourceRootPath = "";
	private static String pdfResourceMaskImagePath = "";
	private static final Logger logger = LoggerFactory.getLogger(PDFFileProcessing.class);
	
	static {
		URL url = getRosourceURL("pdfResource");;
		File resourceDir = new File(url.getFile());
		if (resourceDir.isDirectory()) {
			pdfResourceRootPath = resourceDir.getAbsolutePath(); 
			// Strips a trailing slash so appending "/res/mask.png" does not produce a double
			// slash.
			if(pdfResourceRootPath.endsWith("/")) {
				pdfResourceRootPath = pdfResourceRootPath.substring(0, pdfResourceRootPath.length() -1);
			}
			
			pdfResourceMaskImagePath = pdfResourceRootPath + "/res/mask.png"; 
			logger.debug("pdfResourceMaskImagePath : {}", pdfResourceMaskImagePath);
		}
	}
	
	/**
	 * Uses the thread's context class loader, falling back to the system class loader when the
	 * thread has none.
	 */
	private static URL getRosourceURL(String resource) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		URL url = null;
		if(cl == null) {
			url = ClassLoader.getSystemResource(resource);	
		}
		else {
			url = cl.getResource(resource); 
		}
		return url;
	}
	
	@Override
	public Integer getDpi() {
		if(super.getDpi() == null) {
			return PROCESSING_DEFAULT_DPI;
		}
		
		return super.getDpi();
	}

	@Override
	public File rotate(File srcFile, List<ImageProcessOption> processingList) {
		return null;
	}

	@Override
	public File crop(File srcFile, List<ImageProcessOption> processingList) {
		return null;
	}

	@Override
	public File mask(File srcFile, List<ImageProcessOption> processingList) {
		File extractFile = null;
		Integer dpi = getDpi();
		int processCount = 0;
		
		if(dpi == null) {
			dpi = PROCESSING_DEFAULT_DPI;
		}
		
		// The handle is released in the finally block below even if copying, drawing or saving
		// throws.
		int docref = PDFEditorJNI.openDocument(srcFile.getAbsolutePath());
		try {
			extractFile = copyFile(srcFile, FileFormat.PDF.name().toLowerCase());
			String extractFilePath = extractFile.getAbsolutePath();
			
			for (ImageProcessOption ipOption : processingList) {
				// 72 points per inch: at 108 DPI the ratio is 0.667, so a 300 px width becomes 200
				// pt.
				float ratio  = 72f / dpi;
				float pageHeight = PDFEditorJNI.getPageHgt(docref, ipOption.getPageNo());
				
				float width = ipOption.getWidth() * ratio;
				float height = ipOption.getHeight() * ratio;
				float x = (float)ipOption.getX() * ratio;
				// 실제 변환데이터 PDF좌표계(원점은 좌측하단)에서 입력data 좌표계(원점은 좌측 상단)는 Y값이 반대 입니다.
				// 따라서 PDF문서의 Page높이에서 입력 Y좌표+이미지높이를 차 감하여 PDF좌표계의 이미지 원점 포지션으로 변환하며, PDF문서파일은 Y=0, 즉 좌측하단을 좌표로 사용하므로
				// 그 값이 Y == 0 보다 작은값이 되면 안되는 값입니다.
				float y = Math.max(pageHeight - ((float)ipOption.getY() * ratio + height), NumberUtils.FLOAT_ZERO);

				// For example, page height 842, Y 150 and height 90 px at 108 DPI give y = 842 -
				// (100 + 60) = 682 pt. autoFit is false, so the mask fills exactly this box.
				int result = renderImage(docref, ipOption.getPageNo(), x, y, width, height, pdfResourceMaskImagePath, false);
				processCount++;
				logger.debug("masking processing. pageNo: {}, result: {}, {}", ipOption.getPageNo(), result, ipOption.toString());
			}
			
			logger.debug("[PDFEditorJNI]saveDocument : {}, processCount: {}.", docref, processCount);
			// Only a result of 1 counts as success; any other value raises IMAGE_PROCESSING_ERROR,
			// and the document is still closed.
			int result = PDFEditorJNI.saveDocument(docref, extractFilePath);
			if(result != 1) {
				logger.error("[PDFEditorJNI]saveDocument error : {}, result : {}.", docref, result);
				throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR, "Failed to save document : " + result);
			}
			
			return extractFile;
		}
		finally {
			logger.debug("[PDFEditorJNI]closeDocument : {}.", docref);
			PDFEditorJNI.closeDocument(docref);
		}
	}
	
	/**
	 * Loads the image into the document and places it at (x, y) in points, throwing if addImage
	 * returns anything but 1.
	 */
	private int renderImage(int docref, int pageNo, float x, float y, float width, float height, String imgPath, boolean autoFit) {
		int result = 0;

		int imageref = PDFEditorJNI.createImageFromFile(docref, imgPath);

		float posx = x;
		float posy = y;
		float fileWidth = width;;
		float fileHeight = height;

		// 이미지 DPI에 맞게 크기를 변환하여 영역 안에 맞춰 insert한다.
		if(autoFit) {
			int imgDpiX = PDFEditorJNI.getImageDpiX(docref, imageref);
			int imgDpiY = PDFEditorJNI.getImageDpiY(docref, imageref);

			if (imgDpiX == 0) imgDpiX = 72;
			if (imgDpiY == 0) imgDpiY = 72;
			// Natural size in points is pixels divided by the image DPI times 72; a DPI of 0 is
			// treated as 72.
			float w = (PDFEditorJNI.getImageWid(docref, imageref) / imgDpiX)*72.0f;
			float h = (PDFEditorJNI.getImageHgt(docref, imageref) / imgDpiY)*72.0f;

			float widthRate = ((width/w) > 1.0f ? 1.0f : width/w);
			float heightRate = (height/h > 1.0f ? 1.0f : height/h);
			// The smaller of two factors, each capped at 1, keeps the aspect ratio and never
			// enlarges the image; e.g. a 200x100 pt image in a 100x100 box gives rate 0.5, size
			// 100x50.
			float rate = widthRate < heightRate ? widthRate : heightRate;

			fileWidth = w*rate;
			fileHeight = h*rate;
			// Centres vertically only; in the example, y + (100 - 50)/2 puts the image 25 pt up,
			// while posx stays at x.
			posy = y + (height - fileHeight)/2.0f;
		}

		result = PDFEditorJNI.addImage(docref, pageNo, imageref, posx, posy, fileWidth, fileHeight);
		if(result != 1) {
			logger.error("[PDFEditorJNI]Failed masking to pdf.  docref: {}, pageNo: {}, result: {}", docref, pageNo, result);
			throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR, String.format("Failed masking to pdf. [%d]", result));
		}
		return result;
	}

	@Override
	public File convertFileFormat(ImageConvertOption imageConvertOption) {
		throw new ServiceException(ServiceError.NOT_IMPLEMENTED, "convertFileFormat not support pdf file.");
	}

	@Override
	public File compress(File srcFile) {
		throw new ServiceException(ServiceError.NOT_IMPLEMENTED, "compress not support pdf file.");
	}

	@Override
	public File sortPage(File srcFile, List<Integer> orders) {
		throw new ServiceException(ServiceError.NOT_IMPLEMENTED, "sortPage support only tif file.");
	}

}
