/*
 * Reads and writes a counted list of drawing annotation objects in a binary stream. read takes a
 * 2-byte count, then for each object a 2-byte class tag. The tag either introduces a class name
 * (tag 0xFFFF, schema 0, then a length-prefixed name) or refers back to a name registered earlier
 * under a running index. read then builds the matching CDraw with newCDrawByClassName and lets it
 * read its own body. write walks the list keeping the same running index, so the first object of
 * each class gets reference index 0 and later ones get the index of their class, and each CDraw
 * writes its own header and body.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import com.selberia.webform.sform.annotation.converting.inzi.common.LengthBytes;
import com.selberia.webform.sform.annotation.converting.inzi.exception.InvalidInziAnnotationFormatException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CObList
 * 
 *
 */
public class CObList
{
	/** 주석 갯수. */
	private short count;
	
	/** CDraw 객체 목록. */
	private List<CDraw> objects;

	/**
	 * getCount
	 * @return count
	 */
	public short getCount() {
		return count;
	}

	/**
	 * setCount
	 * @param count count
	 */
	public void setCount(short count) {
		this.count = count;
	}

	/**
	 * getObjects
	 * @return objects
	 */
	public List<CDraw> getObjects() {
		return objects;
	}

	/**
	 * setObjects
	 * @param objects objects
	 */
	public void setObjects(List<CDraw> objects) {
		this.objects = objects;
	}

	/**
	 * newCDrawByClassName
	 * @param className 생성할 클래스이름
	 * @return CDraw 객체
	 */
	public CDraw newCDrawByClassName(String className)
	{
		// Names must match exactly as read from the stream; a null className throws
		// NullPointerException here.
		if (className.equals("CDrawRect")) {
			return new CDrawRect();
		} else if (className.equals("CDrawCheck")) {
			return new CDrawCheck();
		} else if (className.equals("CDrawFree")) {
			return new CDrawFree();
		} else if (className.equals("CDrawHiddenArea")) {
			return new CDrawHiddenArea();
		} else if (className.equals("CDrawImage")) {
			return new CDrawImage();
		} else if (className.equals("CDrawImageArea")) {
			return new CDrawImageArea();
		} else if (className.equals("CDrawImageHilite")) {
			return new CDrawImageHilite();
		} else if (className.equals("CDrawInk")) {
			return new CDrawInk();
		} else if (className.equals("CDrawMemo")) {
			return new CDrawMemo();
		} else if (className.equals("CDrawMemopad")) {
			return new CDrawMemopad();
		} else if (className.equals("CDrawOleObj")) {
			return new CDrawOleObj();
		} else if (className.equals("CDrawPoly")) {
			return new CDrawPoly();
		} else if (className.equals("CDrawPostIt")) {
			return new CDrawPostIt();
		} else if (className.equals("CDrawRightPen") || className.equals("CDrawLightPen")) {
			return new CDrawLightPen();
		} else if (className.equals("CDrawSeal")) {
			return new CDrawSeal();
		} else if (className.equals("CDrawStemp") || className.equals("CDrawStamp")) {
			return new CDrawStamp();
		} else if (className.equals("CDrawText")) {
			return new CDrawText();
		}
		
		// Unknown names yield null, which read turns into InvalidInziAnnotationFormatException.
		return null;
	}
	
