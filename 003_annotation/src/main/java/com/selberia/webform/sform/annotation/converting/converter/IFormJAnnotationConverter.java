/*
 * Converts annotations between a little-endian binary drawing document (CJTDrawDoc, whose CObList
 * holds CDraw objects) and a JSON model made of JAnnotation subclasses. Binary to JSON: the
 * document is read, each CDraw is dispatched on its stored class name, and for CDrawRect also on
 * its shape code. A converter then fills a JAnnotation through convertDrawObj and adds
 * type-specific fields, and every result is placed on page 1 of a JDictionary. JSON to binary:
 * each annotation is dispatched on its JContent type to a builder that starts from
 * convertDefaultValues, and the results are merged into one CObList. LOGFONT values and memo edit
 * positions travel through JSON as base64 of their binary form so they can be restored. Images
 * travel as BMP data URLs.
 */
package com.selberia.webform.sform.annotation.converting.converter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.sform.annotation.converting.common.ImageConverter;
import com.selberia.webform.common.utils.MediaTypes;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.inzi.bitmap.Bitmap;
import com.selberia.webform.sform.annotation.converting.inzi.exception.InvalidInziAnnotationFormatException;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDraw;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawCheck;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawFree;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawHiddenArea;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawImageArea;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawLightPen;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawMemo;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawMemopad;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawObj;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawPoly;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawRect;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawStamp;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawText;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CJTDrawDoc;
import com.selberia.webform.sform.annotation.converting.inzi.objects.CObList;
import com.selberia.webform.sform.annotation.converting.inzi.objects.DataReadWriter;
import com.selberia.webform.sform.annotation.converting.inzi.objects.LOGBRUSH;
import com.selberia.webform.sform.annotation.converting.inzi.objects.LOGFONT;
import com.selberia.webform.sform.annotation.converting.inzi.objects.LOGPEN;
import com.selberia.webform.sform.annotation.converting.inzi.objects.POINT;
import com.selberia.webform.sform.annotation.converting.inzi.objects.RECT;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;
import com.selberia.webform.sform.annotation.converting.json.common.JFieldValue;
import com.selberia.webform.sform.annotation.converting.json.common.JPathCommand;
import com.selberia.webform.sform.annotation.converting.json.common.JPoint;
import com.selberia.webform.sform.annotation.converting.json.common.JSONable;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotation;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationArrowline;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationCheckmark;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationEllipse;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationHiddenArea;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationHighlighter;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationImageArea;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationLine;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationMemo;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationMemopad;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPen;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPolygon;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationRect;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationStamp;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationText;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields, only the static logger; each call builds its own ObjectMapper, documents
 * and model objects.
 */
public class IFormJAnnotationConverter implements JAnnotationConverter {

	private static final Logger logger = LoggerFactory.getLogger(IFormJAnnotationConverter.class);
	
	/**
	 * CJTDrawDoc 스트림 -> JDictionary(JSON) 스트림
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void convertToJAnnotation(InputStream in, OutputStream out) throws AnnotationException {
		// The binary is fully read and converted before anything is written, so a malformed input
		// throws AnnotationException with nothing written to out.
		JDictionary dictionary = convertToJAnnotation(in);
		ObjectMapper obm = new ObjectMapper();
		try {
			// Jackson serializes the JDictionary; the UTF-8 bytes are written in one call, and out
			// is neither flushed nor closed here, so the caller keeps ownership of the stream.
			String json = obm.writeValueAsString(dictionary);
			out.write(json.getBytes(Charset.forName("UTF-8")));
		} catch (JsonProcessingException e) {
			throw new AnnotationException(AnnotationError.JSON_PROCESSING_EXCEPTION, e);
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		}
	}

	@Override
	public void convertFromJAnnotation(InputStream in, OutputStream out) throws AnnotationException {
		// The input is parsed as a flat JAnnotationArray with no page grouping; the JDictionary
		// overload below handles paged input.
		JAnnotationArray annotations = new JAnnotationArray(new InputStreamReader(in, Charset.forName("UTF-8")));
		CJTDrawDoc jtDrawDoc = convertAnnotation(annotations);
		try {
			// The little-endian wrapper is not closed, so out stays open for the caller.
			jtDrawDoc.write(new LittleEndianDataOutputStream(out));
		} catch (InvalidInziAnnotationFormatException e) {
			throw new AnnotationException(AnnotationError.INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION, e);
		}
	}
	
	/**
	 * Wraps the bytes in a stream and goes through the same read-then-convert path as
	 * convertToJAnnotation(InputStream).
	 */
	public JDictionary convertToJAnnotation(byte[] data) throws AnnotationException {
		InputStream in = new ByteArrayInputStream(data);
		return convertToJAnnotation(in);
	}
	
	/**
	 * Page grouping in the dictionary is discarded: annotations from every page end up in one
	 * object list.
	 */
	public void convertFromJAnnotation(JDictionary dictionary, OutputStream out) throws AnnotationException {
		CJTDrawDoc jtDrawDoc = convertAnnotation(dictionary);
		try {
			jtDrawDoc.write(new LittleEndianDataOutputStream(out));
		} catch (InvalidInziAnnotationFormatException e) {
			throw new AnnotationException(AnnotationError.INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION, e);
		}
	}
	
	/**
	 * Convenience overload: binary bytes in, UTF-8 JSON bytes out.
	 */
	public void convertToJAnnotation(byte[] data, OutputStream out) throws AnnotationException {
		InputStream in = new ByteArrayInputStream(data);
		convertToJAnnotation(in, out);
	}

	/**
	 * Skips parsing and converts an already loaded document, so no
	 * INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION can come from this overload.
	 */
	public void convertToJAnnotation(CJTDrawDoc jtDrawDoc, OutputStream out) throws AnnotationException {
		JDictionary dictionary = convertAnnotation(jtDrawDoc);
		ObjectMapper obm = new ObjectMapper();
		try {
			String json = obm.writeValueAsString(dictionary);
			out.write(json.getBytes(Charset.forName("UTF-8")));
		} catch (JsonProcessingException e) {
			throw new AnnotationException(AnnotationError.JSON_PROCESSING_EXCEPTION, e);
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		}
	}
	
	/**
	 * The document is read from a fresh CJTDrawDoc; format errors during read are rethrown as
	 * INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION.
	 */
	public JDictionary convertToJAnnotation(InputStream in) throws AnnotationException {
		CJTDrawDoc jtDrawDoc = new CJTDrawDoc();
		try {
			jtDrawDoc.read(new LittleEndianDataInputStream(in));
		} catch (InvalidInziAnnotationFormatException e) {
			throw new AnnotationException(AnnotationError.INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION, e);
		}
		return convertAnnotation(jtDrawDoc);
	}
	
