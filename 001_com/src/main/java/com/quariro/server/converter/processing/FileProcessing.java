/*
 * Abstract base for ProcessingTask implementations, holding an optional dpi and helpers for
 * temp-file creation and image quality.
 */
package com.quariro.server.converter.processing;

import com.quariro.server.converter.FileFormat;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileProcessing implements ProcessingTask {
	private static final Logger logger = LoggerFactory.getLogger(FileProcessing.class);
	/**
	 * Stays null until setDpi is called.
	 */
	private Integer dpi = null;
	protected static int PROCESSING_SUCCESS_CODE = 0;
	
	public void setDpi(Integer dpi){
		this.dpi = dpi;
	}
	
	public Integer getDpi() {
		return dpi;
	}
	
    public File copyFile(File file, String subfix) {
    	
    	// 임시 파일을 생성한 뒤 원본을 복사
    	File copyFile = createTempFile(subfix);
    	try {
			FileUtils.copyFile(file, copyFile);
			return copyFile;
		} catch (IOException e) {
			logger.warn("Failed to file copy. {}", e.getMessage());
			throw new ServiceException (ServiceError.FILE_IO_ERROR);
		}
    }
    
	public static File createTempFile(String subfix) {
		File outputFile = null;
		try {
			// A null suffix is passed through as is, and File.createTempFile then uses ".tmp".
			if(subfix != null) {
				subfix = subfix.toLowerCase();
			}
			outputFile = File.createTempFile("wfm", subfix);
			return outputFile;
		} catch (IOException e) {
			logger.warn("Failed to create temp file. {}", e.getMessage());
			throw new ServiceException (ServiceError.FILE_IO_ERROR);
		}
	}
	
	/**
	 * @param fileFormat
	 * @return
	 * 이미지 품질 계산. 
	 */
	public double getImageQuality(FileFormat fileFormat){
        // JPEG2000 returns the fraction 0.7; every other format returns 70.0.
        double quality = 70;
		
        if(fileFormat.equals(FileFormat.JPEG2000)) {
        	quality = (double)70/100;
        }
        return quality;
	}
}
