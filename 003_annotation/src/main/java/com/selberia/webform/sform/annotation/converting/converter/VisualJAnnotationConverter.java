/*
 * Converts annotations between a binary visual format, read and written by VisualAnnoDecoder and
 * VisualAnnoEncoder, and a JSON model of JAnnotation subclasses grouped per page in a JDictionary.
 * In the visual-to-JSON direction the stream is decoded into a VisualAnno, and each item is
 * dispatched on its drawType and drawShape codes to a shape converter. Every such converter calls
 * convertDefaultValues, which undoes the item's rotation on its bounds and points and copies the
 * stroke, fill, cap and page fields. The JSON-to-visual direction mirrors this: each JSONable is
 * dispatched on its annotation type, its angle is snapped to 0, 90, 180 or 270 and applied to
 * bounds and points, and the matching drawType and drawShape codes are set on a new
 * VisualAnnoItem. Dictionary keys are one-based page numbers while item indexes are zero-based, so
 * each direction adds or subtracts one.
 */
package com.selberia.webform.sform.annotation.converting.converter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JPoint;
import com.selberia.webform.sform.annotation.converting.json.common.JSONable;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotation;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationArc;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationLine;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPen;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPolycurve;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPolyline;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationProtractor;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationRect;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationText;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnno;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnnoDecoder;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnnoEncoder;
import com.selberia.webform.sform.annotation.converting.visual.VisualAnnoItem;
import com.selberia.webform.sform.annotation.converting.visual.VisualPoint;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-call state: every conversion creates its own decoder, encoder and ObjectMapper.
 */
public class VisualJAnnotationConverter implements JAnnotationConverter{

	private static final Logger logger = LoggerFactory.getLogger(VisualJAnnotationConverter.class);

	
	/*
	 * Visual -> JAnno
	 */
	@Override
	public void convertToJAnnotation(InputStream in, OutputStream out) throws AnnotationException {
		// Decoding and mapping finish before anything is written, so a decode error or an
		// unsupported shape leaves out untouched. The JSON is written as one UTF-8 byte array, and
		// out is neither flushed nor closed here.
		JDictionary dictionary = convertToJAnnotation(in);
		ObjectMapper obm = new ObjectMapper();
		String json;
		try {
			json = obm.writeValueAsString(dictionary);
			out.write(json.getBytes(Charset.forName("UTF-8")));
		} catch (JsonProcessingException e) {
			throw new AnnotationException(AnnotationError.JSON_PROCESSING_EXCEPTION, e);
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		}
	}

	/*
	 * JAnno -> Visual
	 */
	@Override
	public void convertFromJAnnotation(InputStream in, OutputStream out) throws AnnotationException {
		// The input is read as UTF-8 into one flat array rather than a per-page dictionary, so
		// each converted item keeps the page index carried by its own JSON object.
		JAnnotationArray annotations = new JAnnotationArray(new InputStreamReader(in, Charset.forName("UTF-8")));
		VisualAnno visualAnnotations = convertAnnotation(annotations);
		encodeVisualAnnotation(visualAnnotations, out);
	}
	
	@Override
	public JDictionary convertToJAnnotation(byte[] data) throws AnnotationException {
		// Wraps the bytes in memory and delegates to the stream overload, which decodes and maps
		// but does not serialize.
		InputStream in = new ByteArrayInputStream(data);
		return convertToJAnnotation(in);
	}

	@Override
	public void convertFromJAnnotation(JDictionary dictionary, OutputStream out) throws AnnotationException {
		// Here the dictionary keys decide the pages: convertAnnotation(JDictionary) overwrites
		// every item's index with its key minus one.
		VisualAnno visualAnnotations = convertAnnotation(dictionary);
		encodeVisualAnnotation(visualAnnotations, out);
	}

	public void convertVisual2JAnnotation(byte[] data, OutputStream out) throws AnnotationException {
		InputStream in = new ByteArrayInputStream(data);		
		convertToJAnnotation(in, out);  
	}

