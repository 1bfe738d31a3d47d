/*
 * Reads and writes a whole annotation document in this order: a 4-byte identifier, the paper
 * color, a version string, a summary block, the list of drawing objects and a closing int. read
 * rejects input whose identifier does not match. It also turns any IOException, including a stream
 * that ends early, into InvalidInziAnnotationFormatException, and write wraps I/O errors the same
 * way. Both return the total byte count and print progress offsets to standard output.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import com.selberia.webform.sform.annotation.converting.inzi.common.MFCString;
import com.selberia.webform.sform.annotation.converting.inzi.exception.InvalidInziAnnotationFormatException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CJTDrawDoc {
	private static final String MAGIC = "INZI" ;
	
	private int paperColor;
	private String viewerModuleVersion;
	private CSummary summary;
	private CObList objects;
	
	public CJTDrawDoc() {
		this.summary = new CSummary();
		this.viewerModuleVersion = "5, 0, 0, 54";
		this.objects = new CObList();
		this.paperColor = 0xffffff;
	}

	public int getPaperColor() {
		return paperColor;
	}

	public void setPaperColor(int paperColor) {
		this.paperColor = paperColor;
	}

	public String getViewerModuleVersion() {
		return viewerModuleVersion;
	}

	public void setViewerModuleVersion(String viewerModuleVersion) {
		this.viewerModuleVersion = viewerModuleVersion;
	}

	public CSummary getSummary() {
		return summary;
	}

	public void setSummary(CSummary summary) {
		this.summary = summary;
	}

	public CObList getObjects() {
		return objects;
	}

	public void setObjects(CObList objects) {
		this.objects = objects;
	}

	public int read(DataInput is) throws InvalidInziAnnotationFormatException {
		int readBytes = 0;
		try {
			byte[] magicBuffer = new byte[4];
			is.readFully(magicBuffer, 0, 4);
			readBytes += 4;
			// The four bytes are decoded with the platform default charset before being compared
			// against MAGIC.
			if (!MAGIC.equals(new String(magicBuffer))) {
				throw new InvalidInziAnnotationFormatException("Inzi iForm 주석 헤더의 Inzi iForm 주석 식별자를 읽을 수 없습니다.");
			}
			
			this.paperColor = is.readInt();readBytes += 4;
			System.out.println(String.format("Color=0x%X", paperColor));
			
			MFCString strValue = CDraw.readString(is);
			this.viewerModuleVersion = strValue.getText();
			readBytes += strValue.getBinaryLength();
			System.out.println(String.format("Version=%s", viewerModuleVersion));
			
			readBytes += summary.read(is);
			// At this point readBytes is the offset where the object list begins, and it is
			// printed for diagnostics.
			System.out.println(String.format("BodyStart=%d(0x%X)", readBytes, readBytes));
			
			readBytes += objects.read(is);
			// The trailing int is consumed but its value is discarded; write always emits 0 in
			// this slot.
			is.readInt();
			readBytes += 4;
			System.out.println("AnnoEnd= " + readBytes);
			
			return readBytes;
		}
		catch (IOException e) {
			throw new InvalidInziAnnotationFormatException("Invalid Inzi Annotation format.", e);
		}
	}
	
	public int write(DataOutput os) throws InvalidInziAnnotationFormatException {
		int writedBytes = 0;
		try {
			// MAGIC is four ASCII letters, so in common default charsets getBytes yields exactly
			// the 4 bytes counted here.
			os.write(MAGIC.getBytes());writedBytes += 4;
			os.writeInt(paperColor);writedBytes += 4;
			
			writedBytes += CDraw.writeString(viewerModuleVersion, os);
			writedBytes += summary.write(os);
			
            System.out.println(String.format("BodyStart=%d(0x%X)", writedBytes, writedBytes));
			
			writedBytes += objects.write(os);
			
			os.writeInt(0);writedBytes += 4;
			System.out.println("AnnoEnd= " + writedBytes);
			
			return writedBytes;
		}
		catch (IOException e) {
			throw new InvalidInziAnnotationFormatException("File to encode inzi annotation.", e);
		}
	}
}
