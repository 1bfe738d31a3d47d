/*
 * Chooses the FileProcessing subclass for a target format. The path overload first detects the
 * format through a static ImageIOWrapper that is built once when the class loads.
 */
package com.quariro.server.converter.processing;

import com.quariro.server.converter.FileFormat;
import com.quariro.server.converter.codecWrapper.ImageIOWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileProcessingFactory {
	private static final Logger logger = LoggerFactory.getLogger(FileProcessingFactory.class);
	private static ImageIOWrapper imageIOWrapper = null;
	
	static {
		if(imageIOWrapper == null) {
			imageIOWrapper = new ImageIOWrapper();
		}
	}
	
	public static FileProcessing create(FileFormat fileFormat) {
		if(logger.isDebugEnabled()) {
			logger.debug("FileFormat: {}", fileFormat.name());
		}
		
		// UNKNOWN is rejected, TIFF and PDF get their own classes, and the listed image formats
		// share ImageFileProcessing.
		switch(fileFormat) {
		case UNKNOWN:
			throw new ServiceException (ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		case TIFF:
			return new TiffFileProcessing();
		case PDF:
			return new PDFFileProcessing();
		case BMP:
		case JBIG2:
		case JPEG2000:
		case JPEG:
			return new ImageFileProcessing();
		}

		// Reached by any format not named in the switch.
		return new ImageFileProcessing();
	}
	
	public static FileProcessing create(String filePath) {
		// If the wrapper reports UNKNOWN for the path, this throws UNSUPPORTED_TARGET_FILE_FORAMT.
		return create(getFileFormat(filePath));
	}
	
	public static FileFormat getFileFormat(String filePath) {
		return imageIOWrapper.getFileFormat(filePath);
	}
}