	public void convertToJAnnotation(VisualAnno anno, OutputStream out) throws AnnotationException {
		// Skips decoding and maps an already decoded VisualAnno; serialization and error mapping
		// then follow the stream overload.
		JDictionary dictionary = convertAnnotation(anno);
		ObjectMapper obm = new ObjectMapper();
		String json;
		try {
			json = obm.writeValueAsString(dictionary);
			out.write(json.getBytes(Charset.forName("UTF-8")));
		} catch (JsonProcessingException e) {
			throw new AnnotationException(AnnotationError.JSON_PROCESSING_EXCEPTION, e);
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		}
	}
	
	public JDictionary convertToJAnnotation(InputStream in) throws AnnotationException {
		// Two stages: a binary decode into VisualAnno, then an item-by-item mapping into the
		// per-page dictionary.
		VisualAnno visualAnnotations = decodeVisualAnnotation(in); 
		return convertAnnotation(visualAnnotations);
	}

	private VisualAnno decodeVisualAnnotation(InputStream in) throws AnnotationException {
		VisualAnno anno = null;
		VisualAnnoDecoder decoder = null;
		try {
			decoder = new VisualAnnoDecoder(in);
			anno = decoder.decode();
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} finally {
			// Runs whether decode succeeded or threw. An IOException from close is dropped, so it
			// neither replaces the decode error nor discards a result already decoded.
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

	private void encodeVisualAnnotation(VisualAnno anno, OutputStream out) throws AnnotationException {
		VisualAnnoEncoder encoder = null;
		try {
			encoder = new VisualAnnoEncoder(out);
			encoder.encode(anno);
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} finally {
			if (encoder != null) {
				// Runs after encode even when encode failed. close sits outside any try, so it
				// declares no checked IOException.
				encoder.close();
			}
		}
		
	}

	
	/*
	 * Visual -> JAnno
	 */
	private JDictionary convertAnnotation(VisualAnno visualAnnotations) throws AnnotationException {
		JDictionary dictionary = new JDictionary();
		// Items are handled in decode order, and each goes under key index + 1, which turns the
		// zero-based item index into the one-based page key.
		for(VisualAnnoItem item : visualAnnotations.getItems()){
			JSONable jsonable = null;
			// Any drawType or drawShape code outside the cases below aborts the whole conversion
			// with NOT_SUPPORTED_VISUAL_ANNOTATION, so one unsupported item loses all the others.
			// For example drawType 1 with drawShape 5 throws, while drawType 2 with drawShape 3
			// becomes a polycurve.
			switch(item.getDrawType()) {
			case 1 : // figure shapes
				switch(item.getDrawShape()) {
				case 8 : // rect
					jsonable = convertRect(item);
					break;
				case 3 : // line
					jsonable = convertLine(item);
					break;
				case 4 : // arc
					jsonable  = convertArc(item);
					break; 
				default:
					throw new AnnotationException(AnnotationError.NOT_SUPPORTED_VISUAL_ANNOTATION);
				}
				break;
			case 2 : // freehand shapes
				switch(item.getDrawShape()) {
				case 0 : // pen
					jsonable = convertPen(item);
					break;
				case 1 : // polyline
					jsonable  = convertPolyline(item);
					break;
				case 3 : // polycurve
					jsonable  = convertPolycurve(item);
					break;						
				default:
					throw new AnnotationException(AnnotationError.NOT_SUPPORTED_VISUAL_ANNOTATION);
				}
				break;
			// Text and protractor are chosen by drawType alone; their drawShape is not read.
			case 3 : // text
				jsonable = convertText(item);
				break;
			case 5 : // protractor
				jsonable = convertProtractor(item);
				break;			
			default:
				throw new AnnotationException(AnnotationError.NOT_SUPPORTED_VISUAL_ANNOTATION);
			}
			
			if (jsonable != null){
				dictionary.add(item.getIndex() + 1, jsonable);
			}
		}
		return dictionary;
	}
	
	/**
	 * Bounds and points are set first through reverseRotate. The angle is then copied unchanged,
	 * so the JSON object holds unrotated geometry next to the original angle. pageIndex receives
	 * the raw zero-based item index, not the one-based key used by the dictionary.
	 */
	private void convertDefaultValues(VisualAnnoItem visualAnnotation, JAnnotation jAnnotation) throws AnnotationException {
				
		reverseRotate(visualAnnotation, jAnnotation); // Rotate(역순)하기 전에 JPoints를 먼저 미리 추가해야 한다. 
		
		// ConvertUtil turns the visual integer colors into strings; the other direction uses
		// getColorIntFromString.
		jAnnotation.setStrokeColor(ConvertUtil.getColorStringFromInt(visualAnnotation.getLineColor()));
		jAnnotation.setStrokeWidth(visualAnnotation.getLineWidth());
		jAnnotation.setStrokeDashStyle(visualAnnotation.getDashStyle());
		
		jAnnotation.setFillColor(ConvertUtil.getColorStringFromInt(visualAnnotation.getFillColor()));
		jAnnotation.setFillStyle(visualAnnotation.getFillStyle());
		
		jAnnotation.setLeftShape(visualAnnotation.getStartCapStyle());
		jAnnotation.setRightShape(visualAnnotation.getEndCapStyle());
		
		jAnnotation.setAngle(visualAnnotation.getAngle());
		
		jAnnotation.setPageIndex(visualAnnotation.getIndex());
		jAnnotation.setDummy(visualAnnotation.getDummy());
	}
	
	/**
	 * Undoes the item's rotation by having ConvertUtil rotate the left/top/right/bottom box by 360
	 * - angle, so an item stored at 90 degrees is turned a further 270. With angle 0 the box is
	 * copied as it is: left 10, top 20, right 50, bottom 80 gives x 10, y 20, width 40, height 60.
	 */
	private void reverseRotate(VisualAnnoItem visualAnnotation, JAnnotation jAnnotation) {

		float left = visualAnnotation.getLeft();
		float right = visualAnnotation.getRight();
		float top = visualAnnotation.getTop();
		float bottom = visualAnnotation.getBottom();
		
		Rectangle2D rect = null;

		int angle = visualAnnotation.getAngle();
		if (angle != 0) { 
			rect = ConvertUtil.rotate(left, top, right - left, bottom - top, 360 - angle);
		} else {
			rect = new Rectangle2D.Float(left, top, right - left, bottom - top);
		}

		// Points are rotated about the center of this rect, before the rectangle correction below
		// can change it.
		convertVisualPoint2JPoint(visualAnnotation, jAnnotation, rect);
		
		// 사각형(drawType 1, drawShape 8)인 경우
		if (visualAnnotation.getDrawType() == 1 
				&& visualAnnotation.getDrawShape() == 8) {
			rect = ConvertUtil.correctRect(rect); // 음수인 경우 width, height를 양수로 바꾼다.
		}
		
		jAnnotation.setX((float) rect.getX());
		jAnnotation.setY((float) rect.getY());
		jAnnotation.setWidth((float) rect.getWidth());
		jAnnotation.setHeight((float) rect.getHeight());
		
	}

	/**
	 * Turns every point about the center of rect by the same 360 - angle used for the bounds, so
	 * points and box stay consistent; with angle 0 the points are copied unchanged.
	 */
	private void convertVisualPoint2JPoint(VisualAnnoItem visualAnnotation, JAnnotation jAnnotation, Rectangle2D rect) {
		int angle = visualAnnotation.getAngle();
		if (angle != 0) {
			angle = 360 - angle; // Reverse Rotation 시 Angle를 360에서 빼야 됨
			List<VisualPoint> points = visualAnnotation.getPoints();
			for(VisualPoint point : points) {
				Point2D c = new Point2D.Double(rect.getCenterX(), rect.getCenterY()); // rotation한 rect의 center
				Point2D pt = ConvertUtil.rotate(point.getX(), point.getY(), c, angle); 
				jAnnotation.addPoint((float) pt.getX(), (float) pt.getY());
			}
		} else {
			List<VisualPoint> points = visualAnnotation.getPoints();
			for(VisualPoint point : points) {
				jAnnotation.addPoint(point.getX(), point.getY());
			}
		}
	}

	private JSONable convertLine(VisualAnnoItem visualAnnotLine) throws AnnotationException {
		JAnnotationLine jAnnotation = new JAnnotationLine();
		convertDefaultValues(visualAnnotLine, jAnnotation);
		
		// Rebuilds the end points from the reverse-rotated box: start (x, y), end (x + width, y +
		// height). With x 10 and width -6 the end x is 4, so a line drawn right to left keeps its
		// direction.
		jAnnotation.setX1(jAnnotation.getX());
		jAnnotation.setY1(jAnnotation.getY());
		jAnnotation.setX2(jAnnotation.getX() + jAnnotation.getWidth());
		jAnnotation.setY2(jAnnotation.getY() + jAnnotation.getHeight());
		
		return jAnnotation;
	}

	
	private JSONable convertRect(VisualAnnoItem visualAnnotRect) throws AnnotationException {
		JAnnotationRect jAnnotation = new JAnnotationRect();
		
		convertDefaultValues(visualAnnotRect, jAnnotation);
		
		return jAnnotation;
	}
		
	private JSONable convertArc(VisualAnnoItem visualAnnotArc) throws AnnotationException {
		JAnnotationArc jAnnotation = new JAnnotationArc();			
				
		// Three corner points, bottom-left, bottom-right and top-right, are appended to the visual
		// item itself before convertDefaultValues. They are therefore reverse-rotated together
		// with any existing points, and the JSON-to-visual convertArc reads the bounds back from
		// them.
		visualAnnotArc.addPoint(visualAnnotArc.getLeft(),  visualAnnotArc.getBottom());
		visualAnnotArc.addPoint(visualAnnotArc.getRight(), visualAnnotArc.getBottom());
		visualAnnotArc.addPoint(visualAnnotArc.getRight(), visualAnnotArc.getTop());
		convertDefaultValues(visualAnnotArc, jAnnotation);
		return jAnnotation;
	}
	
	
	private JSONable convertPen(VisualAnnoItem visualAnnotPen) throws AnnotationException {
		JAnnotationPen jAnnotation = new JAnnotationPen();
		
		convertDefaultValues(visualAnnotPen, jAnnotation);
		
		return jAnnotation;
	}

	
	private JSONable convertPolyline(VisualAnnoItem visualAnnotPolyline) throws AnnotationException {
		JAnnotationPolyline jAnnotation = new JAnnotationPolyline();
		
		convertDefaultValues(visualAnnotPolyline, jAnnotation);

		return jAnnotation;
	}

	
	private JSONable convertPolycurve(VisualAnnoItem visualAnnotPolycurve) throws AnnotationException {
		JAnnotationPolycurve jAnnotation = new JAnnotationPolycurve();
		
		convertDefaultValues(visualAnnotPolycurve, jAnnotation);
		
		return jAnnotation;
	}
	
	
	private JSONable convertProtractor(VisualAnnoItem visualAnnotPorotractor) throws AnnotationException {
		JAnnotationProtractor jAnnotation = new JAnnotationProtractor();
		
		convertDefaultValues(visualAnnotPorotractor, jAnnotation);
		
		// A visual line width of 0 becomes stroke width 1 in JSON. The JSON-to-visual
		// convertProtractor maps 1 back to 0, so the two values correspond.
		if (visualAnnotPorotractor.getLineWidth() == 0) jAnnotation.setStrokeWidth(1);
		return jAnnotation;
	}
	
	private JSONable convertText(VisualAnnoItem visualAnnotText) throws AnnotationException {
		JAnnotationText jAnnotation = new JAnnotationText();
		
		convertDefaultValues(visualAnnotText, jAnnotation);
		
		jAnnotation.setFontName(visualAnnotText.getFontName());
		jAnnotation.setText(visualAnnotText.getText());
		jAnnotation.setFontColor(ConvertUtil.getColorStringFromInt(visualAnnotText.getFontColor()));

		// Any nonzero flag counts as true; the other direction writes back only 1 or 0.
		jAnnotation.setBold(visualAnnotText.getIsBold() != 0);
		jAnnotation.setItalic(visualAnnotText.getIsItalic() != 0);
		jAnnotation.setUnderline(visualAnnotText.getIsUnderline() != 0);
		
		jAnnotation.setHorizontalAlignment(visualAnnotText.getWidthAlign());
		jAnnotation.setVerticalAlignment(visualAnnotText.getHeightAlign());
		
		jAnnotation.setFontSize(visualAnnotText.getFontSize());
		
		return jAnnotation;
	}
	
	//////////////////////////
	// Convert JAnno to Visual //
	//////////////////////////
	private VisualAnno convertAnnotation(JDictionary annotations) throws AnnotationException {
		VisualAnno visualAnnotations = new VisualAnno();
		
		Map<Integer, JAnnotationArray> dictionary = annotations.getDictionary();

		// Pages are visited in the map's key order, and their items are appended in array order.
		for(Integer pageIndex : dictionary.keySet()) {
			JSONArray jsonArray = dictionary.get(pageIndex).getJSONArray();

			for (Object obj : jsonArray) {
				// Every array element must be a JSONable, otherwise this cast throws
				// ClassCastException.
				JSONable jsonObj = (JSONable) obj;

				VisualAnnoItem visualAnnotation = this.convertAnnotation(jsonObj);
				// Types that convertAnnotation(JSONable) does not handle come back null and are
				// skipped without error, while the visual-to-JSON direction throws on an unknown
				// shape.
				if(visualAnnotation != null){
					// Replaces the index that convertDefaultValues copied from the object's
					// pageIndex, so the key minus one decides the page: key 1 gives index 0.
					visualAnnotation.setIndex(pageIndex.intValue() - 1);	
					visualAnnotations.addItem(visualAnnotation);					
				}
				
			}
		}	
		
		return visualAnnotations;
	}

	private VisualAnno convertAnnotation(JAnnotationArray annotations) throws AnnotationException {
		VisualAnno visualAnnotations = new VisualAnno();

		JSONArray jsonArray = annotations.getJSONArray();

		for (Object obj : jsonArray) {
			JSONable jsonObj = (JSONable) obj;

			VisualAnnoItem visualAnnotation = this.convertAnnotation(jsonObj);
			// With no dictionary key here, each item keeps the index that convertDefaultValues
			// copied from the object's own pageIndex.
			if(visualAnnotation != null){
				visualAnnotations.addItem(visualAnnotation);					
			}
			
		}

		return visualAnnotations;
	}

	
    private VisualAnnoItem convertAnnotation(JSONable jsonObj) throws AnnotationException {
		VisualAnnoItem visualAnnotation = null;
		
		// JContent.get maps the object's annotation type to an enum constant. Each cast assumes
		// the object's class matches that type, and any constant not listed falls to default and
		// yields null.
		JContent content = JContent.get(jsonObj.getAnnotType());
		switch (content) {
		case TEXT:
			visualAnnotation = convertText((JAnnotationText)jsonObj);
			break;
		case RECT:
			visualAnnotation = convertRect((JAnnotationRect)jsonObj);
			break;
		case LINE:
			visualAnnotation = convertLine((JAnnotationLine)jsonObj);
			break;
		case POLYLINE:
			visualAnnotation = convertPolyline((JAnnotationPolyline)jsonObj);
			break;
		case PEN:
			visualAnnotation = convertPen((JAnnotationPen)jsonObj);
			break;
		case ARC:
			visualAnnotation = convertArc((JAnnotationArc)jsonObj);
			break;
		case POLYCURVE:
			visualAnnotation = convertPolycurve((JAnnotationPolycurve)jsonObj);
			break;
		case PROTRACTOR:
			visualAnnotation = convertProtractor((JAnnotationProtractor)jsonObj);
			break;
		default:
			break;
		}
		 
		return visualAnnotation;		
	}
    
    private void convertDefaultValues(JAnnotation jAnnotation, VisualAnnoItem visualAnnotation) throws AnnotationException {
		
		// Geometry comes first. The JSON angle itself is never copied; only the snapped value is
		// set, inside rotate.
		rotate(jAnnotation, visualAnnotation);
		
		visualAnnotation.setLineColor(ConvertUtil.getColorIntFromString(jAnnotation.getStrokeColor()));
		visualAnnotation.setLineWidth(jAnnotation.getStrokeWidth() );
		visualAnnotation.setDashStyle(jAnnotation.getStrokeDashStyle());
		
		visualAnnotation.setFillColor(ConvertUtil.getColorIntFromString(jAnnotation.getFillColor()));  
		visualAnnotation.setFillStyle(jAnnotation.getFillStyle());
		
		visualAnnotation.setStartCapStyle(jAnnotation.getLeftShape());
		visualAnnotation.setEndCapStyle(jAnnotation.getRightShape());
		
		visualAnnotation.setIndex(jAnnotation.getPageIndex());
		
		visualAnnotation.setDummy(jAnnotation.getDummy());
		
	}
	
	/**
	 * The box is snapped to a quarter turn. Above 315 or up to 45 becomes 0, 100 becomes 90, 200
	 * becomes 180 and 300 becomes 270. Values outside 0 to 360, such as -30 or 400, also take the
	 * 0 branch.
	 */
	private void rotate(JAnnotation jAnnotation, VisualAnnoItem visualAnnotation) throws AnnotationException {

		int angle = jAnnotation.getAngle();
				
		float left = jAnnotation.getX();
		float top = jAnnotation.getY();
		float width = jAnnotation.getWidth();
		float height = jAnnotation.getHeight();

		
		Rectangle2D rect = null;
		
		// Rotate 90, 180, 270만 가능하다.
		if (angle > 315 || angle <= 45) {
			angle = 0;
			rect = new Rectangle2D.Float(left, top, width, height);
		} else {
			if (angle > 45 && angle <= 135) { // 90 는 135까지를 포함한다. 
				angle = 90;
			} else if (angle > 135 && angle <= 225) { // 180 는 225까지를 포함한다. 
				angle = 180;
			} else if (angle > 225 && angle <= 315) { // 270 는 315까지를 포함한다. 
				angle = 270;
			}
			// The box is rotated by the snapped angle, not the original, so a JSON angle of 100 is
			// stored as exactly 90.
			rect = ConvertUtil.rotate(left, top, width, height, angle);
		}
		
		convertJPoint2VisualPoint(jAnnotation, visualAnnotation, rect, angle);
		
		// Right and bottom are x + width and y + height of the rotated box, the inverse of
		// reverseRotate's right - left and bottom - top.
		visualAnnotation.setLeft((float) rect.getX());
		visualAnnotation.setTop((float) rect.getY());
		visualAnnotation.setRight((float) (rect.getX() + rect.getWidth()));
		visualAnnotation.setBottom((float) (rect.getY() + rect.getHeight()));
		
		visualAnnotation.setAngle(angle);
	}

	/**
	 * Points are turned about the rotated box's center by the snapped angle, mirroring
	 * convertVisualPoint2JPoint, which turns them by 360 - angle.
	 */
	private void convertJPoint2VisualPoint(JAnnotation jAnnotation, VisualAnnoItem visualAnnotation, Rectangle2D rect, int angle) {
		if (angle != 0) {
			List<JPoint> points = jAnnotation.getPoints();
			for(JPoint point : points) {
				Point2D c = new Point2D.Double(rect.getCenterX(), rect.getCenterY()); // rotation한 rect의 center
				Point2D pt = ConvertUtil.rotate(point.getX(), point.getY(), c, angle); 
				visualAnnotation.addPoint((float) pt.getX(), (float) pt.getY());
			}
		} else {
			List<JPoint> points = jAnnotation.getPoints();
			for(JPoint point : points) {
				visualAnnotation.addPoint(point.getX(), point.getY());
			}
		}
	}
	
	private VisualAnnoItem convertLine(JAnnotationLine jAnnotaionLine) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();
		
		// Writes the end points into the JSON object's own x, y, width and height, so the input
		// object is changed. Width and height may be negative: x1 10 and x2 4 give width -6, and
		// with angle 0 the box keeps that sign.
		jAnnotaionLine.setX(jAnnotaionLine.getX1());
		jAnnotaionLine.setY(jAnnotaionLine.getY1());
		jAnnotaionLine.setWidth(jAnnotaionLine.getX2() - jAnnotaionLine.getX1());
		jAnnotaionLine.setHeight(jAnnotaionLine.getY2() - jAnnotaionLine.getY1());
				
		convertDefaultValues(jAnnotaionLine, visualAnnotation);
		
		// Codes 1 and 3 are the pair the visual-to-JSON switch reads back as a line. Each
		// converter below sets the pair its shape has there.
		visualAnnotation.setDrawType(1);
		visualAnnotation.setDrawShape(3);
		
		return visualAnnotation;
	}

	private VisualAnnoItem convertRect(JAnnotationRect jAnnotaionRect) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();
		
		convertDefaultValues(jAnnotaionRect, visualAnnotation);
		
		visualAnnotation.setDrawType(1);
		visualAnnotation.setDrawShape(8);
		
		return visualAnnotation;
	}
  