	/**
	 * CJTDrawDoc -> JDictionary<br>
	 * CJTDrawDoc에는 페이지 번호가 없으므로 모든 어노테이션을 1페이지로 설정한다.<br>
	 * @param jtDrawDoc
	 * @return
	 * @throws AnnotationException
	 */
	private JDictionary convertAnnotation(CJTDrawDoc jtDrawDoc) throws AnnotationException {
		JDictionary dictionary = new JDictionary();
		
		// A document with no object list gives an empty dictionary with a warning, not an
		// exception.
		CObList obList = jtDrawDoc.getObjects();
		if (obList == null) {
			logger.warn("CObList is empty");
			return dictionary;
		}
		
		List<CDraw> annotations = obList.getObjects();
		for (CDraw annotation : annotations) {
			JSONable jsonable = null;
			
			// Matching uses the class-name string stored in the stream, compared ignoring case and
			// spelled exactly as in the branches below. Any other name leaves jsonable null, so
			// the object is skipped without a log entry.
			String className = annotation.getClassName();
			if (className.equalsIgnoreCase("CDrawRect")) {
				CDrawRect drawRect = (CDrawRect)annotation;
				// Shape codes 0 and 7 both become rectangles, 2 an ellipse, 3 a line and 4 an
				// arrow line. In the JSON-to-binary direction convertRect writes 0, so a shape-7
				// rectangle comes back as 0.
				switch (drawRect.getShape()) {
				case 0:
					jsonable = convertRect(drawRect);
					break;
				case 4:
					jsonable = convertArrowLine(drawRect);
					break;
				case 3:
					jsonable = convertLine(drawRect);
					break;
				case 2:
					jsonable = convertEllipse(drawRect);
					break;
				case 7:
					jsonable = convertRect(drawRect);
					break;
				default:
					logger.warn("Not supportted CDrawRect shape...");
					break;
				}
			} else if (className.equalsIgnoreCase("CDrawPoly")) {
				jsonable = convertPolygon((CDrawPoly)annotation);
			} else if (className.equalsIgnoreCase("CDrawFree")) {
				jsonable = convertPen((CDrawFree)annotation);
			} else if (className.equalsIgnoreCase("CDrawRightPen")) {
				jsonable = convertHighlighter((CDrawLightPen)annotation);
			} else if (className.equalsIgnoreCase("CDrawMemo")) {
				jsonable = convertMemo((CDrawMemo)annotation);
			} else if (className.equalsIgnoreCase("CDrawMemopad")) {
				jsonable = convertMemopad((CDrawMemopad)annotation);
			} else if (className.equalsIgnoreCase("CDrawCheck")) {
				jsonable = convertCheck((CDrawCheck)annotation);
			} else if (className.equalsIgnoreCase("CDrawStemp")) {
				jsonable = convertStamp((CDrawStamp)annotation);
			} else if (className.equalsIgnoreCase("CDrawHiddenArea")) {
				jsonable = convertHiddenArea((CDrawHiddenArea)annotation);
			} else if (className.equalsIgnoreCase("CDrawImageArea")) {
				jsonable = convertImageArea((CDrawImageArea)annotation);
			}
			
			// Null means an unsupported class or shape; such objects are left out, so the output
			// can hold fewer annotations than the CObList.
			if (jsonable != null) {
				// 페이지와 상관없이 일괄적으로 이관하기 위하여 1페이지만 이용
				dictionary.add(1, jsonable);
			}
		}
		
		return dictionary;
	}
	
	/**
	 * CDrawObj -->> JAnnotation(JSONObject)
	 * @param drawObj
	 * @param jAnnotation
	 */
	private void convertDrawObj(CDrawObj drawObj, JAnnotation jAnnotation) {
		// Maps RECT edges to x/y/width/height: left 10, top 20, right 110, bottom 70 gives x 10, y
		// 20, width 100, height 50. Width or height is negative when right < left or bottom < top;
		// rectangle-style callers pass the result through ConvertUtil.correctRect, but line,
		// polygon and pen callers keep the raw values.
		RECT rect = drawObj.getPosition();
		jAnnotation.setX(rect.getLeft());
		jAnnotation.setY(rect.getTop());
		jAnnotation.setWidth(rect.getRight() - rect.getLeft());
		jAnnotation.setHeight(rect.getBottom() - rect.getTop());
		
		// Pen, brush and extra data are independent; each of the first two may return early
		// without affecting the others.
		convertLogPen(drawObj, jAnnotation);
		convertLogBrush(drawObj, jAnnotation);
		convertExtraData(drawObj, jAnnotation);
	}
	
	/**
	 * CDrawObj -->> JAnnotation(JSONObject)<br>
	 * LogPen
	 * @param drawObj
	 * @param jAnnotation
	 */
	private void convertLogPen(CDrawObj drawObj, JAnnotation jAnnotation) {
		// With bPen 0 the JSON gets no stroke-width. convertDefaultValues uses the absence of that
		// field to write bPen 0 again, which keeps the pen flag through a round trip.
		if (drawObj.getbPen() == 0) {
			// pen을 미사용하면 stroke 관련 값을 설정하지 않는다.
			return;
		}
		
		LOGPEN logPen = drawObj.getLogpen();
		if (logPen == null) {
			logger.warn("LOGPEN is null.");
			return;
		}
		
		// Only the x component of lopnWidth becomes the stroke width; the JSON-to-binary
		// convertLogPen writes that width into both x and y.
		POINT point = logPen.getLopnWidth();
		if (point == null) {
			logger.warn("LOGPEN.POINT is null.");
			return;
		}
		jAnnotation.setStrokeWidth(point.getX());
		
		jAnnotation.setStrokeColor(ConvertUtil.getColorStringFromInt(logPen.getLopnColor()));
		
		// Any nonzero round value gives a round line cap. Going back, round is set to 1 only when
		// the cap equals the round name, so values such as 2 come back as 1.
		if (drawObj.getRound() != 0) {
			jAnnotation.setStrokeLinecap(JFieldValue.LINECAP_ROUND.getName());
		}
	}
	/**
	 * CDrawObj -->> JAnnotation(JSONObject)<br>
	 * LOGBRUSH
	 * @param drawObj
	 * @param jAnnotation
	 */
	private void convertLogBrush(CDrawObj drawObj, JAnnotation jAnnotation) {
		// With bBrush 0 no fill colour is written. convertDefaultValues then sees no fill field,
		// and writes bBrush 0 unless fill-opacity is nonzero.
		if (drawObj.getbBrush() == 0) {
			// brush를 미사용하면 fill 값을 설정하지 않는다.
			return;
		}
		
		LOGBRUSH logBrush = drawObj.getLogbrush();
		if (logBrush == null) {
			logger.warn("LOGBRUSH is null.");
			return;
		}
		
		jAnnotation.setFillColor(ConvertUtil.getColorStringFromInt(logBrush.getLbColor()));
	}
	/**
	 * CDrawObj -->> JAnnotation(JSONObject)<br>
	 * 기타 값들
	 * @param drawObj
	 * @param jAnnotation
	 */
	private void convertExtraData(CDrawObj drawObj, JAnnotation jAnnotation) {
		// The password and ID bytes are decoded with the platform default charset, and the
		// JSON-to-binary convertExtraData encodes them with getBytes() using the same default. A
		// null array leaves the JSON field unset.
		jAnnotation.setSecurityLevel(drawObj.getSecurityLevel());
		
		byte[] baUPWEncode = drawObj.getUserPwEncode();
		if (baUPWEncode != null) {
			String uPWEncode = new String(baUPWEncode);
			jAnnotation.setUPWEncode(uPWEncode);
		}
		
		byte[] baUIDEncode = drawObj.getUserIdEncode();
		if (baUIDEncode != null) {
			String uIDEncode = new String(baUIDEncode);
			jAnnotation.setUIDEncode(uIDEncode);
		}
		
		// ID and fix mode are copied unchanged.
		jAnnotation.setID(drawObj.getId());
		
		jAnnotation.setFixMode(drawObj.getFixMode());
	}
	
	/**
	 * LOGFONT를 JAnnotationText의 폰트값으로 변환
	 * @param logFont
	 * @param jAnnotationText
	 * @throws AnnotationException 
	 */
	private void convertLogFont(LOGFONT logFont, JAnnotationText jAnnotationText) throws AnnotationException{
		// A missing LOGFONT leaves every font field at the JAnnotationText defaults, including the
		// base64 logFont, which then reads back as empty.
		if (logFont == null) {
			logger.warn("LOGFONT is null.");
			return;
		}
		// Height goes through ConvertUtil.calculateFontSize, and
		// ConvertUtil.calculateLogFontHeight is used when going back.
		jAnnotationText.setFontSize(ConvertUtil.calculateFontSize(logFont.getLfHeight()));
		jAnnotationText.setFontName(logFont.getLfFaceName());
		// A weight of 700 or more counts as bold. Because the JSON-to-binary side writes only 700
		// or 400, a stored 600 comes back as 400 and a stored 900 comes back as 700.
		jAnnotationText.setBold(logFont.getLfWeight() >= 700);
		jAnnotationText.setItalic(logFont.getLfItalic() != 0);
		jAnnotationText.setUnderline(logFont.getLfUnderline() != 0);
		
		// The whole LOGFONT is kept as base64 so that fields not mapped above survive. The
		// JSON-to-binary convertLogFont restores it first and then overwrites the mapped fields.
		jAnnotationText.setLogFont(getBase64StringFromInziObj(logFont));
	}
	
