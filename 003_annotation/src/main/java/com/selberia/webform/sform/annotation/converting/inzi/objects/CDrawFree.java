/*
 * Holds a freehand drawing as it is read from or written to a binary stream: the inherited draw
 * object header, two short counts, then a point and an int flag for each point. read and write
 * mirror each other field by field, and each returns the number of bytes it handled, so callers
 * can add up sizes across nested objects. Points and flags live in two lists that are matched by
 * index.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 프리핸드 객체를 관리하는 객체
 * 
 *
 */
public class CDrawFree extends CDraw {
	/**
	 * Number of points in the stream; read loops exactly this many times.
	 */
	private short numPoints;
	/**
	 * Read and written back as is; nothing here uses it to size the lists.
	 */
	private short numAllocPoints;
	private List<POINT> points;
	private List<Integer> drawFlags;
	
	public CDrawFree() {
		this.className = "CDrawFree";
	}
	
	public short getNumPoints() {
		return numPoints;
	}
	
	public void setNumPoints(short numPoints) {
		this.numPoints = numPoints;
	}
	
	public short getNumAllocPoints() {
		return numAllocPoints;
	}
	
	public void setNumAllocPoints(short numAllocPoints) {
		this.numAllocPoints = numAllocPoints;
	}

	public List<POINT> getPoints() {
		return points;
	}

	public void setPoints(List<POINT> points) {
		this.points = points;
	}

	public List<Integer> getDrawFlags() {
		return drawFlags;
	}

	public void setDrawFlags(List<Integer> drawFlags) {
		this.drawFlags = drawFlags;
	}

	@Override
	public int read(DataInput is) throws IOException {
		int readBytes = 0;
		
		// The inherited drawObj reads its own header bytes first, and its size is added to the
		// total.
		readBytes += this.drawObj.read(is);
		
		this.numPoints = is.readShort();
		readBytes += 2;
		
		this.numAllocPoints = is.readShort();
		readBytes += 2;
		
		points = new ArrayList<POINT>();
		drawFlags = new ArrayList<Integer>();
		
		// A zero or negative count reads no points and leaves both lists empty.
		for (int i = 0 ; i < numPoints; i++) {
			POINT point = new POINT();
			
			readBytes += point.read(is);
			int drawFlag = is.readInt();
			readBytes += 4;
			
			points.add(point);
			// Each flag sits at the same index as its point.
			drawFlags.add(new Integer(drawFlag));
		}
		
		return readBytes;
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = 0;
		
		writedBytes += this.drawObj.write(os);
		
		os.writeShort(this.numPoints);
		writedBytes += 2;
		
		os.writeShort(this.numAllocPoints);
		writedBytes += 2;
		
		// The loop follows the list size rather than numPoints, and drawFlags needs at least as
		// many entries as points.
		for (int i = 0 ; i < points.size(); i++) {
			POINT point = points.get(i);
			int drawFlag = drawFlags.get(i);
			
			writedBytes += point.write(os);
			os.writeInt(drawFlag);
			writedBytes += 4;
		}
		
		return writedBytes;
	}
	
	@Override
	public String toString() {
		return String.format("{drawObj:%s, numPoints:%d, numAllocPoints:%d}",
				this.drawObj.toString(),
				this.numPoints,
				this.numAllocPoints);
	}
}
