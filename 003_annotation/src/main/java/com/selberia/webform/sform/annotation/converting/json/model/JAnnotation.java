/*
 * Wraps one drawing annotation as a JSON object held in the inherited jsonObj. Constructors either
 * take an existing object or parse JSON text into one. Typed getters read fields through
 * base-class helpers, each with its own per-field default, and setters write values straight into
 * the same object under the JField key name. Points are kept as a JSON array of objects with x and
 * y keys and are converted to JPoint on each read. rotate uses the current x and y as the pivot of
 * a rotation matrix and stores it as a transform string, so the position must be set before
 * rotating.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.converter.ConvertUtil;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JField;
import com.selberia.webform.sform.annotation.converting.json.common.JPoint;
import com.selberia.webform.sform.annotation.converting.json.common.JSONable;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAnnotation extends JAnnotationBase implements JSONable {
	private static final Logger logger = LoggerFactory.getLogger(JAnnotation.class);

	public JAnnotation() throws AnnotationException {
		super();
	}

	/**
	 * Hands the given object to the base constructor with no parse step, so no AnnotationException
	 * can arise here.
	 */
	public JAnnotation(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Parses the text first and passes the resulting object to setJSONObject, so a malformed input
	 * fails the constructor with AnnotationException.
	 */
	public JAnnotation(Reader in) throws AnnotationException {
		setJSONObject((JSONObject)parse(in));
	}

	public JAnnotation(String s) throws AnnotationException {
		setJSONObject((JSONObject)parse(s));
	}

	@Override
	public String toJSONString() {
		// Setters write into jsonObj itself, so the output reflects every setter call made so far;
		// toString below returns the same text.
		return jsonObj.toJSONString();
	}

	@Override
	public Object parse(Reader in) throws AnnotationException {
		JSONObject jsonObject = null;
		// Checked parser failures map to IO_EXCEPTION or PARSE_EXCEPTION. Anything else becomes
		// UNKNOWN_ERROR, for example a ClassCastException when the text is valid JSON but its top
		// level is an array such as [1,2].
		try {
			JSONParser jsonParser = new JSONParser();
			jsonObject = (JSONObject)jsonParser.parse(in);
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} catch (ParseException e) {
			throw new AnnotationException(AnnotationError.PARSE_EXCEPTION, e);
		} catch (Exception e) {
			throw new AnnotationException(AnnotationError.UNKNOWN_ERROR, e);
		}
		return jsonObject;
	}

	@Override
	public Object parse(String s) throws AnnotationException {
		JSONObject jsonObject = null;
		// Same error mapping as the Reader overload except for the I/O case, since parsing a
		// String reads no stream.
		try {
			JSONParser jsonParser = new JSONParser();
			jsonObject = (JSONObject)jsonParser.parse(s);
		} catch (ParseException e) {
			throw new AnnotationException(AnnotationError.PARSE_EXCEPTION, e);
		} catch (Exception e) {
			throw new AnnotationException(AnnotationError.UNKNOWN_ERROR, e);
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	
	/**
	 * Each getter passes a per-field default as the second argument to the base helper. The
	 * defaults differ: stroke width and opacities use 1, stroke colour #000000, fill colour
	 * #FFFFFF, fill style -1, and the security level 0xFF.
	 */
	public String getAnnotType() {
		return getStringValue(JField.ANNTYPE, "");
	}

	public float getX() {
		return getFloatValue(JField.X, 0);
	}

	/**
	 * Setters store the value as given, boxed as Float, Integer or String, with no range or format
	 * check; passing a null String stores a JSON null under the key.
	 */
	public void setX(float x) {
		jsonObj.put(JField.X.getName(), x);
	}

	public float getY() {
		return getFloatValue(JField.Y, 0);
	}

	public void setY(float y) {
		jsonObj.put(JField.Y.getName(), y);
	}

	public float getWidth() {
		return getFloatValue(JField.WIDTH, 0);
	}

	public void setWidth(float width) {
		jsonObj.put(JField.WIDTH.getName(), width);
	}

	public float getHeight() {
		return getFloatValue(JField.HEIGHT, 0);
	}

	public void setHeight(float height) {
		jsonObj.put(JField.HEIGHT.getName(), height);
	}

	public float getStrokeWidth() {
		return getFloatValue(JField.STROKE_WIDTH, 1);
	}

	public void setStrokeWidth(float width) {
		jsonObj.put(JField.STROKE_WIDTH.getName(), width);
	}

	public String getStrokeColor() {
		return getStringValue(JField.STROKE, "#000000");
	}

	public void setStrokeColor(String color) {
		jsonObj.put(JField.STROKE.getName(), color);
	}

	public int getStrokeDashStyle() {
		return getIntValue(JField.STROKE_DASHSTYLE, 0);
	}

	public void setStrokeDashStyle(int strokeDashStyle) {
		jsonObj.put(JField.STROKE_DASHSTYLE.getName(), strokeDashStyle);
	}

	public float getStrokeOpacity() {
		return getFloatValue(JField.STROKE_OPACITY, 1);
	}

	public void setStrokeOpacity(float opacity) {
		jsonObj.put(JField.STROKE_OPACITY.getName(), opacity);
	}

	public String getFillColor() {
		return getStringValue(JField.FILL, "#FFFFFF");
	}

	public void setFillColor(String color) {
		jsonObj.put(JField.FILL.getName(), color);
	}

	public int getFillStyle() {
		return getIntValue(JField.FILL_STYLE, -1);
	}

	public void setFillStyle(int fillStyle) {
		jsonObj.put(JField.FILL_STYLE.getName(), fillStyle);
	}

	public float getFillOpacity() {
		return getFloatValue(JField.FILL_OPACITY, 1);
	}

	public void setFillOpacity(float opacity) {
		jsonObj.put(JField.FILL_OPACITY.getName(), opacity);
	}

	public int getLeftShape() {
		return getIntValue(JField.LEFT_ARROW_SHAPE, 0);
	}

	public void setLeftShape(int shape) {
		jsonObj.put(JField.LEFT_ARROW_SHAPE.getName(), shape);
	}

	public int getRightShape() {
		return getIntValue(JField.RIGHT_ARROW_SHAPE, 0);
	}

	public void setRightShape(int shape) {
		jsonObj.put(JField.RIGHT_ARROW_SHAPE.getName(), shape);
	}

	public int getAngle() {
		return getIntValue(JField.ANGLE, 0);
	}

	public void setAngle(int angle) {
		jsonObj.put(JField.ANGLE.getName(), angle);
	}

	public String getStrokeLinecap() {
		return getStringValue(JField.STROKE_LINECAP, "butt");
	}

	public void setStrokeLinecap(String linecap) {
		jsonObj.put(JField.STROKE_LINECAP.getName(), linecap);
	}

	public int getSecurityLevel() {
		return getIntValue(JField.SECURITY_LEVEL, 0xFF);
	}

	public void setSecurityLevel(int securityLevel) {
		jsonObj.put(JField.SECURITY_LEVEL.getName(), securityLevel);
	}

	public String getUPWEncode() {
		return getStringValue(JField.UPW_ENCODE, "");
	}

	public void setUPWEncode(String uPWEncode) {
		jsonObj.put(JField.UPW_ENCODE.getName(), uPWEncode);
	}

	public String getUIDEncode() {
		return getStringValue(JField.UID_ENCODE, "");
	}

	public void setUIDEncode(String uIDEncode) {
		jsonObj.put(JField.UID_ENCODE.getName(), uIDEncode);
	}

	public int getID() {
		return getIntValue(JField.ID, 0);
	}

	public void setID(int id) {
		jsonObj.put(JField.ID.getName(), id);
	}

	public int getFixMode() {
		return getIntValue(JField.FIX_MODE, 0);
	}

	public void setFixMode(int fixMode) {
		jsonObj.put(JField.FIX_MODE.getName(), fixMode);
	}

	public String getPath() {
		return getStringValue(JField.PATH, "");
	}

	public void setPath(String path) {
		jsonObj.put(JField.PATH.getName(), path);
	}

	public List<JPoint> getPoints() {
		// Builds a new list on each call, so editing the returned list leaves the JSON untouched.
		// A missing points key gives an empty list. Each entry must be an object with numeric x
		// and y, otherwise the cast or the floatValue call throws.
		List<JPoint> pointList = new ArrayList<JPoint>();
		JSONArray points = (JSONArray)jsonObj.get(JField.POINTS.getName());
		if (points != null) {
			for (Object obj : points) {
				JSONObject point = (JSONObject)obj;
				// Read as Number so that both the Float values written by addPoint and the Double
				// or Long values produced by parsed JSON are accepted.
				Number x = (Number)point.get(JField.X.getName());
				Number y = (Number)point.get(JField.Y.getName());
				pointList.add(new JPoint(x.floatValue(), y.floatValue()));
			}
		}
		return pointList;
	}

	public void addPoint(float x, float y) {
		JSONArray points = (JSONArray)jsonObj.get(JField.POINTS.getName());
		// The first added point creates the array.
		if (points == null) {
			points = new JSONArray();
		}
		JSONObject point = new JSONObject();
		point.put(JField.X.getName(), x);
		point.put(JField.Y.getName(), y);
		points.add(point);
		// Re-putting the array is what attaches a newly created one; for an existing array it just
		// stores the same reference again.
		jsonObj.put(JField.POINTS.getName(), points);
	}

	/**
	 * 회전값을 설정한다.
	 * @param angle 회전값 - 단위:도
	 */
	public void rotate(float angle) {
		// The matrix starts as identity, so the stored transform holds only this rotation about
		// (x, y), computed from the current x and y. For example, with angle 90, x=10 and y=20,
		// the point (20, 20) maps to (10, 30). AffineTransform takes radians, so the degree
		// argument is converted first.
		AffineTransform matrix = new AffineTransform();
		double angleRadian = Math.toRadians(angle);
		matrix.rotate(angleRadian, getX(), getY());
		setTrasnform(ConvertUtil.getMatrixString(matrix));
	}
	
	// Experimental matrix decomposition; the computed values are not used.
	private void calculateMatrix() {
		AffineTransform   matrix = new AffineTransform(0.5298, -0.5497, 0.5497, 0.5298, -4.1915, 145.5616);
		float scaleX = (float)matrix.getScaleX();
		float scaleY = (float)matrix.getScaleY();
		float x      = 100 * scaleX;
		float y      = 100 * scaleY;
		float width  = 100 * scaleX;
		float height = 100 * scaleY;
		double angrad = ConvertUtil.extractAngle(matrix);
		float angle = (float)Math.toDegrees(angrad);
		double            angleRad = Math.toRadians(angle);
		double            tanTheta = Math.tan(matrix.getTranslateX() / matrix.getTranslateY());
	    double            angleT = (float)Math.toDegrees(tanTheta);
		double            cosTheta = Math.cos(tanTheta);
		double            sinTheta = Math.sin(tanTheta);
		double dx = (0 - matrix.getTranslateX()) * cosTheta - ( 0 - matrix.getTranslateY()) * sinTheta + matrix.getTranslateX();
        double dy = (0 - matrix.getTranslateX()) * sinTheta + ( 0 - matrix.getTranslateY()) * cosTheta + matrix.getTranslateY();
        Point2D            ptDst = null;
		try {
			AffineTransform matrix3 = matrix.createInverse();
			matrix.concatenate(matrix3);
			Point2D ptDst1 = matrix3.inverseTransform(new Point2D.Double(100, 100), ptDst);
			Point2D ptDst2 = matrix3.inverseTransform(new Point2D.Double(200, 100), ptDst);
			double  distance1 = Math.sqrt(Math.pow(Math.abs(ptDst2.getX() - ptDst1.getX()), 2) + Math.pow(Math.abs(ptDst2.getY() - ptDst1.getY()), 2));
			Point2D ptDst3 = matrix3.inverseTransform(new Point2D.Double(100, 200), ptDst);
			Point2D ptDst4 = matrix3.inverseTransform(new Point2D.Double(200, 200), ptDst);
		} catch (NoninvertibleTransformException e) {
		}
		AffineTransform matrix2 = new AffineTransform(1, 0, 0, 1, -4.1915, 145.5616);
		matrix2.rotate(angleRad);
		matrix2.scale(1/matrix2.getScaleX(), 1/matrix2.getScaleY());
	}
}