	/**
	 * read
	 * @param input 입력스트림
	 * @return 읽은 바이트
	 * @throws InvalidInziAnnotationFormatException InvalidInziAnnotationFormatException
	 * @throws IOException IOException
	 */
	public int read(DataInput input) 
		throws InvalidInziAnnotationFormatException, IOException
	{
		int readBytes = 0;
		// Maps each running class index to the name introduced there; it lives only for this call.
		Map<Integer, String> classIdxNameMap = new HashMap<Integer, String>();
	
		// Starts at 1 and must advance exactly as currentIndex does in write, or back-references
		// resolve to the wrong name.
		int currentIndex = 1;
		
		// 1. number of objects: 2 bytes
		count = input.readShort();
		readBytes += 2;
		
		objects = new ArrayList<CDraw>();
		
		for (int i=0; i<count; i++) {
			// classTag: 2 bytes
			short classTag = input.readShort();
			readBytes += 2;
	
			// Offset just after the tag, used only in the log line.
			int startPos = readBytes;
			String className = "";
			short classSchema = 0;
 			
	        if (classTag == (short) 0xFFFF) {
	        	// 7. classSchema : 2 bytes
	        	classSchema = input.readShort();
				readBytes += 2;
	        	
	        	if (classSchema != 0) {
	        		throw new InvalidInziAnnotationFormatException("Inzi iForm 주석 CObList의 schema 정보가 유효하지 않습니다.");
	        	}
	        	
	        	// 8. length of classname: 2 bytes
	        	LengthBytes lenBytes = LengthBytes.read(input);
	        	short lenClassName = lenBytes.getLength();
	        	byte[] classNameBytes = lenBytes.getBytes();
				// Adds the 2-byte length prefix plus the name length.
				readBytes += (2+lenClassName);
	
				// Decoded with the platform default charset.
				className = new String(classNameBytes);				
	        	classIdxNameMap.put(new Integer(currentIndex), className);
	        	// A new class uses up two index values, e.g. the first new class is stored at 1
	        	// and the next object's index is 3.
	        	currentIndex += 2;
	        } else {
	        	// classTag is sign-extended to int, so a tag with the high bit clear stays at most
	        	// 32767 and is rejected, while 0x8001 becomes 0xFFFF8001, is masked to 0x7FFF8001
	        	// and passes.
	        	if ((classTag & 0x7fffffff) <= 32768)
	        	{
	        		throw new InvalidInziAnnotationFormatException("Inzi iForm 주석 CObList의 classTag 정보가 유효하지 않습니다.");
	        	}
	        	
	        	// The low 15 bits are the index, so 0x8001 resolves to 1, the name registered by
	        	// the first new class.
	        	short classIndex = (short)(classTag & 0x7fff);
	        	className = classIdxNameMap.get(new Integer(classIndex));
	        	
	        	if (className == null || className.isEmpty())
	        	{
	        		throw new InvalidInziAnnotationFormatException("Inzi iForm 주석 CObList의 classIndex 정보가 유효하지 않습니다.");
	        	}
	        	
	        	// A back-reference uses up one index value, e.g. new, reference, new registers
	        	// names at 1 and 4.
	        	currentIndex++;
	        }
	        
	        // className에 해당하는 객체생성 하고, read()를 호출한다.
	        CDraw drawObj = newCDrawByClassName(className);
	        if (drawObj == null)
	        {
        		throw new InvalidInziAnnotationFormatException("Inzi iForm 주석 CObList의 className 정보가 유효하지 않습니다.");
	        }
	        	        	
	        // The object reads its own body and returns how many bytes it took, which keeps the
	        // running total correct.
	        readBytes += drawObj.read(input);
	        objects.add(drawObj);
	        
	        System.out.println(String.format("{className:%s, index:%d, start:%d(0x%X), end:%d(0x%X)}", className, i, 
	        		startPos, startPos, readBytes, readBytes));
	
			System.out.println("==>" + drawObj.toString());
		}	
	
		// Total covers the count, every tag, schema, inline name and body.
		return readBytes;
	}
	
	/**
	 * write
	 * @param output 출력할 스트림
	 * @return 쓴 바이트
	 * @throws IOException IOException
	 */
	public int write(DataOutput output) throws IOException
	{
		// Reverse of read's map: name to the index where that class first appeared.
		Map<String, Integer> classNameIdxMap = new HashMap<String, Integer>();
			
		int currentIndex = 1;	// 클래스 인덱스.
		int writedBytes = 0;	// write한 바이트.
	
		// 1. number of objects: 2 bytes
		output.writeShort(count);
		writedBytes += 2;
	
		// obList에 속한 객체를 하나씩 처리한다.
		for (int i = 0; i < count; i++)
		{
			// The loop runs to count rather than objects.size(), so count must not exceed the list
			// size or get throws IndexOutOfBoundsException.
			CDraw object = objects.get(i);
			String className = object.getClassName();

			int startPos = writedBytes;
			Integer index = classNameIdxMap.get(className);
			
			// First appearance of a class registers it at currentIndex, matching read's handling
			// of tag 0xFFFF.
			if (index == null) {
				classNameIdxMap.put(object.getClassName(), currentIndex);			
	        	currentIndex += 2;	// wClassTag의 상위 1비트 때문에 2 증가.
	        	
				// index==0이면 className 데이터도 있음을 의미.
				object.setRefIndex(0);
			} else {
				currentIndex++;	// index==0을 위해. index > 0 이면 클래스 이름 데이터가 없음.
				// Later objects of the same class carry the index registered for it.
				object.setRefIndex(index);
			}
	
			// index==0이면 className 데이터도 있음을 의미.
			writedBytes += object.writeHeader(output);
			
			// 주석 데이터 내용을 write 한다.
			writedBytes += object.write(output);
			
			System.out.println(String.format("{className:%s, index:%d, start:%d(0x%X), end:%d(0x%X)}", className, i, 
					startPos, startPos, writedBytes, writedBytes));
		}
		// Total covers the count plus every header and body written.
		return writedBytes;
	}
}
