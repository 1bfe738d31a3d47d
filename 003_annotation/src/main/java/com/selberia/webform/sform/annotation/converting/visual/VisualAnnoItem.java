/*
 * Holds one annotation shape: its draw type, bounding box, line and fill styling, plus points used
 * only by polygon and protractor types and font fields used only by text. println writes every
 * common field, then adds the point list or the text block chosen by hasPoints and hasText from
 * drawType. Codes outside the known ranges print as Unknown through the two lookup methods. The
 * rest are plain accessors, with addPoint appending to a list that starts empty.
 */
package com.selberia.webform.sform.annotation.converting.visual;

import java.util.ArrayList;
import java.util.List;

public class VisualAnnoItem {
	
	/* 그리기 모양 0 = 펜 , 1 = 사각형, 2 = polygon, 3 = text, 4 = image, 5 = protractor */
	private int drawType;
	private int index;
	/**
	 * 필요없는 변수
	 */
	private int dummy;
	/**
	 * 바운드 박스 좌표 
	 */
	private float top, bottom, left, right;

	private int angle;
	
	private int drawShape;
	
	/**
	 * Colors are printed as eight hex digits, so 0xFF0000 prints as 00FF0000 and -1 prints as
	 * FFFFFFFF.
	 */
	private int fillColor;
	private int fillStyle;
	private int lineColor;
	private int dashStyle;
	private int startCapStyle;
	private int endCapStyle;
	private float lineWidth;
	
	/**
	 * Starts empty and is printed only when hasPoints is true, so points added to a pen or
	 * rectangle item are kept but never shown.
	 */
	private List<VisualPoint> points = new ArrayList<VisualPoint>();
	
	
	/* Text */
	private String fontName;
	private String text;
	private int fontColor;
	/**
	 * These flags are ints and print as numbers with %d, so any value, not only 0 or 1, is stored
	 * and shown as given.
	 */
	private int isBold, isItalic, isUnderline;
	private int widthAlign, heightAlign;
	private float fontSize;
	
	/**
	 * Writes to System.out, so VisualAnno.printFile can capture this output by swapping that
	 * stream before the call.
	 */
	public void println() {
		System.out.println(String.format("drawType %d %s", drawType, getDrawTypeString(drawType)));
		System.out.println(String.format("index %d", index));
		System.out.println(String.format("dummy %d", dummy));
		// The box prints in top, bottom, left, right order, which differs from the usual left,
		// top, right, bottom layout.
		System.out.println(String.format("Rect(t,b,l,r) : (%f, %f, %f, %f)", top, bottom, left, right));
		System.out.println(String.format("angle %d", angle));
		System.out.println(String.format("drawShape %d", drawShape));
		System.out.println(String.format("fillColor %08X", fillColor));
		System.out.println(String.format("fillStyle %08X", fillStyle));
		System.out.println(String.format("lineColor %08X", lineColor));
		// Prints both the code and its name, for example dashStyle 3 prints as "dashStyle 3
		// DashDot".
		System.out.println(String.format("dashStyle %d %s", dashStyle, getDashStyleString(dashStyle)));
		System.out.println(String.format("startCapStyle %d", startCapStyle));
		System.out.println(String.format("endCapStyle %d", endCapStyle));
		System.out.println(String.format("lineWidth %f", lineWidth));
		// For drawType 2 with two points, this prints "ptCount 2" followed by two Point lines; for
		// drawType 0 nothing is printed here.
		if(hasPoints()) {
			System.out.println(String.format("ptCount %d", points.size()));
			for(VisualPoint pt: points) {
				System.out.println(String.format("Point(%f, %f)", pt.getX(), pt.getY()));
			}
		}
		if(hasText()) {
			System.out.println(String.format("fontName %s", fontName));
			// A text item with no text set prints "text null", because String.format renders a
			// null argument that way.
			System.out.println(String.format("text %s", text));
			System.out.println(String.format("fontColor %08X", fontColor));
			System.out.println(String.format("isBold %d", isBold));
			System.out.println(String.format("isItalic %d", isItalic));
			System.out.println(String.format("isUnderline %d", isUnderline));
			System.out.println(String.format("widthAlign %d", widthAlign));
			System.out.println(String.format("heightAlign %d", heightAlign));
			System.out.println(String.format("fontSize %f", fontSize));
		}
	}
	
