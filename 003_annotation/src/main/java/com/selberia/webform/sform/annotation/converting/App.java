/*
 * Runs a round trip on one annotation file: the source at srcfilePath is converted to JSON at
 * tarFilePath by IFormJAnnotationConverter, and that JSON is then converted back into resFilePath.
 * All paths are built once, when the class loads, from the static fields, so later changes to
 * fileName or filePath do not change them.
 */
package com.selberia.webform.sform.annotation.converting;

import com.selberia.webform.sform.annotation.converting.converter.IFormJAnnotationConverter;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverter;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class App {

	public static String fileName = "ia2.idx";
    public static String fileName_90 = "Tulips_90.idx";
    
    public static String fileName_180 = "Tulips_180.idx";
    
    public static String fileName_270 = "Tulips_270.idx";
    
	public static String filePath = "D:\\Work\\Acme\\team2\\Test\\annotation\\iForm\\";

	/**
	 * Static fields initialize in textual order, so filePath and fileName must stay declared above
	 * these derived paths.
	 */
	public static String srcfilePath = filePath + fileName;

	public static String tarFilePath = filePath + fileName + "_json";

	public static String resFilePath = filePath + fileName + "_restore";

	public static String edtFilePath = filePath + fileName + "_edited";

	public static void main(String[] args) {

		try {

			JAnnotationConverter jAnnotationConverter;

			/*******************
			 * iForm -> JSON *
			 ******************/

			jAnnotationConverter = new IFormJAnnotationConverter();
			// This step must run first, because the second step reads the tarFilePath file written
			// here.
			jAnnotationConverter.convertToJAnnotation(new FileInputStream(srcfilePath),
					new FileOutputStream(tarFilePath));

			/*******************
			 * JSON -> iForm *
			 ******************/

			jAnnotationConverter.convertFromJAnnotation(new FileInputStream(tarFilePath),
					new FileOutputStream(resFilePath));

		} catch (FileNotFoundException e) {
			// A failure here or in the first conversion skips the remaining step, and main ends
			// after printing the trace.
			e.printStackTrace();
		} catch (AnnotationException e) {
			e.printStackTrace();
		}

	}

}
