/*
 * Reads a visual annotation document, rotates its items, and encodes it back to a stream. The open
 * overloads decode into the annot field, which rotate edits in place and save writes out through
 * encode. open must run first, and each new open replaces the earlier document. Decoder and
 * encoder are closed in finally blocks whether or not decoding or encoding succeeds.
 */
package com.selberia.webform.sform.annotation.converting.editor;

import com.selberia.webform.sform.annotation.converting.converter.ConvertUtil;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnno;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnnoDecoder;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnnoEncoder;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnnoItem;
import com.selberia.webform.sform.annotation.converting.visual.VisualPoint;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VisualAnnotationEditor implements AnnotaionEditor {
	private VisualAnno annot;

	public void open(final VisualAnno annot) {
		this.annot = annot;
	}

	public void open(final InputStream is) throws AnnotationException {
		VisualAnnoDecoder decoder = new VisualAnnoDecoder(is);
		this.annot = decode(decoder);
	}
	
	public void open(final byte[] buf) throws AnnotationException {
		VisualAnnoDecoder decoder = new VisualAnnoDecoder(buf);
		this.annot = decode(decoder);
	}

	public void open(final byte[] buf, int offset, int length) throws AnnotationException {
		VisualAnnoDecoder decoder = new VisualAnnoDecoder(buf, offset, length);
		this.annot = decode(decoder);
	}

	public void save(final OutputStream os) throws AnnotationException {
		encode(os);
	}

	/**
	 * Unlike the binary editor, a zero angle is not short-circuited, so every selected item still
	 * passes through ConvertUtil.rotate.
	 */
	public void rotate(final int pageIndex, final float angle, final float pageWidth, final float pageHeight)
			throws AnnotationException {
		if (angle < 0 || angle > 360) {
			throw new AnnotationException(AnnotationError.INVALID_ANGLE_VALUE);
		}
		List<VisualAnnoItem> annots = this.annot.getItems();
		for (VisualAnnoItem anno : annots) {
			// A pageIndex of -1 selects every item; any other value limits rotation to items whose
			// index matches.
			if (pageIndex != -1 && pageIndex != anno.getIndex()) {
				continue;
			}
			float left = anno.getLeft();
			float right = anno.getRight();
			float top = anno.getTop();
			float bottom = anno.getBottom();
			Rectangle2D rect = ConvertUtil.rotate(left, top, right - left, bottom - top, (int) angle, pageWidth, pageHeight);
			
	    	float originalWidth = right - left;
	    	float originalHeight = bottom - top;

	    	float originalSize = 0;
	    	float offset = 0;
	    	
			List<VisualPoint> points = anno.getPoints();
			List<VisualPoint> newPoints = new ArrayList<VisualPoint>();
			// Points are only rescaled into the rotated box and not turned about a centre; the
			// item's stored angle carries the rotation instead.
			for (VisualPoint point : points) {
 	        	originalSize = originalWidth;
	        	offset = (point.getX() - left);
				float x = (float)rect.getWidth() * (originalSize == 0 ? 0 : offset/originalSize)  + (float)rect.getX(); 
				originalSize = originalHeight;
				offset = (point.getY() - top);
				float y = (float)rect.getHeight() * (originalSize == 0 ? 0 : offset/originalSize) + (float)rect.getY();
				newPoints.add(new VisualPoint(x, y));
			}
			// The stored angle accumulates and wraps once at 360, so 270 plus 180 gives 450, which
			// becomes 90.
			int rAngle = anno.getAngle() + (int) angle;
			if (rAngle >= 360) {
				rAngle = rAngle - 360;
			}
			anno.setLeft((float) rect.getX());
			anno.setTop((float) rect.getY());
			anno.setRight((float) (rect.getX() + rect.getWidth()));
			anno.setBottom((float) (rect.getY() + rect.getHeight()));
			// An item with no points keeps its original, empty list rather than getting a new one.
			if (newPoints.size() > 0) {
				anno.setPoints(newPoints);
			}
			anno.setAngle(rAngle);
		}
	}
	
	
	/**
	 * Any IOException from decoding is wrapped with the IO error code. Exceptions from close are
	 * swallowed, so a close failure cannot hide the decoded result or the original error.
	 */
	private VisualAnno decode(VisualAnnoDecoder decoder) throws AnnotationException {
		VisualAnno anno = null;
		try {
			anno = decoder.decode();
			anno.println();
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} finally {
			if (decoder != null) {
				try {
					decoder.close();
				} catch (IOException e) {
				}
				decoder = null;
			}
		}
		return anno;
	}
	
	/**
	 * The encoder is created inside the try, so a constructor IOException is also wrapped, and
	 * close runs only when construction succeeded.
	 */
	private void encode(OutputStream os) throws AnnotationException {
		VisualAnnoEncoder encoder = null;
		try {
			encoder = new VisualAnnoEncoder(os);
			encoder.encode(this.annot);
			this.annot.println();
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} finally {
			if (encoder != null) {
				encoder.close();
			}
		}
	}


}
