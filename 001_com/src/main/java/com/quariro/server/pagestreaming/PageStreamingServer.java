/*
 * Serves one page of a TIFF, PDF or single-image file as bytes, optionally converted to another
 * format, compression, quality or size. Each entry point detects the source format with
 * FileFormatInfo and rejects UNKNOWN, extracts the page (TIFF via TIFFCodecWrapper, PDF via
 * Pdf2ImageWrapper, otherwise the whole file), reads its bits-per-pixel and compression, and
 * passes them to a convertPageToTargetFormat overload that settles the target settings and calls
 * ImageProcessor. Default black-and-white and colour compression is instance state, so
 * setBWCompress and setColorCompress must run before getPageStream to apply. An optional
 * ResultImageInfo receives counts and the settings used.
 */
package com.quariro.server.pagestreaming;

import com.github.jaiimageio.impl.plugins.tiff.TIFFIFD;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi;
import com.github.jaiimageio.plugins.tiff.TIFFField;
import com.github.jaiimageio.plugins.tiff.TIFFTag;
import com.google.common.io.Files;
import com.quariro.server.pagestreaming.codecwrapper.ImageCodecWrapper;
import com.quariro.server.pagestreaming.codecwrapper.PDFCodecWrapper;
import com.quariro.server.pagestreaming.codecwrapper.Pdf2ImageWrapper;
import com.quariro.server.pagestreaming.codecwrapper.TIFFCodecWrapper;
import com.quariro.server.pagestreaming.codecwrapper.TIFFCodecWrapper.CompType;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo.FileFormat;
import com.quariro.server.pagestreaming.imageprocessor.ImageProcessor;
import com.selberia.eform.mfaic.util.NetCounter;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffTag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageStreamingServer 
{
	private static final Logger logger = LoggerFactory.getLogger(PageStreamingServer.class);
	
	/**
	 * Static values returned unchanged by getProductName and getProductVersion; nothing in this
	 * class assigns them again.
	 */
	private static String m_productName = "com.quariro.server.pagestreaming";
	private static String m_productVersion = "1.0.1.1";
	
	/**
	 * Default compression format and value for 1-bit pages, used by convertPageToTargetFormat when
	 * the caller passes a blank target. They stay empty until setBWCompress runs, and then a TIFF
	 * target keeps the page's own compression.
	 */
	private String		m_bwCompressFormat = "";
	private String		m_bwCompressValue = "";
	/**
	 * Colour counterpart of the black-and-white defaults, used for every page whose bpp is not 1.
	 */
	private String		m_colorCompressFormat = "";
	private String		m_colorCompressValue = "";
	/**
	 * Final and initialised to 0, so getLastError and GetLastError return 0; failures in this
	 * class are thrown as ServiceException.
	 */
	private final int	m_lastError = 0;
			
			
	/**
	 * Optional counter; every setMode call below is guarded by a null check, so leaving it unset
	 * simply skips those calls.
	 */
	private NetCounter netCounter = null;	
	
	public void setNetCounter(NetCounter netCounter) {
		this.netCounter = netCounter;
	}
	
	/**
	 * Maps a FileFormat to a short extension string; any constant without a case, such as UNKNOWN,
	 * gives an empty string.
	 */
	@Deprecated
	public String getFileFormatString(FileFormat fileFormat) 
	{
		String myFileFormat;
		switch(fileFormat) {
		case BMP:
			myFileFormat = "bmp";
			break;
		case JPEG:
			myFileFormat = "jpg";
			break;
		case JPEG2000:
			myFileFormat = "jp2";
			break;
		case TIFF:
			myFileFormat = "tif";
			break;
		case JBIG2:
			myFileFormat = "jb2";
			break;
		case IZT:
			myFileFormat = "izt";
			break;
		case PNG:
			myFileFormat = "png";
			break;
		case PDF:
			myFileFormat = "pdf";
			break;
		default:
			myFileFormat = "";
			break;
		}
		
		return myFileFormat;
	}

	/**
	 * Inverse of getFileFormatString, matched case-insensitively, so "TIF" gives TIFF and
	 * unmatched text gives UNKNOWN. The argument must be non-null because equalsIgnoreCase is
	 * called on it.
	 */
	@Deprecated
	private FileFormat getFileFormat(String strFileFormat) 
	{
		FileFormat fileFormat = FileFormat.UNKNOWN;
		
		if(strFileFormat.equalsIgnoreCase("bmp")) {
			fileFormat = FileFormat.BMP;
		} else if(strFileFormat.equalsIgnoreCase("izt")) {
			fileFormat = FileFormat.IZT;
		} else if(strFileFormat.equalsIgnoreCase("jb2")) {
			fileFormat = FileFormat.JBIG2;
		} else if(strFileFormat.equalsIgnoreCase("jpg")) {
			fileFormat = FileFormat.JPEG;
		} else if(strFileFormat.equalsIgnoreCase("jp2")) {
			fileFormat = FileFormat.JPEG2000;
		} else if(strFileFormat.equalsIgnoreCase("pdf")) {
			fileFormat = FileFormat.PDF;
		} else if(strFileFormat.equalsIgnoreCase("tif")) {
			fileFormat = FileFormat.TIFF;
		} else if(strFileFormat.equalsIgnoreCase("png")) {
			fileFormat = FileFormat.PNG;
		}
		
		return fileFormat;
	}
	
	/**
	 * Maps a TIFF compression type to its lower-case keyword; UNKNOWN and any unlisted type give
	 * an empty string.
	 */
	@Deprecated
	private String getCompressFormatString(TIFFCodecWrapper.CompType compressFormat) 
	{
		String strCompressFormat = ""; 
		
		if(compressFormat == TIFFCodecWrapper.CompType.NONE) {
			strCompressFormat = "none";
		} else if(compressFormat == TIFFCodecWrapper.CompType.G3) {
			strCompressFormat = "g3";
		} else if(compressFormat == TIFFCodecWrapper.CompType.G4) {
			strCompressFormat = "g4";
		} else if(compressFormat == TIFFCodecWrapper.CompType.JBIG2) {
			strCompressFormat = "jbig2";
		} else if(compressFormat == TIFFCodecWrapper.CompType.JPEG) {
			strCompressFormat = "jpeg";
		} else if(compressFormat == TIFFCodecWrapper.CompType.JPEG2000) {
			strCompressFormat = "jpeg2000";
		} else if(compressFormat == TIFFCodecWrapper.CompType.LZW) {
			strCompressFormat = "lzw";
		} else if(compressFormat == TIFFCodecWrapper.CompType.RLE) {
			strCompressFormat = "rle";
		}
		
		return strCompressFormat;
	}
	
	/**
	 * Case-insensitive inverse of getCompressFormatString; for example "G4" gives G4, while
	 * "deflate" matches nothing and gives UNKNOWN.
	 */
	@Deprecated
	private CompType getCompressFormat(String strCompressFormat) 
	{
		CompType compType = CompType.UNKNOWN;
			
		if(strCompressFormat.equalsIgnoreCase("none")) {
			compType = CompType.NONE;
		} else if(strCompressFormat.equalsIgnoreCase("g3")) {
			compType = CompType.G3;
		} else if(strCompressFormat.equalsIgnoreCase("g4")) {
			compType = CompType.G4;
		} else if(strCompressFormat.equalsIgnoreCase("jbig2")) {
			compType = CompType.JBIG2;
		} else if(strCompressFormat.equalsIgnoreCase("jpeg")) {
			compType = CompType.JPEG;
		} else if(strCompressFormat.equalsIgnoreCase("jpeg2000")) {
			compType = CompType.JPEG2000;
		} else if(strCompressFormat.equalsIgnoreCase("lzw")) {
			compType = CompType.LZW;
		} else if(strCompressFormat.equalsIgnoreCase("rle")) {		
			compType = CompType.RLE;
		}
		return compType;
	}
	
	/**
	 * Output holder filled by getPageStream and getPageInfo. It is an inner, non-static class, so
	 * a caller needs an enclosing instance, as in server.new ResultImageInfo(). resultImageSize
	 * holds "AxB" text from getPageInfo but the caller's requested size string after a conversion.
	 */
	public class ResultImageInfo 
	{
		public int	totalPageCount = 0;
		public int	currentPageNo = 0;
		public String	resultFileFormat = "";
		public String	resultCompressFormat = "";
		public String	resultCompressValue = "";
		public String	resultImageSize = "";
	}

	//-------------------------------------------------------------------
	//			CODING RULES FOR PARAMETERS
	//-------------------------------------------------------------------
	//	targetFileFormat, targetCompressFormat, targetCompressValue
	//		targetImageSize
	//-------------------------------------------------------------------
	//	totalPageCount, currentPageNo
	//-------------------------------------------------------------------
	//	resultFileFormat, resultCompressFormat, resultCompressValue
	//		resultImageSize
	//-------------------------------------------------------------------
	public byte[] getPageStream(byte[] originalFile, int pageNo, String targetFileFormat, 
			String targetCompressFormat, String targetCompressValue, String targetImageSize, 
			ResultImageInfo resultImageInfo) throws ServiceException
	{
		// 0. get Original File Format
		FileFormatInfo ffi = new FileFormatInfo();
		// In-memory variant, usable for TIFF and single-image formats. A PDF throws
		// NotImplementedException, and when resultImageInfo is non-null that happens already
		// inside getPageCount, before the explicit throw below is reached.
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_Mem(originalFile);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		if(resultImageInfo != null) {
			resultImageInfo.totalPageCount = getPageCount(originalFile);
		}
		
		int totalPageCount = resultImageInfo != null ? resultImageInfo.totalPageCount : NumberUtils.INTEGER_ZERO;
		int currentPageNo = NumberUtils.INTEGER_ZERO;
		byte[] pageToBinary = null;

		// 1. extract Page from original file
		// TODO - currentPageNo may be Zero or One for image file.
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			// For TIFF only the requested page is copied into pageToBinary, but the bpp and
			// compression lookups in step 2 still read originalFile at currentPageNo.
			pageToBinary = tifCW.extractPage_Mem(originalFile, pageNo);
			if(pageToBinary == null) {
				logger.error("getPageInfo(byte[]) ERROR : Fail to get a page binary(tif).");
				throw new ServiceException(ServiceError.FAIL_GET_TIF_BINARY);
			}
			currentPageNo = pageNo;

		} else if (originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			throw new NotImplementedException("Call getPageStream using file path function.");
			
		} else {
			// Single-image formats are treated as one page: the whole input is the page and
			// currentPageNo is reported as 1 whatever pageNo was passed.
			pageToBinary = originalFile;
			currentPageNo = 1;
		} 
		if(resultImageInfo != null)
			resultImageInfo.currentPageNo = currentPageNo;

		// 2. get bits-per-pixel and compress format of original page
		int bpp = 0;
		CompType pageCompressFormat = CompType.UNKNOWN;
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			// Index 1 of the returned array is taken as bits per pixel; bpp == 1 later forces the
			// target to BMP or TIFF and selects the black-and-white compression defaults.
			int[] pageInfo = tifCW.getPageColorFormat_Mem(originalFile, currentPageNo);
			bpp = pageInfo[1];
			
			pageCompressFormat = tifCW.getPageCompType_Mem(originalFile, currentPageNo);
		} else if (originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			bpp = 24;
			pageCompressFormat = CompType.UNKNOWN;
		} else {
			ImageCodecWrapper imageCW = new ImageCodecWrapper();
			int[] pageInfo = imageCW.getPageColorFormat_Mem(originalFile, currentPageNo);
			bpp = pageInfo[1];
			
			pageCompressFormat = CompType.UNKNOWN;
		}

		// The extracted page bytes, not originalFile, are handed on, so a TIFF conversion works on
		// the chosen page rather than the whole file.
		return convertPageToTargetFormat(targetCompressFormat, targetCompressValue, 
				targetImageSize, resultImageInfo, originalFileFormat, pageToBinary, 
				targetFileFormat, bpp, pageCompressFormat);
	}
	
	public byte[] getPageStream(String originalFilePath, int pageNo, String targetFileFormat, 
			String targetCompressFormat, String targetCompressValue, String targetImageSize, 
			ResultImageInfo resultImageInfo) throws ServiceException 
	{
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		// File-path variant that also handles PDF. Extraction differs by format: TIFF goes through
		// getPageStreamImg, PDF through getPageStreamPdf, PNG is left as a path for the path-based
		// conversion overload, and any other format is read whole from disk. Unlike the byte
		// variant, currentPageNo is set to pageNo as passed for every format.
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_File(originalFilePath);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getFileFormat_File(String) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		if(netCounter != null)
			netCounter.setMode(13);		
		if(resultImageInfo != null) {
			resultImageInfo.totalPageCount = getPageCount(originalFilePath);
		}
		
		byte[] pageToBinary = null;

		// 1. extract Page from original file 
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			pageToBinary = getPageStreamImg(originalFilePath, pageNo);
		} else if(originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			pageToBinary = getPageStreamPdf(originalFilePath, pageNo);
						
		} else if(originalFileFormat == FileFormatInfo.FileFormat.PNG) {
			// PNG is converted from the file path below
		} else {
			try {
				// A read failure becomes PAGE_EXTRACT_ERROR with the IOException kept as its
				// cause.
				pageToBinary = Files.toByteArray(new File(originalFilePath));
				if(netCounter != null)
					netCounter.setMode(18);
				
			} catch (IOException e) {
				throw new ServiceException(ServiceError.PAGE_EXTRACT_ERROR, e);
			}
		} 
		if(resultImageInfo != null)
			resultImageInfo.currentPageNo = pageNo;
	
		// 2. get bits-per-pixel and compress format of original page
		int bpp = 0;
		CompType pageCompressFormat = CompType.UNKNOWN;
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			// bpp and compression are read from the original file at pageNo, not from the
			// extracted bytes.
			int[] pageInfo = tifCW.getPageColorFormat_File(originalFilePath, pageNo);
			bpp = pageInfo[1];
			
			pageCompressFormat = tifCW.getPageCompType_File(originalFilePath, pageNo);
			
		} else if (originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			// PDF pages are treated as 24-bit with UNKNOWN compression, so they never take the
			// 1-bit BMP rule and they use the colour compression defaults.
			bpp = 24;
			pageCompressFormat = CompType.UNKNOWN;
		} else {
			ImageCodecWrapper imageCW = new ImageCodecWrapper();
			// PNG and other images are probed from the path here, so PNG still gets a bpp even
			// though its pageToBinary stayed null.
			int[] pageInfo = imageCW.getPageColorFormat_File(originalFilePath, pageNo);
			bpp = pageInfo[1];
			
			pageCompressFormat = CompType.UNKNOWN;
		}

		if(netCounter != null)
			netCounter.setMode(16);
		byte[] result = null;
		
		// PNG has to take the path overload because pageToBinary is null for it; that overload
		// reads the file itself or converts it through a temporary file.
		if(originalFileFormat == FileFormatInfo.FileFormat.PNG) {
			result = convertPageToTargetFormat(targetCompressFormat, targetCompressValue, 
					targetImageSize, resultImageInfo, originalFileFormat, originalFilePath, 
					targetFileFormat, bpp, pageCompressFormat);
		} else {
			result = convertPageToTargetFormat(targetCompressFormat, targetCompressValue, 
					targetImageSize, resultImageInfo, originalFileFormat, pageToBinary, 
					targetFileFormat, bpp, pageCompressFormat);			
		}
		return result;

	}

	public byte[] getPageStream(String originalFilePath, int pageNo, 
			ResultImageInfo resultImageInfo) throws ServiceException
	{
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		// Returns the page without conversion, except for PDF, which is converted to JPEG.
		// resultImageInfo is first filled with the source format name, that same name as
		// compression, and "0" for value and size, then refined per format below.
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_File(originalFilePath);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getFileFormat_File(String) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		if(netCounter != null)
			netCounter.setMode(13);
		
		if(resultImageInfo != null) {
			resultImageInfo.totalPageCount = getPageCount(originalFilePath);
			resultImageInfo.currentPageNo = pageNo;
			resultImageInfo.resultFileFormat = originalFileFormat.getName();
			resultImageInfo.resultCompressFormat = resultImageInfo.resultFileFormat;
			resultImageInfo.resultCompressValue = "0";
			resultImageInfo.resultImageSize = "0";
		}
		
		byte[] pageToBinary = null;

		// 1. extract Page from original file
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			// For TIFF the reported compression is replaced by the page's actual compression
			// before the page is extracted.
			CompType compType = tifCW.getPageCompType_File(originalFilePath, pageNo);
			if(resultImageInfo != null)
				resultImageInfo.resultCompressFormat = compType.getName();
			pageToBinary = getPageStreamImg(originalFilePath, pageNo);
		} else if(originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			pageToBinary = getPageStreamPdf(originalFilePath, pageNo);
			if(resultImageInfo != null) {
				resultImageInfo.resultFileFormat = FileFormatInfo.FileFormat.JPEG.getName();
				resultImageInfo.resultCompressFormat = CompType.JPEG.getName();
				resultImageInfo.resultCompressValue = "3";
			}
			// Fixed conversion to JPEG with value "3", which the JPEG branch parses as
			// qualityLevel 3, and size "0". "0" is non-blank but has no "%" or comma, so nothing
			// is resized while the no-conversion shortcut is still skipped; bpp 24 avoids the BMP
			// rule. The call rewrites resultImageInfo, so resultCompressFormat ends up empty
			// because the target is not TIFF, and resultImageSize becomes "0".
			return convertPageToTargetFormat(CompType.JPEG.getName(),
				 "3", "0", 
				 resultImageInfo, originalFileFormat, pageToBinary, FileFormatInfo.FileFormat.JPEG.getName(),
				 24, CompType.UNKNOWN);
		} else {
			try {
				// Non-TIFF, non-PDF files are returned whole; pageNo is only echoed in
				// resultImageInfo.
				pageToBinary = Files.toByteArray(new File(originalFilePath));
				if(netCounter != null)
					netCounter.setMode(18);				
				
			} catch (IOException e) {
				throw new ServiceException(ServiceError.PAGE_EXTRACT_ERROR, e);
			}
		} 

		return pageToBinary;
	}

	/**
	 * Extracts one TIFF page from a file. An IOException and a null result both become
	 * ServiceException, with different error codes, so callers never receive null from here.
	 */
	private byte[] getPageStreamImg(String originalFilePath, int pageNo)
	{
		TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
		byte[] pageToBinary = null;
		try {
			pageToBinary = tifCW.extractPage_File(originalFilePath, pageNo);
		} catch (IOException e) {
			throw new ServiceException(ServiceError.PAGE_EXTRACT_ERROR, e);
		}
		if(pageToBinary == null) {
			logger.error("getPageInfo(byte[]) ERROR : Fail to get a page binary(tif).");
			throw new ServiceException(ServiceError.FAIL_GET_TIF_BINARY);
		}			
		
		if(netCounter != null)
			netCounter.setMode(15);
		return pageToBinary;
	}
	
	/**
	 * Gets a PDF page's data through Pdf2ImageWrapper and returns it as is; unlike
	 * getPageStreamImg there is no null check, so whatever the wrapper returns is passed on.
	 */
	public byte[] getPageStreamPdf(String originalFilePath, int pageNo)
	{
		byte[] pageToBinary = null;
		
		Pdf2ImageWrapper p2iW = new Pdf2ImageWrapper();
		pageToBinary = p2iW.getPageData(originalFilePath, pageNo);

		if(netCounter != null)
			netCounter.setMode(15);
		return pageToBinary;
	}
	
	/**
	 * Resolves the effective target and converts page bytes in memory. A blank targetFileFormat
	 * falls back to the source format; compression starts from the bw or colour defaults and is
	 * overridden by non-blank targets. Example: a G4 TIFF page with all targets blank and no
	 * defaults set keeps the TIFF name, takes G4 as compression, has no value or size, and is
	 * returned unchanged without calling ImageProcessor.
	 */
	private byte[] convertPageToTargetFormat(String targetCompressFormat,
			String targetCompressValue, String targetImageSize, 
			ResultImageInfo resultImageInfo, FileFormat originalFileFormat, 
			byte[] pageToBinary, String targetFileFormat, int bpp, CompType pageCompressFormat)
	{
		String resultFileFormat = targetFileFormat;
		if(StringUtils.isEmpty(resultFileFormat)) {
			resultFileFormat = originalFileFormat.getName();
		}
		
		// Example: a 1-bit page requested as JPEG becomes BMP, and the JPEG quality branch below
		// is then skipped because neither the format nor the cleared compression names JPEG.
		if(bpp == 1) {
			if(!(resultFileFormat.equals(FileFormatInfo.FileFormat.BMP.getName()) || 
				 resultFileFormat.equals(FileFormatInfo.FileFormat.TIFF.getName()))) 
			{
				resultFileFormat = FileFormatInfo.FileFormat.BMP.getName();
			}
		}
		
		logger.debug("getPageStream(byte[]) Current Page File Format = {}", originalFileFormat);
		logger.debug("getPageStream(byte[]) Target Page File Format = {}", resultFileFormat);
		logger.debug("getPageStream(byte[]) Current Page bits-per-pixel = {}", bpp);
		logger.debug("getPageStream(byte[]) Current Page Compress Format = {}", pageCompressFormat);
			
		String resultCompressFormat = "";
		String resultCompressValue = "";
		if(bpp == 1) {
			resultCompressFormat = m_bwCompressFormat;
			resultCompressValue = m_bwCompressValue;
		} else {
			resultCompressFormat = m_colorCompressFormat;
			resultCompressValue = m_colorCompressValue;
		}
		
		// isNotBlank means a whitespace-only target keeps the default from the setters.
		if(StringUtils.isNotBlank(targetCompressFormat)) {
			resultCompressFormat = targetCompressFormat;
		}
		
		if(StringUtils.isNotBlank(targetCompressValue)) {
			resultCompressValue = targetCompressValue;
		}
		
		// Only TIFF carries a compression: a blank TIFF compression falls back to the page's own,
		// and every other target clears it. This makes the compression half of the JPEG and
		// JPEG2000 tests below true only for TIFF outputs.
		if(resultFileFormat.equals(FileFormatInfo.FileFormat.TIFF.getName())) {
			if(StringUtils.isBlank(resultCompressFormat))
				resultCompressFormat = pageCompressFormat.getName();
		} else
			resultCompressFormat = "";
		
		FileFormatInfo.FileFormat fileFormat = FileFormatInfo.FileFormat.UNKNOWN;
		fileFormat = FileFormatInfo.FileFormat.valueForName(resultFileFormat);
		// Unrecognised format names fail here, before any conversion work starts.
		if(fileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageStream(byte[]) ERROR :  Unsupported target file format.");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		CompType compType = CompType.valueForName(resultCompressFormat);
		// An unknown compression is an error only for TIFF targets; other formats go on because
		// their compression was cleared above.
		if(compType == CompType.UNKNOWN && fileFormat == FileFormatInfo.FileFormat.TIFF) {
			logger.error("getPageStream(byte[]) ERROR : Unsupported target compress format.");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_COMPRESS_FORAMT);
		}
		
		// targetSize stays 0 on every path through this method and is passed to ImageProcessor as
		// such.
		int targetSize = 0;
		double targetRate = 0;
		int qualityLevel = 0;
		// A JPEG2000 value is parsed as a double rate, e.g. "0.5" gives 0.5; non-numeric text
		// throws NumberFormatException.
		if(resultFileFormat.equalsIgnoreCase(FileFormatInfo.FileFormat.JPEG2000.getName()) ||
			resultCompressFormat.equalsIgnoreCase(CompType.JPEG2000.getName())) 
		{
			targetRate = resultCompressValue.equals("") ? 0 : Double.valueOf(resultCompressValue);
		}
		
		if(resultFileFormat.equalsIgnoreCase(FileFormatInfo.FileFormat.JPEG.getName()) ||
			resultCompressFormat.equalsIgnoreCase(CompType.JPEG.getName())) 
		{
			// A JPEG value is parsed as an integer quality, e.g. "80" gives 80, while "80.5"
			// throws NumberFormatException.
			qualityLevel = resultCompressValue.equals("") ? 0 : Integer.valueOf(resultCompressValue);
		}
		
		int resizePercent = 0;
		int targetWidth = 0;
		int targetHeight = 0;
		
		// Accepts "N%", e.g. "50%" gives resizePercent 50, or "W,H", e.g. "800,600" gives width
		// 800 and height 600; "%" is checked first and any other text leaves all three at 0.
		// Integer.valueOf does not trim, so "800, 600" throws.
		if(StringUtils.isNotBlank(targetImageSize)) {
			logger.debug("getPageStream(byte[]) Resizing factor defined : targetImageSize = {}", targetImageSize);
			
			if(targetImageSize.endsWith("%")) {
				resizePercent = Integer.valueOf(targetImageSize.substring(0, targetImageSize.length() - 1));
				
			} else if(targetImageSize.indexOf(",") >= 0) {
				int posComma = targetImageSize.indexOf(",");
				targetWidth = Integer.valueOf(targetImageSize.substring(0, posComma));
				targetHeight = Integer.valueOf(targetImageSize.substring(posComma + 1, targetImageSize.length()));
			}
		}
		
		byte[] processedPage = null;
		// All four conditions must hold to skip ImageProcessor: same format, same compression, no
		// compression value and no size. A non-empty value or size alone forces a full conversion
		// even when format and compression already match.
		if(originalFileFormat == FileFormatInfo.FileFormat.valueForName(resultFileFormat) && 
				pageCompressFormat == CompType.valueForName(resultCompressFormat) &&
				StringUtils.isEmpty(resultCompressValue) &&
				StringUtils.isEmpty(targetImageSize)) 
		{
			logger.debug("getPageStream(byte[]) No conversion. Same file format. Same compress format. No compress value. No resize value.");
			
			processedPage = pageToBinary;
			
			if(resultImageInfo != null) {
				resultImageInfo.resultFileFormat = resultFileFormat;
				resultImageInfo.resultCompressFormat = resultCompressFormat;
				resultImageInfo.resultCompressValue = resultCompressValue;
				resultImageInfo.resultImageSize = targetImageSize;
			}
		} else {
			logger.debug("getPageStream(byte[]) Now calls ImageProcessor.convertFormat_Mem()");
			logger.debug("\tfileFormat = " + fileFormat);
			logger.debug("\tcompType = " + compType);
			logger.debug("\ttargetSize = " + targetSize);
			logger.debug("\ttargetRate = " + targetRate);
			logger.debug("\tqualityLevel = " + qualityLevel);
			logger.debug("\tresizePercent = " + resizePercent);
			logger.debug("\ttargetWidth = " + targetWidth);
			logger.debug("\ttargetHeight = " + targetHeight);
			
			ImageProcessor ip = new ImageProcessor();
			processedPage =
				ip.convertFormat_Mem(pageToBinary, fileFormat, 
					compType, targetSize, targetRate, qualityLevel, 
					resizePercent, targetWidth, targetHeight);
			// A null from convertFormat_Mem becomes FIAL_CONVERT_FORMAT, so this branch never
			// returns null.
			if(processedPage == null) {
				logger.error("getPageStream(byte[]) ERROR : ImageProcessor.convertFormat_Mem() failed.");
				throw new ServiceException(ServiceError.FIAL_CONVERT_FORMAT);
			}
			logger.debug("getPageStream(byte[]) ImageProcessor.convertFormat_Mem() succeeded.");
			
			// resultImageSize echoes the requested size string, not the dimensions of the output
			// image.
			if(resultImageInfo != null) {
				resultImageInfo.resultFileFormat = resultFileFormat;
				resultImageInfo.resultCompressFormat = resultCompressFormat;
				resultImageInfo.resultCompressValue = resultCompressValue;
				resultImageInfo.resultImageSize = targetImageSize;
			}
		}

		if(netCounter != null)
			netCounter.setMode(17);
		return processedPage;
	}
	
	/**
	 * Same resolution rules as the byte overload, but the page is named by a file path, which
	 * getPageStream uses for PNG. The shortcut reads the file unchanged; otherwise ImageProcessor
	 * writes to a temporary file that is read back and deleted.
	 */
	private byte[] convertPageToTargetFormat(String targetCompressFormat,
			String targetCompressValue, String targetImageSize, 
			ResultImageInfo resultImageInfo, FileFormat originalFileFormat, 
			String pageFilePath, String targetFileFormat, int bpp, CompType pageCompressFormat)
	{
		String resultFileFormat = targetFileFormat;
		if(StringUtils.isEmpty(resultFileFormat)) {
			resultFileFormat = originalFileFormat.getName();
		}
		
		if(bpp == 1) {
			if(!(resultFileFormat.equals(FileFormatInfo.FileFormat.BMP.getName()) || 
				 resultFileFormat.equals(FileFormatInfo.FileFormat.TIFF.getName()))) 
			{
				resultFileFormat = FileFormatInfo.FileFormat.BMP.getName();
			}
		}
		
		logger.debug("getPageStream(byte[]) Current Page File Format = {}", originalFileFormat);
		logger.debug("getPageStream(byte[]) Target Page File Format = {}", resultFileFormat);
		logger.debug("getPageStream(byte[]) Current Page bits-per-pixel = {}", bpp);
		logger.debug("getPageStream(byte[]) Current Page Compress Format = {}", pageCompressFormat);
			
		String resultCompressFormat = "";
		String resultCompressValue = "";
		if(bpp == 1) {
			resultCompressFormat = m_bwCompressFormat;
			resultCompressValue = m_bwCompressValue;
		} else {
			resultCompressFormat = m_colorCompressFormat;
			resultCompressValue = m_colorCompressValue;
		}
		
		if(StringUtils.isNotBlank(targetCompressFormat)) {
			resultCompressFormat = targetCompressFormat;
		}
		
		if(StringUtils.isNotBlank(targetCompressValue)) {
			resultCompressValue = targetCompressValue;
		}
		
		if(resultFileFormat.equals(FileFormatInfo.FileFormat.TIFF.getName())) {
			if(StringUtils.isBlank(resultCompressFormat))
				resultCompressFormat = pageCompressFormat.getName();
		} else
			resultCompressFormat = "";
		
		FileFormatInfo.FileFormat fileFormat = FileFormatInfo.FileFormat.UNKNOWN;
		fileFormat = FileFormatInfo.FileFormat.valueForName(resultFileFormat);
		if(fileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageStream(byte[]) ERROR :  Unsupported target file format.");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		CompType compType = CompType.valueForName(resultCompressFormat);
		if(compType == CompType.UNKNOWN && fileFormat == FileFormatInfo.FileFormat.TIFF) {
			logger.error("getPageStream(byte[]) ERROR : Unsupported target compress format.");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_COMPRESS_FORAMT);
		}
		
		int targetSize = 0;
		double targetRate = 0;
		int qualityLevel = 0;
		if(resultFileFormat.equalsIgnoreCase(FileFormatInfo.FileFormat.JPEG2000.getName()) ||
			resultCompressFormat.equalsIgnoreCase(CompType.JPEG2000.getName())) 
		{
			targetRate = resultCompressValue.equals("") ? 0 : Double.valueOf(resultCompressValue);
		}
		
		if(resultFileFormat.equalsIgnoreCase(FileFormatInfo.FileFormat.JPEG.getName()) ||
			resultCompressFormat.equalsIgnoreCase(CompType.JPEG.getName())) 
		{
			qualityLevel = resultCompressValue.equals("") ? 0 : Integer.valueOf(resultCompressValue);
		}
		
		int resizePercent = 0;
		int targetWidth = 0;
		int targetHeight = 0;
		
		// A null-or-empty test rather than isNotBlank, so a whitespace-only size enters this
		// block, matches neither pattern and leaves all three values at 0, and being non-empty it
		// also blocks the shortcut below.
		if(targetImageSize != null && !targetImageSize.equals("")) {
			logger.debug("getPageStream(byte[]) Resizing factor defined : targetImageSize = {}", targetImageSize);
			
			if(targetImageSize.endsWith("%")) {
				resizePercent = Integer.valueOf(targetImageSize.substring(0, targetImageSize.length() - 1));
				
			} else if(targetImageSize.indexOf(",") >= 0) {
				int posComma = targetImageSize.indexOf(",");
				targetWidth = Integer.valueOf(targetImageSize.substring(0, posComma));
				targetHeight = Integer.valueOf(targetImageSize.substring(posComma + 1, targetImageSize.length()));
			}
		}
		
		byte[] processedPage = null;
		if(originalFileFormat == FileFormatInfo.FileFormat.valueForName(resultFileFormat) && 
				pageCompressFormat == CompType.valueForName(resultCompressFormat) &&
				StringUtils.isEmpty(resultCompressValue) &&
				StringUtils.isEmpty(targetImageSize)) 
		{
			logger.debug("getPageStream(byte[]) No conversion. Same file format. Same compress format. No compress value. No resize value.");
			
			try {
				// Reading the unchanged file can fail on its own; that surfaces as
				// PAGE_EXTRACT_ERROR with the cause kept.
				processedPage = Files.toByteArray(new File(pageFilePath));
			} catch (IOException e) {
				throw new ServiceException(ServiceError.PAGE_EXTRACT_ERROR, e);
			}
			
			if(resultImageInfo != null) {
				resultImageInfo.resultFileFormat = resultFileFormat;
				resultImageInfo.resultCompressFormat = resultCompressFormat;
				resultImageInfo.resultCompressValue = resultCompressValue;
				resultImageInfo.resultImageSize = targetImageSize;
			}
		} else {
			logger.debug("getPageStream(byte[]) Now calls ImageProcessor.convertFormat_File()");
			logger.debug("\tfileFormat = " + fileFormat);
			logger.debug("\tcompType = " + compType);
			logger.debug("\ttargetSize = " + targetSize);
			logger.debug("\ttargetRate = " + targetRate);
			logger.debug("\tqualityLevel = " + qualityLevel);
			logger.debug("\tresizePercent = " + resizePercent);
			logger.debug("\ttargetWidth = " + targetWidth);
			logger.debug("\ttargetHeight = " + targetHeight);
			
			ImageProcessor ip = new ImageProcessor();

			File tempFile = null;
			try {
				// A null suffix makes createTempFile use ".tmp" in the default temporary
				// directory; the absolute path is handed to convertFormat_File as the output
				// target.
				tempFile = File.createTempFile("convertFormat_File", null);
				int result = ip.convertFormat_File(pageFilePath, fileFormat, compType, targetSize, targetRate, qualityLevel, resizePercent, targetWidth, targetHeight, tempFile.getAbsolutePath());
				// Any nonzero return code is logged and treated as failure, and the output file is
				// then not read.
				if (result != 0) {
					logger.error("getPageStream(byte[]) ERROR : ImageProcessor.convertFormat_File() failed : {}", result);
					throw new ServiceException(ServiceError.FIAL_CONVERT_FORMAT);
				}
				
				processedPage = Files.toByteArray(tempFile);				
			} catch (IOException e) {
				// An IOException from creating, converting or reading the temporary file maps to
				// FIAL_CONVERT_FORMAT without the cause being attached.
				throw new ServiceException(ServiceError.FIAL_CONVERT_FORMAT);
			} finally {
				// Runs on success and failure alike so the temporary file is removed; the boolean
				// result of delete is ignored.
				if (tempFile != null) {
					tempFile.delete();
				}
			}
			logger.debug("getPageStream(byte[]) ImageProcessor.convertFormat_File() succeeded.");

			if(resultImageInfo != null) {
				resultImageInfo.resultFileFormat = resultFileFormat;
				resultImageInfo.resultCompressFormat = resultCompressFormat;
				resultImageInfo.resultCompressValue = resultCompressValue;
				resultImageInfo.resultImageSize = targetImageSize;
			}
		}

		if(netCounter != null)
			netCounter.setMode(17);
		return processedPage;
	}	
	
	/**
	 * Capitalised alias that delegates to setBWCompress.
	 */
	@Deprecated
	public boolean SetBWCompress(String compressFormat, String compressValue)
	{
		return setBWCompress(compressFormat, compressValue);
	}
	
	/**
	 * Stores both strings without checking them and always returns true; they are checked only
	 * when a 1-bit page is converted, and for a non-TIFF target the format is discarded there.
	 */
	public boolean setBWCompress(String compressFormat, String compressValue)
	{
		m_bwCompressFormat = compressFormat;
		m_bwCompressValue = compressValue;
		return true;
	}
	
	@Deprecated
	public boolean SetColorCompress(String compressFormat, String compressValue)
	{
		return setColorCompress(compressFormat, compressValue);
	}
	
	/**
	 * Colour counterpart of setBWCompress, applied to every page whose bpp is not 1, including PDF
	 * pages reported as 24-bit.
	 */
	public boolean setColorCompress(String compressFormat, String compressValue)
	{
		m_colorCompressFormat = compressFormat;
		m_colorCompressValue = compressValue;
		return true;
	}
	
	@Deprecated
	public int GetLastError()
	{
		return getLastError();
	}

	public int getLastError()
	{
		return m_lastError;
	}
		
	public String getProductName()
	{
		return m_productName;
	}
	
	public String getProductVersion()
	{
		return m_productVersion;
	}
	
	/**
	 * Counts pages from memory: TIFF via TIFFCodecWrapper, any other recognised non-PDF format
	 * counts as 1, and PDF throws the unchecked NotImplementedException, which also reaches
	 * callers of the byte-based getPageStream and getAnnotation.
	 */
	public int getPageCount(byte[] originalFile) throws ServiceException
	{
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_Mem(originalFile);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		// 1. Step : count pages from original file
		int totalPageCount = 1;
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			totalPageCount = tifCW.getTotalPage_Mem(originalFile);
		} else if (originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			throw new NotImplementedException("P2I not support getPageCount by memory.");
		} 
		
		logger.debug("getPageCount(byte[]) Total Page Count = {}", totalPageCount);
		
		return totalPageCount;
	}

	/**
	 * Path variant that supports PDF through Pdf2ImageWrapper; with a NetCounter set, mode 13 is
	 * sent before counting and mode 14 after.
	 */
	public int getPageCount(String originalFilePath) throws ServiceException
	{
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_File(originalFilePath);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		if(netCounter != null)
			netCounter.setMode(13);
		// 1. Step : count pages from original file 
		int totalPageCount = 0;
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			totalPageCount = tifCW.getTotalPage_File(originalFilePath);
		} else if (originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			Pdf2ImageWrapper p2iW = new Pdf2ImageWrapper();
			totalPageCount = p2iW.getPageCount(originalFilePath);
		} else {
			totalPageCount = 1;
		}
		
		logger.debug("getPageCount(String) Total Page Count = {}", totalPageCount);
		
		if(netCounter != null)
			netCounter.setMode(14);
		
		return totalPageCount;
	}
	
	/**
	 * Fills resultImageInfo with the source format, page count, pageNo, compression and size text,
	 * and does nothing when resultImageInfo is null. Unlike getPageCount(byte[]), PDF bytes are
	 * counted here through PDFCodecWrapper; resultCompressValue is left as it was.
	 */
	public void getPageInfo(byte[] originalFile, int pageNo, ResultImageInfo resultImageInfo) throws ServiceException
	{
		if(resultImageInfo == null)
			return;
		
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_Mem(originalFile);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		resultImageInfo.resultFileFormat = originalFileFormat.getName();
		
		resultImageInfo.totalPageCount = 0;
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			resultImageInfo.totalPageCount = tifCW.getTotalPage_Mem(originalFile);
		} else if (originalFileFormat == FileFormatInfo.FileFormat.PDF) {
			PDFCodecWrapper pdfCW = new PDFCodecWrapper();
			resultImageInfo.totalPageCount = pdfCW.getTotalPage_Mem(originalFile);
		} else {
			resultImageInfo.totalPageCount = 1;
		}
		
		resultImageInfo.currentPageNo = pageNo;
		
		// 2. get bits-per-pixel and compress format of original page
		int bpp = 0;
		CompType pageCompressFormat = CompType.UNKNOWN;
		// Only TIFF pages are probed; every other format is taken as 24-bit with UNKNOWN
		// compression, and bpp here is used only for logging.
		if(originalFileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			int[] pageInfo = tifCW.getPageColorFormat_Mem(originalFile, pageNo);
			bpp = pageInfo[1];
			
			pageCompressFormat = tifCW.getPageCompType_Mem(originalFile, pageNo);
		} else {
			bpp = 24;
			pageCompressFormat = CompType.UNKNOWN;
		}
		logger.debug("getPageStream(byte[]) Current Page bits-per-pixel = {}", bpp);
		logger.debug("getPageStream(byte[]) Current Page Compress Format = {}", pageCompressFormat);
		resultImageInfo.resultCompressFormat = pageCompressFormat.getName();
		
		// 3. get resolution
		resultImageInfo.resultImageSize = getPageResolution(originalFile, pageNo, originalFileFormat);
	}
	
	
	/**
	 * Detects the format of the bytes, rejecting UNKNOWN, then delegates to the three-argument
	 * overload.
	 */
	public String getPageResolution(byte[] originalFile, int pageNo) throws ServiceException
	{
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_Mem(originalFile);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		
		return getPageResolution(originalFile, pageNo, originalFileFormat);
		
	}
	
	/**
	 * Chooses the codec wrapper by the given format and joins the two returned numbers as "AxB",
	 * e.g. {1700, 2200} gives "1700x2200". The format is not detected again here, so the caller
	 * must pass the one that matches the bytes.
	 */
	public String getPageResolution(byte[] originalFile, int pageNo, FileFormatInfo.FileFormat fileFormat) throws ServiceException
	{
		int[] size = null;
		if(fileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			size = tifCW.getPageSize_Mem(originalFile, pageNo);
			
		} else if(fileFormat == FileFormatInfo.FileFormat.PDF) {
			PDFCodecWrapper pdfCW = new PDFCodecWrapper();
			size = pdfCW.getPageSize_Mem(originalFile, pageNo);
			
		} else {
			ImageCodecWrapper imageCW = new ImageCodecWrapper();
			size = imageCW.getPageSize_Mem(originalFile, pageNo);
		}
		return String.valueOf(size[0]) + "x" + String.valueOf(size[1]);
	}
	
	/**
	 * File counterpart of getPageResolution(byte[], int); the file is identified to the wrappers
	 * by its absolute path.
	 */
	public String getPageResolution(File file, int pageNo) throws ServiceException
	{
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_File(file.getAbsolutePath());
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
	
		return getPageResolution(file, pageNo, originalFileFormat);
	}	
	
	private String getPageResolution(File file, int pageNo, FileFormatInfo.FileFormat fileFormat) throws ServiceException
	{
		int[] resolution = null;
		if(fileFormat == FileFormatInfo.FileFormat.TIFF) {
			TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
			resolution = tifCW.getPageSize_File(file.getAbsolutePath(), pageNo);

		} else if(fileFormat == FileFormatInfo.FileFormat.PDF) {
			PDFCodecWrapper pdfCW = new PDFCodecWrapper();
			resolution = pdfCW.getPageSize_File(file.getAbsolutePath(), pageNo);
						
		} else {
			ImageCodecWrapper imageCW = new ImageCodecWrapper();
			resolution = imageCW.getPageSize_File(file.getAbsolutePath(), pageNo);
		}		
		
		return String.valueOf(resolution[0]) + "x" + String.valueOf(resolution[1]);
	}

	/**
	 * Detection helper that turns UNKNOWN into an UNSUPPORTED_TARGET_FILE_FORAMT exception instead
	 * of returning it.
	 */
	public FileFormat getFileFormat(byte[] originalFile) throws ServiceException
	{
		// 0. get Original File Format 
		FileFormatInfo ffi = new FileFormatInfo();	
		FileFormatInfo.FileFormat originalFileFormat = ffi.getFileFormat_Mem(originalFile);
		if(originalFileFormat == FileFormatInfo.FileFormat.UNKNOWN) {
			logger.error("getPageCount(byte[]) ERROR : Unknown file format(original file).");
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}
		return originalFileFormat;
	}	

	
	/**
	 * Returns the text stored in the page's annotation tag, or null if it is absent. pageNo is
	 * 1-based and checked against getPageCount, so 0 or a value above the count throws; page n is
	 * read as TIFF image index n-1, e.g. page 1 is index 0.
	 */
	public String getAnnotation(byte[] originalFile, int pageNo) throws IOException
	{
		int pageCount = getPageCount(originalFile);
		if(pageNo > pageCount || pageNo <= 0) {
			throw new ServiceException("pageNo out of range.");
		}
		
		int imageIndex = pageNo - 1;
		TIFFImageReader tiffImageReader = new TIFFImageReader(new TIFFImageReaderSpi());
		tiffImageReader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(originalFile)));	// jai 는 ImageInputStream 만 받는다
		TIFFImageMetadata tiffImageMetadata = (TIFFImageMetadata)tiffImageReader.getImageMetadata(imageIndex);
		TIFFIFD tiffIFD = tiffImageMetadata.getRootIFD();
		TIFFField[] tiffFields = tiffIFD.getTIFFFields();

		logger.debug("getAnnotation Image[" + imageIndex + "] : Number of Fields = " + tiffFields.length);

		byte[] annoBuf = null;
		int annoLength = 0;
		for(int fieldIndex = 0; fieldIndex < tiffFields.length; fieldIndex++) {
			TIFFField tiffField = tiffFields[fieldIndex];
			TIFFTag tiffTag = tiffField.getTag();
			int tiffType = tiffField.getType();
			int tiffCount = tiffField.getCount();
			// Every field is formatted as text for the debug log, whether or not debug logging is
			// enabled.
			String tiffValueString = tiffField.getValueAsString(0); 
			logger.debug("getAnnotation    \tField[" + fieldIndex + "]");
			logger.debug("getAnnotation     TAG   = " 
				+ tiffTag.getNumber() + ", 0x" + Integer.toHexString(tiffTag.getNumber())
				+ " - " + tiffTag.getName());
			logger.debug("getAnnotation     Type  = " + tiffType + " - " + TIFFField.getTypeName(tiffType));
			logger.debug("getAnnotation     Count = " + tiffCount);
			logger.debug("getAnnotation     Value = " + tiffValueString);
	
			// tag 308 holds the annotation data, tag 309 its length
			if(tiffTag.getNumber() == TiffTag.IFORM_ANNOT_NUM) {
				annoBuf = tiffField.getAsBytes();
			} else if(tiffTag.getNumber() == TiffTag.IFORM_ANNOT_LEN_NUM) {
				annoLength = tiffField.getAsInt(0);
			}
			
			// The check runs after each field, so the order of the two tags does not matter and
			// the method returns as soon as both have been seen. annoLength only gates the return:
			// the whole byte array is decoded with the platform default charset, not cut to that
			// length.
			if(annoBuf != null && annoLength > 0)
				return new String(annoBuf);
		}
		// Reached when the data tag is missing, or the length tag is missing or not positive.
		return null;
	}

	/**
	 * Path variant: the whole file is read into memory and parsed the same way as the byte
	 * overload, with the page count taken by getPageCount(String).
	 */
	public String getAnnotation(String originalFilePath, int pageNo) throws IOException
	{
		int pageCount = getPageCount(originalFilePath);
		if(pageNo > pageCount || pageNo <= 0) {
			throw new ServiceException("pageNo out of range.");
		}
		
		// Same 1-based page to 0-based image index mapping as the byte overload.
		int imageIndex = pageNo - 1;
		TIFFImageReader tiffImageReader = new TIFFImageReader(new TIFFImageReaderSpi());
		tiffImageReader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(Files.toByteArray(new File(originalFilePath)))));
		TIFFImageMetadata tiffImageMetadata = (TIFFImageMetadata)tiffImageReader.getImageMetadata(imageIndex);		
		TIFFIFD tiffIFD = tiffImageMetadata.getRootIFD();
		TIFFField[] tiffFields = tiffIFD.getTIFFFields();
		
		logger.debug("getAnnotation Image[" + imageIndex + "] : Number of Fields = " + tiffFields.length);

		byte[] annoBuf = null;
		int annoLength = 0;
		for(int fieldIndex = 0; fieldIndex < tiffFields.length; fieldIndex++) {
			TIFFField tiffField = tiffFields[fieldIndex];
			TIFFTag tiffTag = tiffField.getTag();
			int tiffType = tiffField.getType();
			int tiffCount = tiffField.getCount();
			String tiffValueString = tiffField.getValueAsString(0); 
			logger.debug("getAnnotation    \tField[" + fieldIndex + "]");
			logger.debug("getAnnotation     TAG   = " 
				+ tiffTag.getNumber() + ", 0x" + Integer.toHexString(tiffTag.getNumber())
				+ " - " + tiffTag.getName());
			logger.debug("getAnnotation     Type  = " + tiffType + " - " + TIFFField.getTypeName(tiffType));
			logger.debug("getAnnotation     Count = " + tiffCount);
			logger.debug("getAnnotation     Value = " + tiffValueString);
	
			// tag 308 holds the annotation data, tag 309 its length
			if(tiffTag.getNumber() == TiffTag.IFORM_ANNOT_NUM) {
				annoBuf = tiffField.getAsBytes();
			} else if(tiffTag.getNumber() == TiffTag.IFORM_ANNOT_LEN_NUM) {
				annoLength = tiffField.getAsInt(0);
			}
			
			if(annoBuf != null && annoLength > 0)
				return new String(annoBuf);
		}
		return null;
	}
	
}
