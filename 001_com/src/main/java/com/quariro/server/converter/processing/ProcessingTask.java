/*
 * Declares the operations a format-specific file processor supplies, each returning the resulting
 * File from a source file or an option object.
 */
package com.quariro.server.converter.processing;

import com.selberia.webform.sform.data.ImageConvertOption;
import com.selberia.webform.sform.data.ImageProcessOption;

import java.io.File;
import java.util.List;

public interface ProcessingTask {
	public File rotate(File srcFile, List<ImageProcessOption> processingList);
	public File crop(File srcFile, List<ImageProcessOption> processingList);
	/**
	 * Each listed option describes a region on a page to be covered.
	 */
	public File mask(File srcFile, List<ImageProcessOption> processingList);
	public File convertFileFormat(ImageConvertOption convertOption);
	public File compress(File srcFile);
	public File sortPage(File srcFile, List<Integer> orders);
}