	/**
	 * INZI의 Align값과 iform의 Align값을 서로 바꾸어 준다.<br>
	 * 0과 1은 서로 바뀌고, 2는 그대로이며, 그 외의 값은 0이 된다.
	 * @param hAlign
	 * @return
	 */
	private int convertHAlign(int hAlign) {
		//0 -> 1, 1 -> 0, 2 -> 2
		int convertedHAlign = 0;
		// Used in both directions, since swapping 0 and 1 and keeping 2 undoes itself. An
		// out-of-range value such as 5 becomes 0 here, and that 0 becomes 1 on the next
		// conversion.
		switch (hAlign) {
		case 0:
			convertedHAlign = 1;
			break;
		case 1:
			convertedHAlign = 0;
			break;
		case 2:
			convertedHAlign = 2;
			break;
		default:
			convertedHAlign = 0;
			break;
		}
		
		return convertedHAlign;
	}
	
	/**
	 * CDrawRect -> JAnnotationRect
	 * @param drawRect
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertRect(CDrawRect drawRect) throws AnnotationException {
		// Rectangle base shared by text, stamp, hidden-area and image-area conversions, which wrap
		// its JSONObject and add their own fields.
		JAnnotationRect jAnnotation = new JAnnotationRect();
		CDrawObj drawObj= drawRect.getDrawObj();
		
		convertDrawObj(drawObj, jAnnotation);
		
		// 좌표 변경
		Rectangle2D rect = new Rectangle2D.Float(jAnnotation.getX(), jAnnotation.getY(), jAnnotation.getWidth(), jAnnotation.getHeight());
		// correctRect is applied after convertDrawObj so that the stored x/y/width/height are the
		// corrected values rather than raw RECT edges.
		rect = ConvertUtil.correctRect(rect);
		jAnnotation.setX((float)rect.getX());
		jAnnotation.setY((float)rect.getY());
		jAnnotation.setWidth((float)rect.getWidth());
		jAnnotation.setHeight((float)rect.getHeight());
		
		// bBrush는 색 채우기 사용여부를 의미한다.
		jAnnotation.setFillOpacity(drawObj.getbBrush() == 0 ? 0 : 1);
		
		// fill-opacity mirrors bBrush as 0 or 1, so the brush test in convertDefaultValues gives
		// back the same bBrush.
		return jAnnotation;
	}
	
	/**
	 * CDrawRect(shape 2) -> JAnnotationEllipse
	 * 
	 * inzi는 타원을 사각형 좌표값으로 관리한다. browser에서는 타원좌표(Cx, Cy)와 반지름(Rx, Ry)로 표시한다. 
	 * 
	 * @param drawRect
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertEllipse(CDrawRect drawRect) throws AnnotationException {
		// Centre and radii are computed from the corrected bounding box, with the stroke width
		// taken off each radius.
		JAnnotationEllipse jAnnotation = new JAnnotationEllipse();
		CDrawObj drawObj= drawRect.getDrawObj();
		
		convertDrawObj(drawObj, jAnnotation);
		
		// 좌표 변경
		Rectangle2D rect = new Rectangle2D.Float(jAnnotation.getX(), jAnnotation.getY(), jAnnotation.getWidth(), jAnnotation.getHeight());
		rect = ConvertUtil.correctRect(rect);
		
		// Example: box x 0, y 0, width 100, height 60 with stroke width 2 gives cx 50, cy 30, rx
		// 48, ry 28. The JSON-to-binary convertEllipse adds the 2 back to get half sizes 50 and
		// 30, and left 0, right 100.
		float halfWidth = (float)rect.getWidth() / 2;
		float halfHeight = (float)rect.getHeight() / 2;
		
		jAnnotation.setCx((float)rect.getX() + halfWidth);
		jAnnotation.setCy((float)rect.getY() + halfHeight);
		// The stroke width here is whatever convertLogPen set, or the JAnnotation default when the
		// pen is unused, so the radius of a pen-less ellipse depends on that default.
		jAnnotation.setRx(halfWidth - jAnnotation.getStrokeWidth());
		jAnnotation.setRy(halfHeight - jAnnotation.getStrokeWidth());
		
		jAnnotation.setFillOpacity(drawObj.getbBrush() == 0 ? 0 : 1);
		
		return jAnnotation;
	}
	
	/**
	 * CDrawRect(shape 3) -> JAnnotationLine
	 * @param drawRect
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertLine(CDrawRect drawRect) throws AnnotationException {
		// Endpoints come from the raw, uncorrected rectangle, so the line direction survives even
		// when right < left.
		JAnnotationLine jAnnotation = new JAnnotationLine();
		CDrawObj drawObj = drawRect.getDrawObj();
		
		// After convertDrawObj, point 2 is the top-left RECT corner and point 1 the opposite one:
		// left 10, top 20, right 110, bottom 70 gives x2,y2 = 10,20 and x1,y1 = 110,70. The
		// JSON-to-binary convertLine maps them back to the same edges.
		convertDrawObj(drawObj, jAnnotation);
		
		// 사각형 좌표를 선의 양 끝점으로 변환
		jAnnotation.setX2(jAnnotation.getX());
		jAnnotation.setY2(jAnnotation.getY());
		jAnnotation.setX1(jAnnotation.getX() + jAnnotation.getWidth());
		jAnnotation.setY1(jAnnotation.getY() + jAnnotation.getHeight());
		
		// The dash style is also written for rectangles and other shapes by convertDefaultValues,
		// but only lines read it here.
		jAnnotation.setStrokeDashStyle(drawObj.getDstyle());
		
		jAnnotation.setFillOpacity(drawObj.getbBrush() == 0 ? 0 : 1);
		
		return jAnnotation;
	}
	
	/**
	 * CDrawRect(shape 4) -> JAnnotationArrowline
	 * @param drawRect
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertArrowLine(CDrawRect drawRect) throws AnnotationException {
		// The line is built first and its JSONObject is reused, so every line field is carried
		// over before the arrow fields are added.
		JAnnotationLine jAnnotationLine = (JAnnotationLine)convertLine(drawRect);
		JAnnotationArrowline jAnnotation = new JAnnotationArrowline(jAnnotationLine.getJSONObject());
		
		// Arrow sizes and shape codes are copied unchanged; convertArrowLine in the other
		// direction casts the shapes back to short.
		jAnnotation.setLeftArrowShapeSize(drawRect.getLeftArrowSize());
		jAnnotation.setRightArrowShapeSize(drawRect.getRightArrowSize());
		jAnnotation.setLeftShape(drawRect.getLeftArrow());
		jAnnotation.setRightShape(drawRect.getRightArrow());
		
		return jAnnotation;
	}
	
	/**
	 * typeof CDraw1 == CDrawPoly
	 * JAnnotationPolygon
	 * @param drawPoly
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertPolygon(CDrawPoly drawPoly) throws AnnotationException {
		// Points are copied in order as integer coordinates; x/y/width/height from the RECT stay
		// alongside them.
		JAnnotationPolygon jAnnotation = new JAnnotationPolygon();
		CDrawObj drawObj = drawPoly.getDrawObj();
		
		convertDrawObj(drawObj, jAnnotation);
		
		List<POINT> points = drawPoly.getPoints();
		for (POINT point : points) {
			jAnnotation.addPoint(point.getX(), point.getY());
		}
		// fill-opacity is forced to 0 whatever bBrush says, so on the way back the brush flag
		// depends only on whether a fill field is present.
		jAnnotation.setFillOpacity(0);
		
		return jAnnotation;
	}
	
	/**
	 *  typeof CDraw1 == CDrawFree
	 * JAnnotationPen
	 * @param drawFree
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertPen(CDrawFree drawFree) throws AnnotationException {
		// Rebuilds the stroke as a path string from the point list and the parallel draw-flag
		// list.
		JAnnotationPen jAnnotation = new JAnnotationPen();
		CDrawObj drawObj = drawFree.getDrawObj();
		
		convertDrawObj(drawObj, jAnnotation);
		
		List<POINT> points = drawFree.getPoints();
		List<Integer> drawFlags = drawFree.getDrawFlags();
		
		// Only the shorter of the two lists is used, so extra points or extra flags are dropped.
		int count = points.size() > drawFlags.size() ? drawFlags.size() : points.size();
		
		String path = "";
		for (int i=0;i<count;i++) {
			POINT point = points.get(i);
			
			JPathCommand pathCommand;
			// A flag belongs to a point and tells whether the next point continues the stroke.
			// Points (1,2),(3,4),(5,6) with flags [1,0,0] give "M1 2 L3 4 M5 6 " in the format
			// shown at convertPen below.
			if (i == 0 || drawFlags.get(i-1) == 0) {
				pathCommand = JPathCommand.MOVE_TO;
			} else {
				pathCommand = JPathCommand.LINE_TO;
			}
			
			// Each point adds the command name glued to x, then a space, y and a trailing space;
			// convertPen below splits on single spaces and relies on this layout.
			path += pathCommand.getName() + point.getX() + " " + point.getY() + " "; 
		}
		
		// With zero usable points the path is the empty string.
		jAnnotation.setPath(path);
		
		return jAnnotation;
	}
	
	/**
	 *  typeof CDraw1 == CDrawLightPen
	 * JAnnotationHighlighter
	 * @param drawLightPen
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertHighlighter(CDrawLightPen drawLightPen) throws AnnotationException {
		// Highlighters keep only the common CDrawObj values plus a corrected rectangle; no points
		// are carried.
		JAnnotationHighlighter jAnnotation = new JAnnotationHighlighter();
		CDrawObj drawObj = drawLightPen.getDrawObj();
		
		convertDrawObj(drawObj, jAnnotation);
		
		Rectangle2D rect = new Rectangle2D.Float(jAnnotation.getX(), jAnnotation.getY(), jAnnotation.getWidth(), jAnnotation.getHeight());
		rect = ConvertUtil.correctRect(rect);
		jAnnotation.setX((float)rect.getX());
		jAnnotation.setY((float)rect.getY());
		jAnnotation.setWidth((float)rect.getWidth());
		jAnnotation.setHeight((float)rect.getHeight());
		
		// The fixed half opacity is not stored in the binary form; convertHighlighter does not
		// read it back.
		jAnnotation.setFillOpacity(0.5f);
		
		return jAnnotation;
	}
	
	/**
	 * typeof CDraw1 == CDrawText
	 * 
	 * JAnnotationText
	 * @param drawText
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertText(CDrawText drawText) throws AnnotationException {
		// CDrawText holds a CDrawRect, which supplies position, pen, brush and extras through
		// convertRect. Memo, memopad and check objects reach this method through convertMemo and
		// convertCheck.
		JAnnotationRect jAnnotationRect = (JAnnotationRect)convertRect(drawText.getDrawRect());
		JAnnotationText jAnnotation = new JAnnotationText(jAnnotationRect.getJSONObject());
		
		// hasBorder 값을 stroke-width로 사용
		jAnnotation.setStrokeWidth(drawText.getHasBorder());
		
		// The stroke width from the pen, set earlier by convertRect, is replaced by hasBorder. The
		// JSON-to-binary convertText writes hasBorder 2 for any positive width, so a border value
		// of 1 or 3 comes back as 2.
		jAnnotation.setText(drawText.getText());
		// Alignment passes through the 0/1 swap; convertText in the other direction applies the
		// same swap to undo it.
		jAnnotation.setHorizontalAlignment(convertHAlign(drawText.getAlignment()));
		
		// The font is read after the text fields; a null LOGFONT only logs a warning and leaves
		// the font defaults.
		convertLogFont(drawText.getLogfont(), jAnnotation);
		
		// The text colour is separate from the stroke colour taken from LOGPEN.
		jAnnotation.setFontColor(ConvertUtil.getColorStringFromInt(drawText.getColor()));
		
		return jAnnotation;
	}
	
	/**
	 * typeof CDraw1 == CDrawMemo
	 * 
	 * JAnnotationMemo
	 * @param drawMemo
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertMemo(CDrawMemo drawMemo) throws AnnotationException {
		// CDrawMemo is handled as a CDrawText, so every text field is converted first and then
		// wrapped.
		JAnnotationText jAnnotationText = (JAnnotationText)convertText(drawMemo);
		JAnnotationMemo jAnnotation = new JAnnotationMemo(jAnnotationText.getJSONObject());
		
		// The end position RECT is kept only as base64 of its binary form; convertMemo in the
		// other direction restores it when the string is non-empty.
		jAnnotation.setTextEditPos(getBase64StringFromInziObj(drawMemo.getEndPosition()));
		
		return jAnnotation;
	}

	/**
	 * typeof CDraw1 == CDrawMemopad
	 * 
	 * JAnnotationMemopad
	 * @param drawMemopad
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertMemopad(CDrawMemopad drawMemopad) throws AnnotationException {
		// Built on the memo conversion, so text fields and the edit position are already present.
		JAnnotationMemo jAnnotationMemo = (JAnnotationMemo)convertMemo(drawMemopad);
		JAnnotationMemopad jAnnotation = new JAnnotationMemopad(jAnnotationMemo.getJSONObject());

		// The stored text colour is replaced with black for every memopad.
		jAnnotation.setFontColor("#000000");
		
		return jAnnotation;
	}

	/**
	 * typeof CDraw1 == CDrawCheck
	 * 
	 * JAnnotationCheckmark
	 * @param drawCheck
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertCheck(CDrawCheck drawCheck) throws AnnotationException {
		// Check objects reuse the text conversion; only fill-opacity is changed afterwards.
		JAnnotationText jAnnotationText = (JAnnotationText)convertText(drawCheck);
		JAnnotationCheckmark jAnnotation = new JAnnotationCheckmark(jAnnotationText.getJSONObject());
		jAnnotation.setFillOpacity(0);
		
		return jAnnotation;
	}
	
	/**
	 * 
	 * CDraw1 == CDrawStemp
	 * JAnnotationStamp
	 * @param drawStamp
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertStamp(CDrawStamp drawStamp) throws AnnotationException {
		// Stamps start from the rectangle conversion of their CDrawRect, and several stamp fields
		// are then laid over it.
		JAnnotationRect jAnnotationRect = (JAnnotationRect)convertRect(drawStamp.getDrawRect());
		JAnnotationStamp jAnnotation = new JAnnotationStamp(jAnnotationRect.getJSONObject());
		jAnnotation.setStyle(drawStamp.getStempStyle());
		// For stamps the CDrawRect shape field carries the stroke width; convertStamp in the other
		// direction stores the stroke width back into shape.
		jAnnotation.setStrokeWidth(drawStamp.getDrawRect().getShape());
		convertLogFont(drawStamp.getLogfont(), jAnnotation);
		jAnnotation.setFontColor(ConvertUtil.getColorStringFromInt(drawStamp.getColor()));
		jAnnotation.setHorizontalAlignment(convertHAlign(drawStamp.getAlignment()));
		jAnnotation.setText(drawStamp.getText());
		jAnnotation.setMode(drawStamp.getMode());
		
		// The image is converted only when both a positive size and a non-null array are present.
		// Otherwise imageHref stays at its default, and the JSON-to-binary side then stores no
		// image.
		if (drawStamp.getImageSize() > 0 && drawStamp.getImage() != null) {
			String base64Image = getBase64StringFromDIB(drawStamp.getImage());
			// Gives a data URL such as "data:<BMP mime>;base64,<payload>", which
			// getDIBFromBase64String parses back.
			String imageHref = "data:" + MediaTypes.BMP.getMime() + ";base64," + base64Image;
			
			jAnnotation.setImageHref(imageHref);
		}
		
		return jAnnotation;
	}
	
	/**
	 * CDraw1 == CDrawHiddenArea
	 * JAnnotationHiddenArea
	 * @param drawHiddenArea
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertHiddenArea(CDrawHiddenArea drawHiddenArea) throws AnnotationException {
		// The hidden-area colour is carried in stroke colour. That replaces any pen colour
		// convertRect set, and convertHiddenArea reads it back from the same field.
		JAnnotationRect jAnnotationRect = (JAnnotationRect)convertRect(drawHiddenArea.getDrawRect());
		JAnnotationHiddenArea jAnnotation = new JAnnotationHiddenArea(jAnnotationRect.getJSONObject());
		
		// Returns the wrapped object; the hidden area adds no other fields.
		jAnnotation.setStrokeColor(ConvertUtil.getColorStringFromInt(drawHiddenArea.getColor()));
        return jAnnotation;
	}
	
	/**
	 * CDraw1 == CDrawImageArea
	 * JAnnotationImageArea
	 * @param drawImageArea
	 * @return
	 * @throws AnnotationException
	 */
	private JSONable convertImageArea(CDrawImageArea drawImageArea) throws AnnotationException {
		// Image areas combine rectangle, text, optional image and font data.
		JAnnotationRect jAnnotationRect = (JAnnotationRect)convertRect(drawImageArea.getDrawRect());
		JAnnotationImageArea jAnnotation = new JAnnotationImageArea(jAnnotationRect.getJSONObject());
		
		String text;
		try {
			//text 는  MS949에 대한 값으로 처리해야 한다.
			text = new String(drawImageArea.getText(), "MS949");
		} catch (UnsupportedEncodingException e) {
			throw new AnnotationException(AnnotationError.UNSUPPORTED_ENCODING_EXCEPTION, e);
		}
		// The text is decoded from the MS949 charset; convertImageArea encodes it back with the
		// same charset so the bytes match.
		jAnnotation.setText(text);
		
		// Same image rule as stamps: a positive size and a non-null image are both required.
		if (drawImageArea.getImageSize() > 0 && drawImageArea.getImage() != null) {
			String base64Image = getBase64StringFromDIB(drawImageArea.getImage());
			String imageHref = "data:" + MediaTypes.BMP.getMime() + ";base64," + base64Image;
			
			jAnnotation.setImageHref(imageHref);
		}
		
		convertLogFont(drawImageArea.getLogfont(), jAnnotation);
		
		jAnnotation.setFontColor(ConvertUtil.getColorStringFromInt(drawImageArea.getColor()));
		
		// isTransparent is passed straight through as image opacity, and back again unchanged by
		// convertImageArea.
		jAnnotation.setImageOpacity(drawImageArea.getIsTransparent());
		
		jAnnotation.setHorizontalAlignment(convertHAlign(drawImageArea.getAlignment()));
		
		return jAnnotation;
	}
	
