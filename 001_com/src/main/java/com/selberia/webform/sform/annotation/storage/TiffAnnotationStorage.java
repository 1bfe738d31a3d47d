package com.selberia.webform.sform.annotation.storage;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.sform.annotation.converting.common.AnnotationType;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverter;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverterFactory;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffDataReader;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffDataWriter;
import com.selberia.webform.sform.data.Annotation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;

public class TiffAnnotationStorage implements AnnotationStorage {

	private FileStorage storage;
	private JAnnotationConverter annotationConverter = null;

	public TiffAnnotationStorage(FileStorage storage){
		this.storage = storage;
	}
	
    public FileStorage getStorage() {
        return storage;
    }

	public Annotation getAnnotation(String fileKey, int pageNo, String annotType, String fileExt) 
			throws ServiceException {
		
		File file = storage.getFile(fileKey);

		TiffDataReader tiffReader = new TiffDataReader();
		JDictionary dictionary = null;

		try {
			tiffReader.setInput(new FileInputStream(file));
			byte[] data = tiffReader.getIFormAnnotation(pageNo);
			
			if(data == null){
				dictionary = new JDictionary();
			} else {
				dictionary = getAnnotationConverter(annotType).convertToJAnnotation(data);
			}

		} catch (FileNotFoundException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch (IOException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch (AnnotationException ae) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, ae);
		} 

		Annotation annotation = new Annotation();
		annotation.setAnnotations(dictionary);

		return annotation;
		
	}

	public String saveAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt)
			throws ServiceException {
		
		File file = storage.getFile(fileKey);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TiffDataReader tiffReader = new TiffDataReader();
		TiffDataWriter tiffWriter = new TiffDataWriter();

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			getAnnotationConverter(annotType).convertFromJAnnotation(annotation.getAnnotations(), baos);
			fis = new FileInputStream(file);
			tiffReader.setInput(fis);
			IIOImage iioImage= tiffReader.getIIOImage(pageNo);
			fos = new FileOutputStream(file);
			tiffWriter.setOutput(fos);
			tiffWriter.writeIFormAnnotation(iioImage, pageNo, baos.toByteArray()); 

		} catch(FileNotFoundException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch(IOException e){
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch (AnnotationException ae) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, ae);
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
			}
		}

		return fileKey;
	}

	public int updateAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt)
			throws ServiceException {
		saveAnnotation(fileKey, insourceId, pageNo, annotType, annotation, fileExt);
		return 1;
	}

	public boolean isSupportAnnotation() {
		return true;
	}
	
	private JAnnotationConverter getAnnotationConverter(String annotType) throws AnnotationException {
		if(annotationConverter == null){
			annotationConverter = JAnnotationConverterFactory.createConverter(AnnotationType.getAnnotationType(annotType));
		}
		return annotationConverter;
	}
}
