/*
 * Stores a page's form annotation inside the TIFF file itself, as a pair of custom tags on that
 * page's image directory. getAnnotation opens the file that storage resolves for the key, has
 * TiffDataReader pull the annotation bytes for the page, and converts them to a JDictionary.
 * saveAnnotation converts the dictionary to bytes, then rewrites every page into a sibling .tmp
 * file with the tags added to the target page. Only after that does it move the copy over the
 * original. Page numbers arrive 1-based on both paths, and a converter is cached per annotation
 * type.
 */
package com.selberia.webform.sform.annotation.storage;

import com.github.jaiimageio.impl.plugins.tiff.TIFFIFD;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi;
import com.github.jaiimageio.plugins.tiff.TIFFField;
import com.github.jaiimageio.plugins.tiff.TIFFTag;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.sform.annotation.converting.common.AnnotationType;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverter;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverterFactory;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffDataReader;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffTag;
import com.selberia.webform.sform.data.Annotation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class TiffAnnotationStorage implements AnnotationStorage {

	/**
	 * Resolves file keys to files and is supplied once through the constructor.
	 */
	private FileStorage storage;
	private JAnnotationConverter annotationConverter = null;
	private String annotationConverterType = null;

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

		// The stream is closed on every path, including a failed conversion, and each failure type
		// becomes ANNOTATION_ERROR.
		try (FileInputStream fis = new FileInputStream(file)) {
			tiffReader.setInput(fis);
			// pageNo is 1-based, as in writeAnnotationTag, so page 1 is requested as index 0.
			byte[] data = tiffReader.getIFormAnnotation(pageNo - 1);
			
			// A null result yields an empty dictionary, so reading a page that has no annotation
			// data does not fail.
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

		// The converted annotation is buffered in memory because it must be complete before the
		// TIFF is rewritten, and its byte count becomes the length tag.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The copy is written next to the original, for example scan.tif becomes scan.tif.tmp.
		File tmp = new File(file.getPath() + ".tmp");

		try {
			getAnnotationConverter(annotType).convertFromJAnnotation(annotation.getAnnotations(), baos);
			writeAnnotationTag(file, tmp, pageNo, baos.toByteArray());
			// The original is replaced only after writeAnnotationTag has finished, so a failure at
			// any earlier step leaves the original file unchanged.
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch(FileNotFoundException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch(IOException e){
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		} catch (AnnotationException ae) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, ae);
		} finally {
			// After a successful move the tmp file no longer exists and this delete does nothing;
			// after a failure it removes the partial copy.
			tmp.delete();
			try {
				baos.close();
			} catch (IOException e) {
				throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
			}
		}

		// The same key is returned because the annotation lives in the existing file.
		return fileKey;
	}

	public int updateAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt)
			throws ServiceException {
		saveAnnotation(fileKey, insourceId, pageNo, annotType, annotation, fileExt);
		// Always reports one updated record once saveAnnotation returns without throwing.
		return 1;
	}

	public boolean isSupportAnnotation() {
		return true;
	}
	
	/** jai 는 제자리 메타데이터 교체를 못 한다: 모든 페이지를 tmp 에 다시 쓰면서 pageNo 페이지(1부터)에 태그 308/309 를 단다 */
	private void writeAnnotationTag(File file, File tmp, int pageNo, byte[] data) throws IOException {
		// A fresh reader and writer are made for each call and disposed in finally, so no image
		// state is shared between saves.
		TIFFImageReader reader = new TIFFImageReader(new TIFFImageReaderSpi());
		TIFFImageWriter writer = new TIFFImageWriter(new TIFFImageWriterSpi());
		try (ImageInputStream iis = ImageIO.createImageInputStream(file); ImageOutputStream ios = new FileImageOutputStream(tmp)) {
			reader.setInput(iis, false, false);
			// Passing true lets the reader scan the whole file to count pages, and that count
			// bounds both the page check and the copy loop. With 3 pages, a pageNo of 4 or 0
			// throws before any page is copied, and saveAnnotation reports it as ANNOTATION_ERROR.
			int pageCount = reader.getNumImages(true);
			if(pageNo < 1 || pageNo > pageCount) {
				throw new IOException("page " + pageNo + " of " + pageCount);
			}
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			// Each page is written with the compression named in its own metadata, so pages keep
			// their original compression.
			param.setCompressionMode(ImageWriteParam.MODE_COPY_FROM_METADATA);
			// No stream metadata is passed, because per-page metadata travels with each IIOImage.
			writer.prepareWriteSequence(null);
			for(int i = 0; i < pageCount; i++) {
				// readAll returns the raster together with its metadata, so tags already on the
				// page are copied along with the image.
				IIOImage iioImage = reader.readAll(i, null);
				if(i == pageNo - 1) {
					TIFFIFD ifd = ((TIFFImageMetadata)iioImage.getMetadata()).getRootIFD();
					// The annotation tag allows only the BYTE type (mask 1 << TIFF_BYTE) and
					// carries every byte of data, while the length tag holds a single LONG. For a
					// 120-byte payload the page gains a BYTE field with count 120 and a LONG field
					// with value 120.
					ifd.addTIFFField(new TIFFField(new TIFFTag(TiffTag.IFORM_ANNOT.getName(), TiffTag.IFORM_ANNOT_NUM, 1 << TIFFTag.TIFF_BYTE), TIFFTag.TIFF_BYTE, data.length, data));
					ifd.addTIFFField(new TIFFField(new TIFFTag(TiffTag.IFORM_ANNOT_LEN.getName(), TiffTag.IFORM_ANNOT_LEN_NUM, 1 << TIFFTag.TIFF_LONG), TIFFTag.TIFF_LONG, 1, new long[] {data.length}));
				}
				writer.writeToSequence(iioImage, param);
			}
			// Ends the sequence after the last page, so the output is a complete multi-page TIFF
			// before the streams close.
			writer.endWriteSequence();
		} finally {
			writer.dispose();
			reader.dispose();
		}
	}

	private JAnnotationConverter getAnnotationConverter(String annotType) throws AnnotationException {
		// Rebuilt only when no converter exists yet or the type differs from the previous call;
		// otherwise the cached instance is returned.
		if(annotationConverter == null || !annotType.equals(annotationConverterType)){
			annotationConverter = JAnnotationConverterFactory.createConverter(AnnotationType.getAnnotationType(annotType));
			annotationConverterType = annotType;
		}
		return annotationConverter;
	}
}