	private VisualAnnoItem convertPolyline(JAnnotationPolyline jAnnotaionPolyline) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();
		
		convertDefaultValues(jAnnotaionPolyline, visualAnnotation);
		
		visualAnnotation.setDrawType(2);
		visualAnnotation.setDrawShape(1);
		
		return visualAnnotation;
	}
	
	private VisualAnnoItem convertPen(JAnnotationPen jAnnotaionPen) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();
		
		convertDefaultValues(jAnnotaionPen, visualAnnotation);
		
		visualAnnotation.setDrawType(2);
		visualAnnotation.setDrawShape(0);
		
		return visualAnnotation;
	}
	
	private VisualAnnoItem convertPolycurve(JAnnotationPolycurve jAnnotaionPolycurve) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();

		convertDefaultValues(jAnnotaionPolycurve, visualAnnotation);
		
		visualAnnotation.setDrawType(2);
		visualAnnotation.setDrawShape(3);
		
		return visualAnnotation;
	}
	
	private VisualAnnoItem convertProtractor(JAnnotationProtractor jAnnotaionProtractor) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();
		
		convertDefaultValues(jAnnotaionProtractor, visualAnnotation);
		
		// Stroke width 1 goes back to visual width 0, inverting the visual-to-JSON default. Only
		// drawType is set, matching the visual-to-JSON switch, which ignores drawShape for a
		// protractor.
		if (jAnnotaionProtractor.getStrokeWidth() == 1) visualAnnotation.setLineWidth(0);
		visualAnnotation.setDrawType(5);
		
		return visualAnnotation;
	}

	
	private VisualAnnoItem convertArc(JAnnotationArc jAnnotaionArc) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();
		
		visualAnnotation.setDrawType(1);
		visualAnnotation.setDrawShape(4);

		convertDefaultValues(jAnnotaionArc, visualAnnotation);
		
		List<VisualPoint> points = visualAnnotation.getPoints();
		
		// Needs at least three points, or get(2) throws IndexOutOfBoundsException. Points 0 and 2
		// are read as the bottom-left and top-right corners, in the order the visual-to-JSON
		// convertArc appends them, and replace the bounds that rotate just set. For example (5,
		// 40) and (30, 10) give left 5, bottom 40, right 30 and top 10.
		float x1 = points.get(0).getX();
		float y1 = points.get(0).getY();
		float x2 = points.get(2).getX();
		float y2 = points.get(2).getY();
		
		visualAnnotation.setLeft(x1);
		visualAnnotation.setTop(y2);
		visualAnnotation.setRight(x2);
		visualAnnotation.setBottom(y1);
		
		return visualAnnotation;
	}
	
	private VisualAnnoItem convertText(JAnnotationText jAnnotaionText) throws AnnotationException {
		VisualAnnoItem visualAnnotation = new VisualAnnoItem();

		convertDefaultValues(jAnnotaionText, visualAnnotation);
		
		// No drawShape is set for text, since the visual-to-JSON switch ignores it for drawType 3.
		visualAnnotation.setDrawType(3);
		
		visualAnnotation.setFontName(jAnnotaionText.getFontName());
		visualAnnotation.setText(jAnnotaionText.getText());
		
		visualAnnotation.setFontColor(ConvertUtil.getColorIntFromString(jAnnotaionText.getFontColor()));

		// Booleans are stored as 1 or 0 in the visual item's integer flags.
		visualAnnotation.setIsBold(jAnnotaionText.isBold() ? 1 : 0);
		visualAnnotation.setIsItalic(jAnnotaionText.isItalic() ? 1 : 0);
		visualAnnotation.setIsUnderline(jAnnotaionText.isUnderline() ? 1 : 0);
		
		visualAnnotation.setWidthAlign(jAnnotaionText.getHorizontalAlignment());
		visualAnnotation.setHeightAlign(jAnnotaionText.getVerticalAlignment());
		
		visualAnnotation.setFontSize(jAnnotaionText.getFontSize());
		
		return visualAnnotation;
	}
}