	/**
	 * 어노테이션의 타입이 다각형 또는 각도기일 경우 true
	 */
	public boolean hasPoints() {
		// Matches codes 2 and 5 from the drawType list, the polygon and protractor shapes.
		return (drawType == 2 || drawType == 5);
	}
	
	/**
	 * 어노테이션의 타입이 text일 경우 true
	 */
	public boolean hasText() {
		return (drawType == 3);
	}
	
	/**
	 * Takes the code as an argument rather than reading the field; codes 0 to 5 follow the
	 * drawType comment, and any other value, such as 7, gives "Unknown".
	 */
	public String getDrawTypeString(int type) {
		switch(type) {
		case 0:
			return "Pen";
		case 1:
			return "Rect";
		case 2:
			return "Poly";
		case 3:
			return "Text";
		case 4:
			return "Image";
		case 5:
			return "Protractor";
		default:
			return "Unknown";
		}
	}
	
	/**
	 * Maps dash codes 0 to 5 to names; any other value, including a negative one, gives "Unknown".
	 */
	public String getDashStyleString(int type) {
		switch(type) {
		case 0:
			return "Solid";
		case 1:
			return "Dash";
		case 2:
			return "Dot";
		case 3:
			return "DashDot";
		case 4:
			return "DashDotDot";
		case 5:
			return "Custom";
		default:
			return "Unknown";
		}
	}
	
	public int getDrawType() {
		return drawType;
	}
	public void setDrawType(int drawType) {
		this.drawType = drawType;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getDummy() {
		return dummy;
	}
	public void setDummy(int dummy) {
		this.dummy = dummy;
	}
	public float getTop() {
		return top;
	}
	public void setTop(float top) {
		this.top = top;
	}
	public float getBottom() {
		return bottom;
	}
	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
	public float getLeft() {
		return left;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public float getRight() {
		return right;
	}
	public void setRight(float right) {
		this.right = right;
	}
	public int getAngle() {
		return angle;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}
	public int getDrawShape() {
		return drawShape;
	}
	public void setDrawShape(int drawShape) {
		this.drawShape = drawShape;
	}
	public int getFillColor() {
		return fillColor;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public int getFillStyle() {
		return fillStyle;
	}
	public void setFillStyle(int fillStyle) {
		this.fillStyle = fillStyle;
	}
	public int getLineColor() {
		return lineColor;
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	public int getDashStyle() {
		return dashStyle;
	}
	public void setDashStyle(int dashStyle) {
		this.dashStyle = dashStyle;
	}
	public int getStartCapStyle() {
		return startCapStyle;
	}
	public void setStartCapStyle(int startCapStyle) {
		this.startCapStyle = startCapStyle;
	}
	public int getEndCapStyle() {
		return endCapStyle;
	}
	public void setEndCapStyle(int endCapStyle) {
		this.endCapStyle = endCapStyle;
	}
	public float getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
	public List<VisualPoint> getPoints() {
		return points;
	}
	/**
	 * Replaces the list reference, so later addPoint calls append to the caller's list; passing
	 * null makes addPoint, and println for types 2 and 5, throw NullPointerException.
	 */
	public void setPoints(List<VisualPoint> points) {
		this.points = points;
	}
	public void addPoint(VisualPoint pt) {
		this.points.add(pt);
	}
	/**
	 * Wraps the coordinates in a new VisualPoint and appends it, keeping insertion order for
	 * println.
	 */
	public void addPoint(float x, float y) {
		this.points.add(new VisualPoint(x, y));
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getIsBold() {
		return isBold;
	}

	public void setIsBold(int isBold) {
		this.isBold = isBold;
	}

	public int getIsItalic() {
		return isItalic;
	}

	public void setIsItalic(int isItalic) {
		this.isItalic = isItalic;
	}

	public int getIsUnderline() {
		return isUnderline;
	}

	public void setIsUnderline(int isUnderline) {
		this.isUnderline = isUnderline;
	}

	public int getWidthAlign() {
		return widthAlign;
	}

	public void setWidthAlign(int widthAlign) {
		this.widthAlign = widthAlign;
	}

	public int getHeightAlign() {
		return heightAlign;
	}

	public void setHeightAlign(int heightAlign) {
		this.heightAlign = heightAlign;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	
}
