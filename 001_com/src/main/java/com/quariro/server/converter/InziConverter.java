/*
 * Serves single pages of a multi-page image, given as bytes or a path, and reads a page's
 * annotation text from its TIFF tags. Each public overload checks its input, wraps the source in
 * an InziFile and hands off to a private underscore method. _getPageStream builds the output
 * settings from the ConversionContext, the page's bit depth and its codec. It then either returns
 * the extracted page bytes as they are or passes them to InziFile.convertFormat. In both cases it
 * fills ResultImageInfo with what was produced.
 */
package com.quariro.server.converter;

import com.github.jaiimageio.impl.plugins.tiff.TIFFIFD;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi;
import com.github.jaiimageio.plugins.tiff.TIFFField;
import com.github.jaiimageio.plugins.tiff.TIFFTag;
import com.quariro.server.converter.codecWrapper.InziFile;
import com.quariro.server.converter.codecWrapper.TIFFCodecWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffTag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.stream.MemoryCacheImageInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InziConverter {
	private static final Logger logger = LoggerFactory.getLogger(InziConverter.class);
	private static String m_productName = "com.quariro.server.pagestreaming";
	private static String m_productVersion = "1.0.1.1";
	
	/**
	 * 주어진 이미지파일에서 지정한 페이지의 이미지 데이터를 리턴한다.
	 * @param originalFile
	 * @param pageNo
	 * @param targetContext
	 * @param resultImageInfo
	 * @return targetByte
	 */
	public byte[] getPageStream(byte[] originalFile, int pageNo, ConversionContext targetContext, ResultImageInfo resultImageInfo )
			throws ServiceException {
		// This check runs before the source is parsed, because _getPageStream writes the page
		// number, total count and output settings into resultImageInfo without checking it.
		if (resultImageInfo == null) {
			logger.error("getPageStream Invalid Param : resultImageInfo is null");
			throw new ServiceException(ServiceError.BAD_REQUEST);
		}

		// makeFile yields null for bytes it cannot recognise. That case is reported as
		// UNSUPPORTED_TARGET_FILE_FORAMT even though the problem lies in the source.
		InziFile inziFile = InziFile.makeFile(originalFile);
		if (inziFile == null) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}

		return _getPageStream(inziFile, pageNo, targetContext, resultImageInfo);
		
	}

	/**
	 * 주어진 이미지파일에서 지정한 페이지의 이미지 데이터를 리턴한다.
	 * @param originalFilePath
	 * @param pageNo
	 * @param targetContext
	 * @param resultImageInfo
	 * @return targetByte
	 */
	public byte[] getPageStream(String originalFilePath, int pageNo, ConversionContext targetContext, ResultImageInfo resultImageInfo )
			throws ServiceException {
		if (resultImageInfo == null) {
			logger.error("getPageStream Invalid Param : resultImageInfo is null");
			throw new ServiceException(ServiceError.BAD_REQUEST);
		}

		// The path variant applies the same null check as the byte overload.
		InziFile inziFile = InziFile.makeFile(originalFilePath);
		if (inziFile == null) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}

		return _getPageStream(inziFile, pageNo, targetContext, resultImageInfo);
		
	}
	
	private byte[] _getPageStream(InziFile sourceFile, int pageNo, ConversionContext targetContext, ResultImageInfo resultImageInfo )
	{
		// The page number and total count are stored first, so they are already set even when
		// extraction or conversion throws later.
		resultImageInfo.setCurrentPageNo(pageNo);
		int totalPageCount = sourceFile.getPageCount(); // 전체 페이지 수

		resultImageInfo.setTotalPageCount(totalPageCount);
		logger.debug("getPageCount(String) Total Page Count = {}", totalPageCount );
		
		// Extract Mem Page
		byte[] myPage = null;
			try {
				myPage = sourceFile.getPageBinary(pageNo);
			} catch (IOException e) {
				// The IOException from page extraction is kept as the cause of PAGE_EXTRACT_ERROR.
				throw new ServiceException(ServiceError.PAGE_EXTRACT_ERROR, e);
			}
		
		CompType pageCompressFormat = sourceFile.getPageCompType(pageNo);
		ColorFormat pageColorFormat = sourceFile.getPageColorFormat(pageNo);

		FileFormat targetFileFormat = targetContext.getFileFormat();
		// With no requested format, the output keeps the source format, except that a PDF source
		// becomes JPEG.
		if ( targetFileFormat.isUnknown() ) {
			targetFileFormat = sourceFile.getFileFormat();
			if ( targetFileFormat == FileFormat.PDF ) {
				targetFileFormat = FileFormat.JPEG;
			}
		}
		// A 1-bit page can only leave as BMP or TIFF. For example, a requested JPEG (or a
		// source-derived JPEG) for a 1-bit page is replaced with BMP.
		if ( pageColorFormat.getBitPerPixel()== 1 && !targetFileFormat.equals(FileFormat.BMP) && !targetFileFormat.equals(FileFormat.TIFF)) {
			targetFileFormat = FileFormat.BMP;
		}
		
		logger.debug("getPageStream(byte[]) Current Page File Format = {}", sourceFile.getFileFormat().getName());
		logger.debug("getPageStream(byte[]) Target Page File Format = {}", targetFileFormat);
		logger.debug("getPageStream(byte[]) Current Page bits-per-pixel = {}", pageColorFormat.getBitPerPixel());
		logger.debug("getPageStream(byte[]) Current Page Compress Format = {}", pageCompressFormat.name());
		
		// For bitPerPixel 1 this uses the static BW codec if one is set, and for other depths the
		// static colour codec. Otherwise it falls back to the context's own codec. If that is
		// still unknown and the target is TIFF or PDF, the page keeps its current codec.
		CompType myCompressFormat = targetContext.getCompressFormat(pageColorFormat.getBitPerPixel());
		if ( myCompressFormat.isUnknown() && (targetFileFormat.equals(FileFormat.TIFF) || targetFileFormat.equals(FileFormat.PDF))) {
			myCompressFormat = pageCompressFormat;
		}
		
		// UNKNOWN can reach this point only if neither the context nor the source gave a format
		// and the page is not 1-bit.
		if ( targetFileFormat == FileFormat.UNKNOWN ) {
			logger.error("getPageStream(byte[]) ERROR :  Unsupported target file format.");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}	
		
		// TIFF output needs a codec, and after the fallback above this fires only when the page's
		// own codec is unknown too.
		if ( myCompressFormat == CompType.UNKNOWN && targetFileFormat == FileFormat.TIFF) {
			logger.error("getPageStream(byte[]) ERROR : Unsupported target compress format.");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_COMPRESS_FORAMT);
		}
		
		// targetSize stays 0 on every path. targetRate and qualityLevel stay 0 unless the branches
		// below set them.
		int targetSize = 0;			
		double targetRate = 0;
		int qualityLevel = 0;
		
		// A JPEG2000 rate is read whether JPEG2000 is the file format or only the codec. It uses
		// the per-bit-depth compress string, and a null or empty string gives 0.
		if ( targetFileFormat.equals(FileFormat.JPEG2000) || myCompressFormat.equals(CompType.JPEG2000) ) {
			targetRate = targetContext.getCompressValueInDouble(pageColorFormat.getBitPerPixel());
		}
		
		// JPEG quality comes from the same per-bit-depth string parsed as an int: "80" gives 80. A
		// string that is not an integer, such as "80.5", makes Integer.valueOf throw.
		if ( targetFileFormat.equals(FileFormat.JPEG) || myCompressFormat.equals(CompType.JPEG) ) {
			qualityLevel = targetContext.getCompressValueInInteger(pageColorFormat.getBitPerPixel());
		}
		
		// These come from ConversionContext.setImageSize. "50%" gives resizePercent 50, "800,600"
		// gives width 800 and height 600, and any other string leaves all three at 0.
		int resizePercent = targetContext.getResizePercent();
		int targetWidth = targetContext.getTargetWidth();
		int targetHeight = targetContext.getTargetHeight();
		// These are the instance strings, not the per-bit-depth overrides. They decide the
		// pass-through test and are copied into resultImageInfo.
		String myCompressValue = targetContext.getCompressValue();
		String targetImageSize = targetContext.getImageSize();
		
		byte[] processedPage;
		
		// The page passes through only when the format and codec match the source and no compress
		// value or size string was given. For example, a TIFF page requested as TIFF with no codec
		// takes the page codec at 344, so it matches and returns its extracted bytes unchanged.
		if ( sourceFile.getFileFormat() == targetFileFormat && pageCompressFormat == myCompressFormat 
				&& (myCompressValue == null || myCompressValue.length() == 0) && 
				(targetImageSize == null || targetImageSize.length() == 0) ) {
			
			logger.debug("getPageStream(byte[]) No conversion. Same file format. Same compress format. No compress value. No resize value.");
			
			processedPage = myPage;
			if ( resultImageInfo != null ) {
				resultImageInfo.setFileFormat(targetFileFormat);
				resultImageInfo.setCompressFormat(myCompressFormat);
				resultImageInfo.setCompressValue(myCompressValue);
				resultImageInfo.setImageSize(targetImageSize);
			}				
		}
		else {
			logger.debug("getPageStream(byte[]) Now calls ImageProcessor.convertFormat_Mem()");
			logger.debug("\tfileFormat = " + targetFileFormat.getName());
			logger.debug("\tcompType = " + myCompressFormat.getName());
			logger.debug("\ttargetSize = " + targetSize);
			logger.debug("\ttargetRate = " + targetRate);
			logger.debug("\tqualityLevel = " + qualityLevel);
			logger.debug("\tresizePercent = " + resizePercent);
			logger.debug("\ttargetWidth = " + targetWidth);
			logger.debug("\ttargetHeight = " + targetHeight);
			
			
			// Only the extracted single-page bytes are converted, not the whole file. A null
			// return is mapped to FIAL_CONVERT_FORMAT.
			processedPage = InziFile.convertFormat(myPage, targetFileFormat, myCompressFormat, targetSize, targetRate, qualityLevel, resizePercent, targetWidth, targetHeight);
			
			if( processedPage == null ) {
				logger.error("getPageStream(byte[]) ERROR : ImageProcessor.convertFormat_Mem() failed.");
				throw new ServiceException(ServiceError.FIAL_CONVERT_FORMAT);
			}
			logger.debug("getPageStream(byte[]) ImageProcessor.convertFormat_Mem() succeeded.");				
			if ( resultImageInfo != null ) {
				resultImageInfo.setFileFormat(targetFileFormat);
				resultImageInfo.setCompressFormat(myCompressFormat);
				resultImageInfo.setCompressValue(myCompressValue);
				resultImageInfo.setImageSize(targetImageSize);
			}				
		} 
		
		
		return processedPage;
		
	}

	/**
	 * 주어진 파일의 전체 페이지 수를 리턴한다.
	 * @param originalFile
	 * @throws ServiceException 주어진 파일이 지원하는 이미지파일이 아닌 경우 예외를 발생한다.
	 */
	public int getPageCount(byte[] originalFile) throws ServiceException {
		// The page count is read only after makeFile has accepted the source, so an unknown format
		// throws instead of returning a count.
		InziFile inziFile = InziFile.makeFile(originalFile);
		if (inziFile == null) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		return inziFile.getPageCount();
	}
	
	/**
	 * 주어진 파일의 전체 페이지 수를 리턴한다.
	 * @param originalFilePath
	 * @throws ServiceException 주어진 파일이 지원하는 이미지파일이 아닌 경우 예외를 발생한다.
	 */
	public int getPageCount(String originalFilePath) throws ServiceException {
		InziFile inziFile = InziFile.makeFile(originalFilePath);
		if (inziFile == null) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}

		return inziFile.getPageCount();
	}
	
	public String getAnnotation(byte[] originalFile, int pageNo) throws IOException {
		return _getAnnotation(originalFile, pageNo);
	}
	
	public String getAnnotation(String originalFilePath, int pageNo) throws IOException {
		return _getAnnotation(new File(originalFilePath), pageNo);
	}
	
	/**
	 * Accepts a File or a byte[] and reads either one fully into memory. pageNo is 1-based, so
	 * page 1 reads image index 0. Only the root IFD of that image is scanned. The method returns
	 * null unless both the annotation tag and a length tag with a positive value are found.
	 */
	private String _getAnnotation(Object input, int pageNo) throws IOException {
		int imageIndex = pageNo -1;
		
		String annotation = null;
		TIFFImageReader tiffImageReader = new TIFFImageReader(new TIFFImageReaderSpi());
		// The jai-imageio reader takes only an ImageInputStream, so the bytes are wrapped in a
		// memory-cached stream.
		tiffImageReader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(input instanceof File ? Files.readAllBytes(((File) input).toPath()) : (byte[]) input)));	// jai 는 ImageInputStream 만 받는다

		TIFFImageMetadata tiffImageMetadata = (TIFFImageMetadata)tiffImageReader.getImageMetadata(imageIndex);
		TIFFIFD tiffIFD = tiffImageMetadata.getRootIFD();
		TIFFField[] tiffFields = tiffIFD.getTIFFFields();
		logger.debug("getAnnotation Image[{}] : Number of Fields = {}", imageIndex, tiffFields.length);
		byte[] annoBuf = null;
		int annoLength = 0;
		for(int fieldIndex=0; fieldIndex < tiffFields.length; fieldIndex++) {
			TIFFField tiffField = tiffFields[fieldIndex];
			TIFFTag tiffTag = tiffField.getTag();
			int tiffType = tiffField.getType();
			int tiffCount = tiffField.getCount();
			// This value string is used only in the debug logging below.
			String tiffValueString = tiffField.getValueAsString(0);

			logger.debug("getAnnotation    	Field[{}]", fieldIndex);
			logger.debug("getAnnotation     TAG   = {}, 0x{} - {}", tiffTag.getNumber(), Integer.toHexString(tiffTag.getNumber()), tiffTag.getName() );
			logger.debug("getAnnotation     Type  = {} - {}", tiffType, TIFFField.getTypeName(tiffType));
			logger.debug("getAnnotation     Count = {}", tiffCount );
			logger.debug("getAnnotation     Value = {}", tiffValueString );
			
			// The two tags may come in either order. The pair test runs after every field, so the
			// loop stops on whichever field completes the pair.
			if ( tiffTag.getNumber() == TiffTag.IFORM_ANNOT_NUM ) {	// Annotation
				annoBuf = tiffField.getAsBytes();
			}
			else if ( tiffTag.getNumber() == TiffTag.IFORM_ANNOT_LEN_NUM ) {	// Annotation Length
				annoLength = tiffField.getAsInt(0);
			}
			
			// TODO 지정된 길이만큼 문자열 추출하도록 한다.
			if ( annoBuf != null && annoLength > 0 ) {
				// The whole tag buffer is decoded with the platform default charset. annoLength
				// only decides whether to decode; it does not trim the buffer.
				annotation = new String(annoBuf);
				break;
			}

		}
		
		return annotation;
	}
	
	/**
	 * A manual run that prints the format, colour type, bit depth and codec of page 1 of a TIFF.
	 * It then converts that page to uncompressed BMP and writes the result to a second fixed path.
	 */
	public static void main(String[] args) throws IOException {
		String sourceFile = "D:\\Data\\Tif\\20161007103433029_FAX_S.tif";

		String targetFile = "D:\\Data\\Tif\\20161007103433029_FAX_S.bmp";
		
		InziFile inziFile = InziFile.makeFile(sourceFile);
		if (inziFile == null) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		System.out.println("FileFormat: " + inziFile.getFileFormat().getName());
		
		ColorFormat colorFormat = inziFile.getPageColorFormat(1);
		System.out.println("ColorFormatType : " + colorFormat.getType().name());
		System.out.println("ColorFormat(BitPerPixel) : " + colorFormat.getBitPerPixel());
		
		CompType compType = inziFile.getPageCompType(1);
		System.out.println("CompType : " + compType.getName());
		
		TIFFCodecWrapper tiffCodecWrapper = new TIFFCodecWrapper();
		// The page is extracted with TIFFCodecWrapper directly rather than through InziFile. All
		// size, rate, quality and resize arguments are passed as 0.
		byte[] myPage = tiffCodecWrapper.extractPage_File(sourceFile, 1);
		byte[] targetByte = InziFile.convertFormat(myPage, FileFormat.BMP, CompType.NONE, 0, 0, 0, 0, 0, 0);
		if ( targetByte == null ) {
			System.out.println("Fail To Conversion");
			return;
		}

		// The false append flag makes the stream overwrite any existing target file.
		FileOutputStream fis = new FileOutputStream(targetFile, false);
		fis.write(targetByte);
		fis.close();
	}
}
