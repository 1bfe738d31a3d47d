/*
 * Gives page-level access to a TIFF held either as a path or as a byte array by InziFile. Each
 * override picks the memory or file variant with isMemory() and delegates to one shared
 * TIFFCodecWrapper. A demo main loads a sample, extracts every page, inspects it through ImageFile
 * and writes it out.
 */
package com.quariro.server.converter.codecWrapper;

import com.google.common.io.Files;
import com.quariro.server.converter.ColorFormat;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TifFile extends InziFile {

	private static TIFFCodecWrapper tiffCodecWrapper;
	
	/**
	 * Creates the wrapper on the first call and shares it across all TifFile objects, so they also
	 * share its lastError.
	 */
	public static TIFFCodecWrapper getTIFFWrapper() {
		if ( tiffCodecWrapper == null) {
			tiffCodecWrapper = new TIFFCodecWrapper();
		}
		return tiffCodecWrapper;
	}
	
	public TifFile(String filePath) {
		super(filePath);
	}
	
	public TifFile(byte[] fileBinary) {
		super(fileBinary);
	}
	
	@Override
	public int getPageCount() {
		if (isMemory()) {
			return getTIFFWrapper().getTotalPage_Mem(fileBinary);
		}else {
			return getTIFFWrapper().getTotalPage_File(filePath);
		}
	}

	@Override
	public byte[] getPageBinary(int page) throws IOException {
		byte[] myPage=null;
		if (isMemory()) {
			myPage = getTIFFWrapper().extractPage_Mem(fileBinary, page);
		}else {
			myPage = getTIFFWrapper().extractPage_File(filePath, page);
		}
		
		// Both extract variants return null on failure; that becomes an IOException, so callers
		// never receive null.
		if (myPage == null) {
			throw new IOException("getPageInfo(byte[]) ERROR : Fail to get a page binary(tif).");
		}
		return myPage;
	}

	@Override
	public CompType getPageCompType(int page) {
		int compTypeCode;
		if (isMemory()) {
			compTypeCode = getTIFFWrapper().getPageCompType_Mem(fileBinary, page);
		}else {
			compTypeCode = getTIFFWrapper().getPageCompType_File(filePath, page);
		}
		
		return CompType.valueFor(compTypeCode);
	}
	
	@Override
	public ColorFormat getPageColorFormat(int page) {
		int[] pageInfo;
		if (isMemory()) {
			pageInfo = getTIFFWrapper().getPageColorFormat_Mem(fileBinary, page);
		}else {
			pageInfo = getTIFFWrapper().getPageColorFormat_File(filePath, page);
		}
		// A failed lookup gives {0, 0}, which still builds a ColorFormat rather than throwing.
		return new ColorFormat(pageInfo);
	}
	
	public static void main (String[] args) {
		String sourcePath = "D:\\Data\\Tif\\test.tif";
		String targetPath = "D:\\Data\\Tif\\temp";
		
		boolean binaryTest = true; 
		TifFile tifFile;
		if (binaryTest) {
			byte[] sourceBinary;
			try {
				sourceBinary = Files.toByteArray(new File(sourcePath));
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			tifFile = new TifFile(sourceBinary);
		}else {
			tifFile = new TifFile(sourcePath);
		}
		
		
		int pageCount = tifFile.getPageCount();
		System.out.println("sourcePath: "+ sourcePath);
		System.out.println("pageCount: "+ pageCount);

		try {
			// Pages are 1-based: for a 3-page file this requests pages 1, 2 and 3.
			for(int i=0; i<pageCount; i++) {
				byte[] pageBinary = tifFile.getPageBinary(i+1);
				
				if ( pageBinary == null) {
					System.out.println("Fail to getPageBinary");
					return;
				}
				
				ImageFile imageFile = new ImageFile(pageBinary);
				// Each extracted page is a standalone image, so its only page is 1.
				ColorFormat colorFomat = imageFile.getPageColorFormat(1);
				FileFormat fileFormat = imageFile.getFileFormat();
				
				System.out.println("page" + (i+1) +" extracted: FileFormat["+fileFormat.getName()+"], ColorFormat["+colorFomat.getType().name()+"], bitPerPixel["+ colorFomat.getBitPerPixel() +"]");
				// The name is the target prefix plus the page number and format name; false
				// truncates any existing file.
				FileOutputStream fis = new FileOutputStream(targetPath+(i+1)+"."+fileFormat.getName(), false);
				fis.write(pageBinary);
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
