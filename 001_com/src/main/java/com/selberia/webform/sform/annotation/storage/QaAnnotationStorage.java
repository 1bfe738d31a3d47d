/*
 * Reads and saves form annotations for a document, either as separate data kept in the injected
 * QaStorage or, for extensions listed in the annotation.embeddingFormat service property, inside
 * the document file itself. getAnnotation and saveAnnotation both call isEmbeddingFileFormat
 * first. Embedded pdf and tif requests go to a PdfAnnotationStorage or TiffAnnotationStorage that
 * is built on first use and then reused. Other requests convert between raw bytes and a
 * JDictionary through a converter cached per annotation type. setStorage has to run before these
 * paths, because they read the storage field.
 */
package com.selberia.webform.sform.annotation.storage;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.QaStorage;
import com.selberia.webform.sform.annotation.converting.common.AnnotationType;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverter;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverterFactory;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.data.Annotation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class QaAnnotationStorage implements AnnotationStorage {

	private static final Logger logger = LoggerFactory
			.getLogger( QaAnnotationStorage.class);
	
	/**
	 * Set through setStorage and also handed to the embedded storages when they are first built,
	 * so it must be set before the first pdf or tif call.
	 */
	private QaStorage storage;
	private AnnotationStorage pdfAnnotationStorage = null;
	private AnnotationStorage tiffAnnotationStorage = null;
	/**
	 * Holds the last converter built and the type string it was built for, so repeated calls with
	 * one type reuse a single instance.
	 */
	private JAnnotationConverter annotationConverter = null;
	private String annotationConverterType = null;
	
	/**
	 * Comma-separated list of extensions whose annotations live inside the document file.
	 */
	@Value("#{service['annotation.embeddingFormat']}")
	private String embeddingFormat;
	
    public QaStorage getStorage() {
        return storage;
    }

    public void setStorage(QaStorage storage) {
        this.storage = storage;
    }
	
	public Annotation getAnnotation(String annotationId, int pageNo, String annotType, String fileExt) 
			throws ServiceException {
		
		logger.info("getAnnotation ");
		if(isEmbeddingFileFormat(fileExt)){
			return getEmbeddedAnnotation(annotationId, pageNo, annotType, fileExt);
		}
		
		byte[] data = storage.getAnnotation(annotationId);
		JDictionary dictionary = null;
		
		// No stored data means there is no annotation yet, so an empty dictionary is returned
		// instead of an error.
		if(data == null){
			dictionary = new JDictionary();
		}
		else {
			try {
				dictionary = getAnnotationConverter(annotType).convertToJAnnotation(data);
			} catch(AnnotationException ae) {
				throw new ServiceException(ServiceError.ANNOTATION_ERROR, ae);
			}
		}
		Annotation annotation = new Annotation();
		annotation.setAnnotations(dictionary);
		
		return annotation;
		
	}

	public String saveAnnotation(String annotationId, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt)
			throws ServiceException {
		
		// Checked before the embedding branch, so a null annotation is rejected on both paths.
		if(annotation == null){
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, "Annotation is null");
		}

		if(isEmbeddingFileFormat(fileExt)){
			return embedAnnoatation(annotationId, insourceId, pageNo, annotType, annotation, fileExt);
		}
		
		// The converted annotation is written to the path storage derives from annotationId,
		// replacing any earlier content, and the same id is returned.
		String filePath = storage.makeAnnotationPath(annotationId);
		File annFile = null;
		OutputStream out = null;
		try {
			annFile = new File(filePath);
			if(annFile.exists()){
				annFile.delete();
				annFile.createNewFile();
			}
			out = new FileOutputStream(annFile);
			getAnnotationConverter(annotType).convertFromJAnnotation(annotation.getAnnotations(), out);
		} catch(Exception e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} finally {
			try {
				// Closing in finally releases the file handle whether or not conversion failed; a
				// failed close is also reported as ANNOTATION_ERROR.
				if(null != out) out.close();
			} catch (IOException e) {
				throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
			}
		}
		return annotationId;
	}

	public int updateAnnotation(String annotationId, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt)
			throws ServiceException {
		saveAnnotation(annotationId, insourceId, pageNo, annotType, annotation, fileExt);
		// Always reports one updated record once saveAnnotation returns without throwing.
		return 1;
	}

	public boolean isSupportAnnotation() {
		return storage.isSupportAnnotation();
	}

	public boolean isEmbeddingFileFormat(String fileExt){
		// Entries are matched exactly. With a list of pdf,tif the extension tif matches, but TIF
		// does not, even though the dispatch below ignores case, and an entry written with a space
		// after the comma never matches.
		if(Arrays.asList(embeddingFormat.split(",")).contains(fileExt)){
			return true;
		}
		return false;
	}
	
	private JAnnotationConverter getAnnotationConverter(String annotType) throws AnnotationException {
		// A new converter is built only when none exists or the type differs from the previous
		// call; calls with types A, A, B build two converters.
		if(annotationConverter == null || !annotType.equals(annotationConverterType)){
			annotationConverter = JAnnotationConverterFactory.createConverter(AnnotationType.getAnnotationType(annotType));
			annotationConverterType = annotType;
		}
		return annotationConverter;
	}
	
	private Annotation getEmbeddedAnnotation(String annotationId, int pageNo, String annotType, String fileExt){
		if(fileExt.equalsIgnoreCase("pdf")){
			if(pdfAnnotationStorage == null)
					pdfAnnotationStorage = new PdfAnnotationStorage(storage);
			return pdfAnnotationStorage.getAnnotation(annotationId, pageNo, annotType, fileExt);
		}
		if(fileExt.equalsIgnoreCase("tif")){
			if(tiffAnnotationStorage == null)
					tiffAnnotationStorage = new TiffAnnotationStorage(storage);
			return tiffAnnotationStorage.getAnnotation(annotationId, pageNo, annotType, fileExt);
		}
		// An extension listed as embedding that is neither pdf nor tif gets a new Annotation on
		// which setAnnotations is never called.
		return new Annotation();
	}
	
	private String embedAnnoatation(String annotationId, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt){
		if(fileExt.equalsIgnoreCase("pdf")){
			if(pdfAnnotationStorage == null)
					pdfAnnotationStorage = new PdfAnnotationStorage(storage);
			return pdfAnnotationStorage.saveAnnotation(annotationId,insourceId, pageNo, annotType, annotation, fileExt);
		}
		if(fileExt.equalsIgnoreCase("tif")){
			if(tiffAnnotationStorage == null)
					tiffAnnotationStorage = new TiffAnnotationStorage(storage);
			return tiffAnnotationStorage.saveAnnotation(annotationId,insourceId, pageNo, annotType, annotation, fileExt);
		}
		// Such extensions store nothing, and the id comes back unchanged.
		return annotationId;
	}
	
}
