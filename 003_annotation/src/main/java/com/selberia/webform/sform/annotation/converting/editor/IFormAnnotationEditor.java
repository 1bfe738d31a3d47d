/*
 * Loads a binary annotation document in little-endian byte order, rotates the annotations in
 * place, and writes the document back out. Each open overload replaces the single document held in
 * the annot field, so open must run before rotate or save, and a later open discards earlier
 * edits. rotate walks the document's draw objects and moves each bounding rectangle through
 * rotateRect. Polygon and freehand points go through rotatePoints, and stamp images through
 * rotateBitmap. Format errors while reading or writing are rethrown as AnnotationException with
 * the invalid-format error code.
 */
package com.selberia.webform.sform.annotation.converting.editor;

import com.selberia.webform.sform.annotation.converting.common.ImageConverter;
import com.selberia.webform.common.utils.MediaTypes;
import com.selberia.webform.sform.annotation.converting.converter.ConvertUtil;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.inzi.bitmap.Bitmap;
import com.selberia.webform.sform.annotation.converting.inzi.exception.InvalidInziAnnotationFormatException;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDraw;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawFree;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawObj;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawPoly;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawStamp;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CJTDrawDoc;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CObList;
import com.selberia.webform.sform.annotation.converting.inzi.objects.POINT;
import com.selberia.webform.sform.annotation.converting.inzi.objects.RECT;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IFormAnnotationEditor implements AnnotaionEditor {
    private static final Logger logger = LoggerFactory.getLogger(IFormAnnotationEditor.class);
    /**
     * Document that rotate edits and save serializes; it stays null until one of the open methods
     * runs.
     */
    private CJTDrawDoc annot;

    public void open(final CJTDrawDoc annot) {
        this.annot = annot;
    }

    
    /**
     * Parses the whole document from the stream at once; a format error leaves annot pointing at a
     * new, partly read document.
     */
    public void open(final InputStream is) throws AnnotationException {
        this.annot = new CJTDrawDoc();
        try {
            this.annot.read(new LittleEndianDataInputStream(is));
        } catch (final InvalidInziAnnotationFormatException e) {
            throw new AnnotationException(AnnotationError.INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION, e);
        }
    }

    public void open(final byte[] buf) throws AnnotationException {
        this.annot = new CJTDrawDoc();
        try {
            ByteArrayInputStream bais= new ByteArrayInputStream(buf);
            this.annot.read(new LittleEndianDataInputStream(bais));
        } catch (final InvalidInziAnnotationFormatException e) {
            throw new AnnotationException(AnnotationError.INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION, e);
        }
    }

    /**
     * Serializes whatever annot currently holds, including any rotation already applied.
     */
    public void save(final OutputStream os) throws AnnotationException {
        try {
            this.annot.write(new LittleEndianDataOutputStream(os));
        } catch (final InvalidInziAnnotationFormatException e) {
            throw new AnnotationException(AnnotationError.INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION, e);
        }
    }

    /**
     * Accepts angles from 0 to 360 inclusive, and the angle is truncated to an int before use, so
     * 90.7 rotates by 90; pageIndex is not consulted, so every object in the document is
     * processed.
     */
    public void rotate(final int pageIndex, final float angle, final float pageWidth, final float pageHeight)
            throws AnnotationException {
        if (angle < 0 || angle > 360) {
            throw new AnnotationException(AnnotationError.INVALID_ANGLE_VALUE);
        }
        // A zero angle leaves the document untouched and skips the object walk entirely.
        if (angle == 0) {
            return;
        }
        CObList obList = this.annot.getObjects();
        if (obList == null) {
            logger.warn("CObList is empty");
            return;
        }
        List<CDraw> annotations = obList.getObjects();
        for (CDraw annotation : annotations) {
        	String className =annotation.getClassName();
        	CDrawObj drawObj = annotation.getDrawObj();
        	
        	// Objects with fix mode 1 keep their position, points and image unchanged.
        	if (drawObj.getFixMode() == 1) {
        		continue;
        	}
        	
        	// The original rectangle is kept in position because rotatePoints needs the
        	// pre-rotation bounds to place each point relative to the old box.
        	RECT position = drawObj.getPosition();
            RECT newPosition = rotateRect(position, angle, pageWidth, pageHeight); 
            drawObj.setPosition(newPosition);
            annotation.setDrawObj(drawObj);
            
            if (className.equalsIgnoreCase("CDrawPoly")
            		|| className.equalsIgnoreCase("CDrawFree")) {
            	List<POINT> points = null;
            	if (className.equalsIgnoreCase("CDrawPoly")) {
            		CDrawPoly drawPoly = (CDrawPoly)annotation;
            		points = drawPoly.getPoints();
            		List<POINT> newPoints = rotatePoints(points, angle, position, pageWidth, pageHeight);
            		drawPoly.setPoints(newPoints);
            	} else if (className.equalsIgnoreCase("CDrawFree")) {
            		CDrawFree drawFree = (CDrawFree)annotation;
            		points = drawFree.getPoints();
            		List<POINT> newPoints = rotatePoints(points, angle, position, pageWidth, pageHeight);
            		drawFree.setPoints(newPoints);
            	}
            } else if (className.equalsIgnoreCase("CDrawStemp")) {
            	CDrawStamp drawStamp = (CDrawStamp)annotation;
            	byte[] image = drawStamp.getImage();
            	if (image != null) {
            		Bitmap rotatedBitmap = rotateBitmap(image, angle);
            		byte[] dib = rotatedBitmap.getDIB();
            		drawStamp.setImageSize(dib.length);
            		drawStamp.setImage(dib);
            	}
            }
        }
    }
    
    /**
     * Derives the new bounds in two steps: a page-size-aware ConvertUtil.rotate of the box, then a
     * second ConvertUtil.rotate on that result using only the angle. Edges are truncated to int
     * when converted back to RECT, so fractional coordinates are lost.
     */
    private RECT rotateRect(RECT position, float angle, float pageWidth, float pageHeight) {
    	float left = position.getLeft();
    	float right = position.getRight();
    	float top = position.getTop();
    	float bottom = position.getBottom();
    	
    	Rectangle2D rect = ConvertUtil.rotate(left, top, right-left, bottom-top, (int)angle, pageWidth, pageHeight);
        rect = ConvertUtil.rotate((float)rect.getX(), (float)rect.getY(), (float)rect.getWidth(), (float)rect.getHeight(), (int)angle);
    	
    	RECT newPosition = new RECT();
    	newPosition.setLeft((int)rect.getX());
    	newPosition.setTop((int)rect.getY());
    	newPosition.setRight((int)(rect.getX() + rect.getWidth()));
    	newPosition.setBottom((int)(rect.getY() + rect.getHeight()));
    	
    	return newPosition;
    }
    
    /**
     * Maps each point proportionally from the old box into the rotated box, then turns it by the
     * angle about the new box's centre. For example, with left 10 and width 100, a point at x 35
     * sits at fraction 0.25; if the rotated box starts at x 200 with width 50, the mapped x is
     * 212.5 before the turn.
     */
    private List<POINT> rotatePoints(List<POINT> points, float angle, RECT position, float pageWidth, float pageHeight){

    	float left = position.getLeft();
    	float right = position.getRight();
    	float top = position.getTop();
    	float bottom = position.getBottom();
    	
    	Rectangle2D rect = ConvertUtil.rotate(left, top, right-left, bottom-top, (int)angle, pageWidth, pageHeight);
    	
    	float originalWidth = right - left;
    	float originalHeight = bottom - top;
    	
    	Point2D centerPoint = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
    	
    	float originalSize = 0;
    	float offset = 0;
    	
        List<POINT> newPoints = new ArrayList<POINT>();
        for (POINT point : points) {
        	originalSize = originalWidth;
        	offset = (point.getX() - left);
    		// A zero-width or zero-height box would divide by zero, so the fraction falls back to
    		// 0 and the point lands on the new box's left or top edge.
    		float x = (float)(rect.getWidth() * (originalSize == 0 ? 0 : offset/originalSize) + rect.getX());
    		originalSize = originalHeight;
    		offset = (point.getY()-top);
    		float y = (float)(rect.getHeight() * (originalSize == 0 ? 0 : offset/originalSize) + rect.getY());
    		Point2D rotatedPoint = ConvertUtil.rotate(x, y, centerPoint, (int)angle);
    		
    		POINT newPoint = new POINT();
    		// Coordinates are truncated to int, so a rotated 212.9 becomes 212.
    		newPoint.setX((int)rotatedPoint.getX());
    		newPoint.setY((int)rotatedPoint.getY());
    		newPoints.add(newPoint);
        }
        return newPoints;
    }

    /**
     * Decodes the stored DIB, re-encodes it as a full bitmap byte array for ImageConverter to
     * rotate as BMP, then parses the rotated output back into a Bitmap. I/O failures are rethrown
     * with the IO error code.
     */
    private Bitmap rotateBitmap(byte[] image, float angle) throws AnnotationException {
    	Bitmap rotatedBitmap = null;
    	try {
	    	Bitmap bitmap = Bitmap.createBitmapFromDIB(image);
	    	ByteArrayInputStream bais = new ByteArrayInputStream(bitmap.toByteArray());
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageConverter.rotate(bais, angle, MediaTypes.BMP, baos);
			rotatedBitmap = Bitmap.createBitmap(baos.toByteArray());
    	} catch (IOException e) {
    		throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
    	}
		return rotatedBitmap;
    }
}
