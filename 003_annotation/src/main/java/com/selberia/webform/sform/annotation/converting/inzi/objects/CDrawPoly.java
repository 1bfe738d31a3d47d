/*
 * Polygon drawing object: the shared CDrawObj fields, a point count, an allocated count, then that
 * many POINT records of 8 bytes each. read rebuilds the list from numPoints, while write emits the
 * list as it stands after the stored count, so a caller that changes points must also update
 * numPoints to keep the record readable.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 다각형 객체 (CDrawObj | numPoints | numAllocPoints | POINT 목록)
 */
public class CDrawPoly extends CDraw {
	private short numPoints;
	private short numAllocPoints;
	private List<POINT> points = new ArrayList<POINT>();

	public CDrawPoly() {
		this.className = "CDrawPoly";
	}

	public void setNumPoints(short numPoints) {
		this.numPoints = numPoints;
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

	@Override
	public int read(DataInput is) throws IOException {
		int readBytes = drawObj.read(is);
		numPoints = is.readShort();readBytes += 2;
		numAllocPoints = is.readShort();readBytes += 2;
		// A new list each time, so reading twice does not append to earlier points.
		points = new ArrayList<POINT>();
		// A count of 0 or less reads no points. Example: numPoints 3 adds 3 * 8 = 24 bytes after
		// the two 2-byte counts.
		for (int i = 0; i < numPoints; i++) {
			POINT point = new POINT();
			readBytes += point.read(is);
			points.add(point);
		}
		return readBytes;
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = drawObj.write(os);
		os.writeShort(numPoints);writedBytes += 2;
		// numAllocPoints is only carried through; no points are read or written for it.
		os.writeShort(numAllocPoints);writedBytes += 2;
		for (POINT point : points) {
			writedBytes += point.write(os);
		}
		return writedBytes;
	}

	@Override
	public String toString() {
		return String.format("{drawObj:%s, numPoints:%d, numAllocPoints:%d}", drawObj, numPoints, numAllocPoints);
	}
}