	/**
	 * INZI object(DataReadWriter) 객체를 base64 string 으로 변환한다.<br>
	 * <inzi의 LOGFONT 같은 객체를 저장하기 위함>
	 * 
	 * @param drw
	 * @return base64String
	 * @throws AnnotationException
	 */
	private String getBase64StringFromInziObj(DataReadWriter drw) throws AnnotationException {
		// Serializes any DataReadWriter into memory with the same little-endian layout used for
		// whole documents, so setInziObjFromBase64String can read it back byte for byte.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		String base64String = "";
		try {
			// Write errors are wrapped as IO_EXCEPTION; a failure while closing the buffer is
			// wrapped the same way.
			drw.write(new LittleEndianDataOutputStream(baos));
			base64String = ConvertUtil.toBase64String(baos.toByteArray());
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
			}
		}
		
		// An empty result is only logged and still returned; the JSON-to-binary side treats an
		// empty string as nothing to restore.
		if (base64String.isEmpty()) {
			logger.warn("hexString is empty.");
		}
		
		return base64String;
	}
	
	/**
	 * DIB을 base64String으로 변환한다.<br>
	 * @param dib
	 * @return
	 * @throws AnnotationException
	 */
	private String getBase64StringFromDIB(byte[] dib) throws AnnotationException {
		// Turns a raw DIB into full bitmap bytes with Bitmap.createBitmapFromDIB before base64
		// encoding; getDIBFromBase64String reverses this with Bitmap.getDIB.
		String base64Image = "";
		try {
			Bitmap bitmap =  Bitmap.createBitmapFromDIB(dib);
			base64Image = ConvertUtil.toBase64String(bitmap.toByteArray());
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		}
	
		return base64Image;
	}
	
	/**
	 * JDictionary -> CJTDrawDoc<br>
	 * 모든 페이지의 어노테이션을 하나의 CObList로 합친다.
	 * @param annotations
	 * @return
	 * @throws AnnotationException
	 */
	@SuppressWarnings("unchecked")
	private CJTDrawDoc convertAnnotation(JDictionary annotations) throws AnnotationException {
		// Page numbers are dropped; all pages feed one object list.
		CJTDrawDoc jtDrawDoc = new CJTDrawDoc();
		CObList obList = new CObList();
		List<CDraw> objects = new ArrayList<>();
		
		Map<Integer, JAnnotationArray> dictionary = annotations.getDictionary();
		
		// Pages are visited in the order of the map's key set, so their relative order in the
		// output follows that map implementation.
		for (Integer pageIndex : dictionary.keySet()) {
			JSONArray jsonArray = dictionary.get(pageIndex).getJSONArray();
			
			for (Object obj : jsonArray) {
				// Array elements must already be JSONable objects; any other element type fails
				// the cast with a ClassCastException rather than an AnnotationException.
				JSONable jsonObj = (JSONable)obj;
				CDraw draw = convertAnnotation(jsonObj);
				if (draw != null) {
					objects.add(draw);
				}
			}
		}
		
		// The count is cast to short, so lists longer than 32767 wrap: 32768 objects would be
		// recorded as -32768.
		obList.setCount((short)objects.size());
		obList.setObjects(objects);
		jtDrawDoc.setObjects(obList);
		
		return jtDrawDoc;
	}
	
	/**
	 * JAnnotationArray -> CJTDrawDoc
	 * @param annotations
	 * @return
	 * @throws AnnotationException
	 */
	@SuppressWarnings("unchecked")
	private CJTDrawDoc convertAnnotation(JAnnotationArray annotations) throws AnnotationException {
		// Same as the JDictionary version but for a single unpaged array.
		CJTDrawDoc jtDrawDoc = new CJTDrawDoc();
		CObList obList = new CObList();
		List<CDraw> objects = new ArrayList<>();
		
		JSONArray jsonArray = annotations.getJSONArray();
		
		for (Object obj : jsonArray) {
			JSONable jsonObj = (JSONable)obj;
			CDraw draw = convertAnnotation(jsonObj);
			if (draw != null) {
				objects.add(draw);
			}
		}
		
		// Same short cast of the count as in the dictionary version.
		obList.setCount((short)objects.size());
		obList.setObjects(objects);
		jtDrawDoc.setObjects(obList);
		
		return jtDrawDoc;
	}
	
	/**
	 * JSONable -> CDraw
	 * @param jsonObj
	 * @return
	 * @throws AnnotationException
	 */
	private CDraw convertAnnotation(JSONable jsonObj) throws AnnotationException {
		CDraw draw = null;
		
		// The annotation type string picks the converter; any type not listed below returns null,
		// and the callers drop it.
		JContent content = JContent.get(jsonObj.getAnnotType());
		
		switch (content) {
		case RECT:
			draw = convertRect((JAnnotationRect)jsonObj);
			break;
		case ELLIPSE:
			draw = convertEllipse((JAnnotationEllipse)jsonObj);
			break;
		case LINE :
			draw = convertLine((JAnnotationLine)jsonObj);
			break;
		case ARROWLINE:
			draw = convertArrowLine((JAnnotationArrowline)jsonObj);
			break;
		case HIGHLIGHTER:
			draw = convertHighlighter((JAnnotationHighlighter)jsonObj);
			break;
		case PEN:
			draw = convertPen((JAnnotationPen)jsonObj);
			break;
		case STAMP:
			draw = convertStamp((JAnnotationStamp)jsonObj);
			break;
		case TEXT:
		case MEMO:
			// Plain text and memo annotations are both written as CDrawMemo. A JAnnotationMemo is
			// built over a copy of the underlying map, so the original object is not modified, and
			// memo-only fields read as defaults when absent.
			draw = convertMemo(new JAnnotationMemo(new JSONObject(((JAnnotation)jsonObj).getJSONObject())));
			break;
		case MEMOPAD:
			draw = convertMemopad((JAnnotationMemopad)jsonObj);
			break;
		case CHECKMARK:
			draw = convertCheck((JAnnotationCheckmark)jsonObj);
			break;
		case POLYGON:
			draw = convertPolygon((JAnnotationPolygon)jsonObj);
			break;
		case HIDDENAREA:
			draw = convertHiddenArea((JAnnotationHiddenArea)jsonObj);
			break;
		case IMAGEAREA:
			draw = convertImageArea((JAnnotationImageArea)jsonObj);
			break;
		default :
			break;
		}
		
		return draw;
	}
	
	/**
	 * inzi사용 어노테이션에서 모든 종류의 기본 값들
	 * @param jAnnotation
	 * @return
	 * @throws AnnotationException
	 */
	private CDrawObj convertDefaultValues(JAnnotation jAnnotation) throws AnnotationException {
		// Builds the CDrawObj shared by every type; the shape-specific builders may later
		// overwrite its RECT.
		CDrawObj drawObj = new CDrawObj();
		
		RECT rect = new RECT();
		rect.setLeft((int)jAnnotation.getX());
		rect.setTop((int)jAnnotation.getY());
		// Float to int casts truncate toward zero: x 10.7 with width 5.6 gives left 10 and right
		// (int)16.3 = 16.
		rect.setRight((int)(jAnnotation.getX() + jAnnotation.getWidth()));
		rect.setBottom((int)(jAnnotation.getY() + jAnnotation.getHeight()));
		drawObj.setPosition(rect);
		
		// The pen is on whenever a stroke-width field is present, whatever its value, so an
		// explicit 0 still gives bPen 1 with width 0.
		if (! jAnnotation.hasField(JField.STROKE_WIDTH)) {
			// stroke-width가 없으면 pen을 사용하지 않는다.
			drawObj.setbPen((short)0);
			// Unused pens and brushes still get empty objects, so the position is never left null
			// when the document is written.
			drawObj.setLogpen(new LOGPEN());
		} else {
			drawObj.setbPen((short)1);
			drawObj.setLogpen(convertLogPen(jAnnotation));
		}

		// fill-opacity != 0 또는 fill 이 있는 경우에만 Brush 사용
		if ((jAnnotation.hasField(JField.FILL_OPACITY) && jAnnotation.getFillOpacity() != 0) || jAnnotation.hasField(JField.FILL)) {
			drawObj.setbBrush((short)1);
			drawObj.setLogbrush(convertLogBrush(jAnnotation));
		} else {
			drawObj.setbBrush((short)0);
			drawObj.setLogbrush(new LOGBRUSH()); 
		}

		// getStrokeLinecap must not return null. round is set only for the round cap and otherwise
		// keeps the CDrawObj default.
		String strokeLinecap = jAnnotation.getStrokeLinecap();
		if (strokeLinecap.equalsIgnoreCase(JFieldValue.LINECAP_ROUND.getName())) {
			drawObj.setRound((short)1);
		}
		
		// The dash style is narrowed to short; values outside the short range wrap.
		drawObj.setDstyle((short)jAnnotation.getStrokeDashStyle()); // 선 스타일
		
		// Security level, encoded credentials, ID and fix mode are copied last and do not depend
		// on pen or brush.
		convertExtraData(jAnnotation, drawObj);
		
		return drawObj;
	}
	
	/**
	 * Builds a pen with style 0, using the stroke width for both axes, so the fractional part is
	 * dropped.
	 */
	private LOGPEN convertLogPen(JAnnotation jAnnotation) {
		LOGPEN logPen = new LOGPEN();
		logPen.setLopnStyle(0);
		POINT point = new POINT();
		point.setX((int)jAnnotation.getStrokeWidth());
		point.setY((int)jAnnotation.getStrokeWidth());
		logPen.setLopnWidth(point);
		logPen.setLopnColor(ConvertUtil.getColorIntFromString(jAnnotation.getStrokeColor()));
		
		return logPen;
	}
	
	/**
	 * Builds a brush with style 0 and hatch 0; only the colour comes from the JSON.
	 */
	private LOGBRUSH convertLogBrush(JAnnotation jAnnotation) {
		LOGBRUSH logBrush = new LOGBRUSH();
		logBrush.setLbStyle(0);
		logBrush.setLbColor(ConvertUtil.getColorIntFromString(jAnnotation.getFillColor()));
		logBrush.setLbHatch(0);
	
		return logBrush;
	}
	
	/**
	 * Empty password or ID strings leave both the length and the bytes unset on the CDrawObj.
	 */
	private void convertExtraData(JAnnotation jAnnotation, CDrawObj drawObj) {
		drawObj.setSecurityLevel((short)jAnnotation.getSecurityLevel());
		
		String uPWEncode = jAnnotation.getUPWEncode();
		// The stored length is the string's character count, and the bytes come from getBytes()
		// with the platform default charset.
		int uPWEncodeLength = uPWEncode.length();
		if (uPWEncodeLength > 0) {
			drawObj.setLenUserPwEncode((short)uPWEncodeLength);
			drawObj.setUserPwEncode(uPWEncode.getBytes());
		}
		
		String uIDEncode = jAnnotation.getUIDEncode();
		int uIDEncodeLength = uIDEncode.length();
		if (uIDEncodeLength > 0) {
			drawObj.setLenUserIdEncode((short)uIDEncodeLength);
			drawObj.setUserIdEncode(uIDEncode.getBytes());
		}
		
		// ID and fix mode are copied without conversion.
		drawObj.setId(jAnnotation.getID());
		
		drawObj.setFixMode(jAnnotation.getFixMode());
	}
	
	/**
	 * Restores the saved binary LOGFONT first, then overwrites the height, face name, weight,
	 * italic and underline. Edits made in JSON to those fields therefore apply, and all other
	 * saved fields survive.
	 */
	private LOGFONT convertLogFont(JAnnotationText jAnnotationText) throws AnnotationException {
		LOGFONT logFont = new LOGFONT();
		
		String base64LogFont = jAnnotationText.getLogFont();
		if (!base64LogFont.isEmpty()) {
			// inziObj에 대한 변환 작업
			setInziObjFromBase64String(logFont, base64LogFont);
		}
		
		// The height is recomputed from the JSON font size even when a saved LOGFONT was restored.
		logFont.setLfHeight(ConvertUtil.calculateLogFontHeight(jAnnotationText.getFontSize()));
		logFont.setLfFaceName(jAnnotationText.getFontName());
		// Only two weights are written, so the bold flag decides between 700 and 400.
		logFont.setLfWeight(jAnnotationText.isBold() ? 700 : 400);
		logFont.setLfItalic((byte)(jAnnotationText.isItalic() ? 1 : 0));
		logFont.setLfUnderline((byte)(jAnnotationText.isUnderline() ? 1 : 0));
		
		return logFont;
	}
	
	/**
	 * Sets shape 0. Text-based and stamp conversions reuse this result, and convertStamp later
	 * replaces the shape.
	 */
	private CDraw convertRect(JAnnotationRect jAnnotaionRect) throws AnnotationException {
		CDrawRect drawRect = new CDrawRect();
		
		CDrawObj drawObj = convertDefaultValues(jAnnotaionRect);
		
		drawRect.setDrawObj(drawObj);
		
		drawRect.setShape((short)0);
		
		return drawRect;
	}
	
	/**
	 * Rebuilds the bounding box from the centre and radii plus the stroke width, undoing the
	 * subtraction done when reading.
	 */
	private CDraw convertEllipse(JAnnotationEllipse jAnnotationEllipse) throws AnnotationException {
		CDrawRect drawRect = new CDrawRect();
		
		CDrawObj drawObj = convertDefaultValues(jAnnotationEllipse);
		
		// Example: cx 50, cy 30, rx 48, ry 28 and stroke width 2 give half sizes 50 and 30, so
		// left 0, top 30-30 = 0, right 100, bottom 60.
		float strokeWidth = jAnnotationEllipse.getStrokeWidth();
		float halfWidth = jAnnotationEllipse.getRx() + strokeWidth;
		float halfHeight = jAnnotationEllipse.getRy() + strokeWidth;
		
		RECT rect = drawObj.getPosition();
		// The right and bottom edges are computed from the already truncated left and top, so
		// fractions are dropped before doubling.
		rect.setLeft((int)(jAnnotationEllipse.getCx() - halfWidth));
		rect.setTop((int)(jAnnotationEllipse.getCy() - halfHeight));
		rect.setRight((int)(rect.getLeft() + halfWidth * 2));
		rect.setBottom((int)(rect.getTop() + halfHeight * 2));
		drawObj.setPosition(rect);
		
		drawRect.setDrawObj(drawObj);
		
		drawRect.setShape((short)2);
		
		return drawRect;
	}
	
	/**
	 * The default rectangle from x/y/width/height is replaced by the two endpoints.
	 */
	private CDraw convertLine(JAnnotationLine jAnnotationLine) throws AnnotationException {
		CDrawRect drawRect = new CDrawRect(); 
		
		CDrawObj drawObj = convertDefaultValues(jAnnotationLine);
		// left/top come from point 2 and right/bottom from point 1, matching convertLine in the
		// binary-to-JSON direction, so the direction is preserved.
		RECT rect = drawObj.getPosition();
		rect.setLeft((int)jAnnotationLine.getX2());
		rect.setTop((int)jAnnotationLine.getY2());
		rect.setRight((int)jAnnotationLine.getX1());
		rect.setBottom((int)jAnnotationLine.getY1());
		drawObj.setPosition(rect);
		
		drawRect.setDrawObj(drawObj);
		
		drawRect.setShape((short)3);
		
		return drawRect;
	}
	
	/**
	 * Reuses the line conversion, then switches the shape from 3 to 4 and adds the arrow data.
	 */
	private CDraw convertArrowLine(JAnnotationArrowline jAnnotationArrowline) throws AnnotationException {
		CDrawRect drawRect = (CDrawRect)convertLine(jAnnotationArrowline);
		drawRect.setShape((short)4);
		drawRect.setLeftArrow((short)jAnnotationArrowline.getLeftShape());
		drawRect.setRightArrow((short)jAnnotationArrowline.getRightShape());
		drawRect.setLeftArrowSize(jAnnotationArrowline.getLeftArrowShapeSize());
		drawRect.setRightArrowSize(jAnnotationArrowline.getRightArrowShapeSize());
		
		return drawRect;
	}

	/**
	 * Polygon points are truncated to int in order; both point counts are set to the list size.
	 */
	private CDraw convertPolygon(JAnnotationPolygon jAnnotationPolygon) throws AnnotationException {
		CDrawPoly drawPoly = new CDrawPoly();
		
		CDrawObj drawObj = convertDefaultValues(jAnnotationPolygon);
		
		List<JPoint> jpoints = jAnnotationPolygon.getPoints();
		List<POINT> points = new ArrayList<>();
		for (JPoint jpoint : jpoints) {
			POINT point = new POINT();
			point.setX((int)jpoint.getX());
			point.setY((int)jpoint.getY());
			
			points.add(point);
		}
		
		drawPoly.setDrawObj(drawObj);
		
		// The counts are cast to short, so more than 32767 points wrap.
		drawPoly.setNumPoints((short)points.size());
		
		drawPoly.setNumAllocPoints((short)points.size());
		
		drawPoly.setPoints(points);
		
		return drawPoly;
	}

	/**
	 * Parses the path back into points and per-point continuation flags, mirroring convertPen in
	 * the other direction.
	 */
	private CDraw convertPen(JAnnotationPen jAnnotationPen) throws AnnotationException {
		CDrawFree drawFree = new CDrawFree();
		
		CDrawObj drawObj = convertDefaultValues(jAnnotationPen);
		
		// path는 "M399 291 L446 231 ..." 형식 (명령+x, y 의 반복)
		String path = jAnnotationPen.getPath();
		
		// Splitting on single spaces gives alternating tokens: a command letter fused with x, then
		// y. String.split drops the trailing empty token left by the final space.
		String[] pathTokens = path.split(" ");
		
		List<POINT> points = new ArrayList<>();
		List<Integer> drawFlags = new ArrayList<>();
		
		// Each pass reads two tokens, via the loop increment and the ++i below.
		int count = pathTokens.length;
		for (int i=0;i<count;i++) {
			String token = pathTokens[i];
			
			// The x token of the next point sits two positions ahead, and its first character
			// gives the flag for this point. Example: "M1 2 L3 4 M5 6 " gives tokens
			// M1,2,L3,4,M5,6 and flags [1,0,0], since L3 follows the first point, M5 the second,
			// and the last point has no successor.
			if (i < count - 2) {
				String tokenNext = pathTokens[i+2];
				String pathCommandNext = tokenNext.substring(0,1);
				if (pathCommandNext.equalsIgnoreCase(JPathCommand.LINE_TO.getName())) {
					drawFlags.add(1);
				} else {
					drawFlags.add(0);
				}
			} else {
				drawFlags.add(0);
			}
			
			// substring(1) drops the one-character command. Coordinates must be plain integers: a
			// decimal or malformed token throws NumberFormatException, which is not wrapped in
			// AnnotationException.
			int x = Integer.parseInt(token.substring(1));
			int y = Integer.parseInt(pathTokens[++i]);
			
			POINT point = new POINT();
			point.setX(x);
			point.setY(y);
			points.add(point);
		}
		
		// The points and flags lists always have equal length, as convertPen in the other
		// direction expects.
		drawFree.setDrawObj(drawObj);
		
		drawFree.setNumPoints((short)points.size());
		
		drawFree.setNumAllocPoints((short)points.size());
		
		drawFree.setPoints(points);
		
		drawFree.setDrawFlags(drawFlags);
		
		return drawFree;
	}

	/**
	 * The highlighter keeps only the common CDrawObj values; it has no shape or points.
	 */
	private CDraw convertHighlighter(JAnnotationHighlighter jAnnotationHighlighter) throws AnnotationException {
		CDrawLightPen drawLightPen = new CDrawLightPen();
		
		CDrawObj drawObj = convertDefaultValues(jAnnotationHighlighter);

		drawLightPen.setDrawObj(drawObj);
		
		return drawLightPen;
	}

	/**
	 * Builds the text object on the rectangle conversion and sets both arrow-size fields to 8.
	 * Memo, memopad and check reuse this, and memopad and check then change the arrow sizes to 14.
	 */
	private CDraw convertText(JAnnotationText jAnnotationText) throws AnnotationException {
		CDrawText drawText = new CDrawText();
		
		CDrawRect drawRect = (CDrawRect)convertRect(jAnnotationText);
		
		drawRect.setLeftArrowSize(8);
		drawRect.setRightArrowSize(8);
		drawText.setDrawRect(drawRect);
		
		// Any positive stroke width becomes hasBorder 2; zero or negative leaves the CDrawText
		// default.
		if (jAnnotationText.getStrokeWidth() > 0) {
			drawText.setHasBorder(2);
		}
		
		drawText.setText(jAnnotationText.getText());
		
		drawText.setAlignment(convertHAlign(jAnnotationText.getHorizontalAlignment()));
		
		// The font comes from the restored base64 LOGFONT with the JSON font fields laid over it.
		drawText.setLogfont(convertLogFont(jAnnotationText));
		
		drawText.setColor(ConvertUtil.getColorIntFromString(jAnnotationText.getFontColor()));
		
		return drawText;
	}
	
	/**
	 * Wraps the text object in a CDrawMemo; the end position is set only when the base64 edit
	 * position is non-empty.
	 */
	private CDraw convertMemo(JAnnotationMemo jAnnotationMemo) throws AnnotationException {
		CDrawText drawText = (CDrawText)convertText(jAnnotationMemo);
		CDrawMemo drawMemo = new CDrawMemo(drawText);

		String editPos = jAnnotationMemo.getTextEditPos();
		if (!editPos.isEmpty()) {
			// editPos에 대한 변환 작업
			RECT rect = new RECT();
			setInziObjFromBase64String(rect, editPos);
			drawMemo.setEndPosition(rect);
		}
		
		return drawMemo;
	}

	/**
	 * Memopads are memos with both arrow-size fields raised to 14.
	 */
	private CDraw convertMemopad(JAnnotationMemopad jAnnotationMemopad) throws AnnotationException {
		CDrawMemo drawMemo = (CDrawMemo)convertMemo(jAnnotationMemopad);
		CDrawMemopad drawMemopad = new CDrawMemopad(drawMemo);

		CDrawRect drawRect = drawMemopad.getDrawRect();
		drawRect.setLeftArrowSize(14);
		drawRect.setRightArrowSize(14);
		drawMemopad.setDrawRect(drawRect);
		
		return drawMemopad;
	}

	/**
	 * Check objects are text objects with both arrow-size fields set to 14 instead of 8.
	 */
	private CDraw convertCheck(JAnnotationCheckmark jAnnotationCheckmark) throws AnnotationException {
		CDrawText drawText = (CDrawText)convertText(jAnnotationCheckmark);
		CDrawCheck drawCheck = new CDrawCheck(drawText);
		
		CDrawRect drawRect = drawCheck.getDrawRect();
		drawRect.setLeftArrowSize(14);
		drawRect.setRightArrowSize(14);
		drawCheck.setDrawRect(drawRect);
		
		return drawCheck;
	}
	
	/**
	 * The stamp's CDrawRect uses arrow sizes 8, and its shape field is overwritten with the
	 * truncated stroke width, matching convertStamp in the binary-to-JSON direction.
	 */
	private CDraw convertStamp(JAnnotationStamp jAnnotationStamp) throws AnnotationException {
		CDrawStamp drawStamp = new CDrawStamp();
		
		CDrawRect drawRect = (CDrawRect)convertRect(jAnnotationStamp);
		
		drawRect.setLeftArrowSize(8);
		drawRect.setRightArrowSize(8);
		
		// stroke-width 값을 shape로 저장
		drawRect.setShape((short)jAnnotationStamp.getStrokeWidth());
		// hasBorder is fixed at 3 for every stamp written from JSON.
		drawStamp.setDrawRect(drawRect);
		
		drawStamp.setStempStyle(jAnnotationStamp.getStyle());
		drawStamp.setHasBorder(3);
		
		drawStamp.setLogfont(convertLogFont(jAnnotationStamp));
		
		drawStamp.setColor(ConvertUtil.getColorIntFromString(jAnnotationStamp.getFontColor()));
		
		drawStamp.setAlignment(convertHAlign(jAnnotationStamp.getHorizontalAlignment()));
		
		drawStamp.setText(jAnnotationStamp.getText());
		drawStamp.setMode(jAnnotationStamp.getMode());
		
		// An empty imageHref means no image; otherwise the data URL is turned into a DIB and its
		// length becomes the stored size.
		if (! jAnnotationStamp.getImageHref().isEmpty()) {
			byte[] dib = this.getDIBFromBase64String(jAnnotationStamp.getImageHref());
			
			drawStamp.setImageSize(dib.length);
			drawStamp.setImage(dib);
		}
		
		return drawStamp;
	}
	
	/**
	 * JAnnotationHiddenArea -> CDrawHiddenArea
	 * @param jAnnotationHiddenArea
	 * @return
	 * @throws AnnotationException
	 */
	private CDraw convertHiddenArea(JAnnotationHiddenArea jAnnotationHiddenArea) throws AnnotationException {
		// Only the rectangle and the colour are carried; the colour comes from stroke colour, as
		// convertHiddenArea writes it in the other direction.
		CDrawHiddenArea drawHiddenArea = new CDrawHiddenArea();
		CDrawRect drawRect = (CDrawRect)convertRect(jAnnotationHiddenArea);
		drawHiddenArea.setDrawRect(drawRect);
		
		drawHiddenArea.setColor(ConvertUtil.getColorIntFromString(jAnnotationHiddenArea.getStrokeColor()));
		
		return drawHiddenArea;
	}
	
	/**
	 * Image areas get arrow sizes 8, MS949 text bytes with their byte length, an optional DIB, a
	 * font, and isAnnotation 1.
	 */
	private CDraw convertImageArea(JAnnotationImageArea jAnnotationImageArea) throws AnnotationException {
		CDrawImageArea drawImageArea = new CDrawImageArea();
		CDrawRect drawRect = (CDrawRect)convertRect(jAnnotationImageArea);
		drawRect.setLeftArrowSize(8);
		drawRect.setRightArrowSize(8);
		drawImageArea.setDrawRect(drawRect);
		
		byte[] text = null;
		try {
			//text 는  MS949에 대한 값으로 처리해야 한다.
			text = jAnnotationImageArea.getText().getBytes("MS949");
		} catch (UnsupportedEncodingException e) {
			throw new AnnotationException(AnnotationError.UNSUPPORTED_ENCODING_EXCEPTION, e);
		}
		drawImageArea.setText(text);
		// The stored text length is the MS949 byte count, not the character count.
		drawImageArea.setTextLength(text.length);
		
		// The same data URL rule as stamps applies: a non-empty href is converted to a DIB.
		if (! jAnnotationImageArea.getImageHref().isEmpty()) {
			byte[] dib = this.getDIBFromBase64String(jAnnotationImageArea.getImageHref());
			
			drawImageArea.setImageSize(dib.length);
			drawImageArea.setImage(dib);
		}
		
		drawImageArea.setLogfont(convertLogFont(jAnnotationImageArea));
		
		drawImageArea.setColor(ConvertUtil.getColorIntFromString(jAnnotationImageArea.getFontColor()));
		
		// isAnnotation is set to 1 for every image area written from JSON.
		drawImageArea.setIsAnnotation(1);
		
		drawImageArea.setIsTransparent(jAnnotationImageArea.getImageOpacity());
		
		drawImageArea.setAlignment(convertHAlign(jAnnotationImageArea.getHorizontalAlignment()));
		
		return drawImageArea;
	}
	
	/**
	 * base64 String으로부터 INZI object(DataReadWriter) 객체를 변환한다.<br>
	 * <inzi의 LOGFONT 같은 객체를 변환하기 위함>
	 * 
	 * @param drw
	 * @param base64String
	 * @throws AnnotationException
	 */
	private void setInziObjFromBase64String(DataReadWriter drw, String base64String) throws AnnotationException {
		// Decodes base64 and reads the bytes into the given object with the same little-endian
		// layout getBase64StringFromInziObj wrote. The object is filled in place, so callers pass
		// a fresh instance or one to be overwritten.
		byte[] data = ConvertUtil.toByteArrayFromBase64String(base64String);
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		
		try {
			// Read errors and close errors are both wrapped as IO_EXCEPTION.
			drw.read(new LittleEndianDataInputStream(bais));
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
				throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
			}
		}
	}
	
	/**
	 * data URL(data:mime;base64,...)의 이미지를 BMP로 변환하여 DIB를 반환한다.
	 * @param base64String
	 * @return
	 * @throws AnnotationException
	 */
	private byte[] getDIBFromBase64String(String base64String) throws AnnotationException {
		
		// The mime type is taken between the first ':' and the first ';', and the payload after
		// the first ','. Example: "data:image/png;base64,AAAA" gives mime "image/png" and payload
		// "AAAA". A string with no ';' makes substring throw StringIndexOutOfBoundsException.
		int begin = base64String.indexOf(':', 0) + 1;	
		int end = base64String.indexOf(';', 0);	 
		String mimeType = base64String.substring(begin, end);
				
		String base64Image = base64String.substring(base64String.indexOf(',', 0) + 1);
		byte[] image = ConvertUtil.toByteArrayFromBase64String(base64Image);
		
		// The source format comes from the mime type, so PNG, JPEG or other supported inputs can
		// all be stored.
		MediaTypes src = MediaTypes.fromMime(mimeType);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(image);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Bitmap bitmap = null;
		try {
			// Whatever the source type, the image is converted to BMP first and then parsed as a
			// bitmap, so the returned DIB is taken from that BMP.
			ImageConverter.convert(src, bais, MediaTypes.BMP, baos);
			bitmap = Bitmap.createBitmap(baos.toByteArray());
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		}
		
		// Returns only the DIB part of the bitmap, the form that stamp and image-area objects
		// store and that getBase64StringFromDIB expects.
		return bitmap.getDIB();
	}
}
