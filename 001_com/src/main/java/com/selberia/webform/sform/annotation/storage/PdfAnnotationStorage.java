/*
 * Reads and writes annotations stored inside the pages of a PDF, using InziPDF document handles on
 * a file that FileStorage finds by key. Each operation loads the document and works on page index
 * pageNo - 1. It releases the handle in a finally block once loading has succeeded. Saving first
 * converts the JDictionary to bytes, then sets them on the page and writes the PDF back to the
 * same path. Updating is delegated to saving. Converters are cached by type exactly as in the
 * Ddims7 storage.
 */
package com.selberia.webform.sform.annotation.storage;

import com.quariro.pdf2image.InziPDF;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.sform.annotation.converting.common.AnnotationType;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverter;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverterFactory;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.data.Annotation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfAnnotationStorage implements AnnotationStorage {
	private static final Logger logger = LoggerFactory.getLogger(PdfAnnotationStorage.class);

	private FileStorage storage;
	private JAnnotationConverter annotationConverter = null;
	private String annotationConverterType = null;

	/**
	 * The FileStorage is fixed at construction and has no setter.
	 */
	public PdfAnnotationStorage(FileStorage storage) {
		this.storage = storage;
	}

	public FileStorage getStorage() {
		return storage;
	}

	@Override
	public Annotation getAnnotation(String fileKey, int pageNo, String annotType, String fileExt) throws ServiceException {
		File file = storage.getFile(fileKey);
		// Zero marks "no handle", so finally closes only a document that actually loaded.
		long pdfdoc = 0;
		int result = 1;
		JDictionary dictionary = null;
		try {
			pdfdoc = InziPDF.LoadDocument(file.getAbsolutePath(), "", 0, 1);
			// LoadDocument signals failure with 0, which this code turns into an exception wrapped
			// below.
			if(pdfdoc == 0) {
				logger.debug("Failed to LoadDocument : {}", result);
				throw new Exception("Failed to PDF LoadDocument");
			}

			// Pages are 1-based for callers and 0-based for InziPDF, so page 1 is index 0.
			int annotSize = InziPDF.GetAnnotationSize(pdfdoc, pageNo - 1);
			// A size of zero or less means the page has no annotations, and an empty dictionary is
			// returned.
			if(annotSize > 0){
				byte[] data = new byte[annotSize];
				// The buffer is sized from GetAnnotationSize. A return value of 1 means success,
				// and anything else is treated as failure.
				result = InziPDF.GetAnnotation(pdfdoc, pageNo - 1, data, annotSize);
				if(result != 1) {
					logger.debug("Failed to GetAnnotation : {}", result);
					throw new Exception("Failed to GetAnnotation from PDF");
				}
				dictionary = getAnnotationConverter(annotType).convertToJAnnotation(data);
			} else {
				logger.debug("PDF annotation is empty");
			}
		} catch (AnnotationException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch (Exception e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} finally {
			if(pdfdoc != 0) {
				InziPDF.CloseDocument(pdfdoc);
			}
		}
		// Callers always get a non-null dictionary, even for pages without annotations.
		if(dictionary == null) {
			dictionary = new JDictionary();
		}
		Annotation annotation = new Annotation();
		annotation.setAnnotations(dictionary);
		return annotation;
	}

	@Override
	public String saveAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt) throws ServiceException {
		// A null annotation fails at getAnnotations and surfaces as ServiceException through the
		// generic catch.
		File file = storage.getFile(fileKey);
		long pdfdoc = 0;
		int result = 1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Conversion happens before the PDF is opened, so a conversion error never leaves a
			// document handle to release.
			getAnnotationConverter(annotType).convertFromJAnnotation(annotation.getAnnotations(), baos);
			byte[] data = baos.toByteArray();
			pdfdoc = InziPDF.LoadDocument(file.getAbsolutePath(), "", 0, 1);
			if(pdfdoc == 0) {
				logger.debug("Failed to LoadDocument : {}", result);
				throw new Exception("Failed to PDF LoadDocument");
			}

			// Sets the converted bytes as the annotation data of the given page, with the same 1
			// for success.
			result = InziPDF.SetAnnotation(pdfdoc, pageNo - 1, data, data.length);
			if(result != 1) {
				logger.debug("Failed to SetAnnotation : {}", result);
				throw new Exception("Failed to SetAnnotation to PDF");
			}

			// The result is written back to the same absolute path, so the PDF file itself
			// changes.
			result = InziPDF.SaveAnnotation(pdfdoc,	file.getAbsolutePath());
			if(result != 1) {
				logger.debug("Failed to SaveAnnotation : {}", result);
				throw new Exception("Failed to SaveAnnotation to PDF");
			}
		} catch (AnnotationException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch (Exception e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				// A failure to close is reported with the same error code as the main operation.
				throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
			}
			if(pdfdoc != 0) {
				InziPDF.CloseDocument(pdfdoc);
			}
		}
		// Annotations live inside the PDF, so the returned ID is the file key itself. insourceId
		// and fileExt are unused.
		return fileKey;
	}

	@Override
	public int updateAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt) throws ServiceException {
		saveAnnotation(fileKey, insourceId, pageNo, annotType, annotation, fileExt);
		// Always returns 1 because any failure has already been thrown as ServiceException by
		// saveAnnotation.
		return 1;
	}

	@Override
	public boolean isSupportAnnotation() {
		// Support does not depend on the storage, since annotations are embedded in the PDF.
		return true;
	}

	/**
	 * The converter is rebuilt only when annotType changes between calls, and annotType must be
	 * non-null.
	 */
	private JAnnotationConverter getAnnotationConverter(String annotType) throws AnnotationException {
		if (annotationConverter == null || !annotType.equals(annotationConverterType)) {
			annotationConverter = JAnnotationConverterFactory.createConverter(AnnotationType.getAnnotationType(annotType));
			annotationConverterType = annotType;
		}
		return annotationConverter;
	}
}
