/*
 * Mutable bean for one extra text field drawn on a form page, carrying its page, position and
 * size, text styling and the value to print. It has no logic: every value is stored exactly as
 * given, so the fieldType and additional requirements described above are not checked by this
 * class.
 */
package com.selberia.webform.eform.streaming.pdf;

/**
 * 양식에 추가로 찍는 텍스트 필드 (data xml 의 Additional/page/field, PDFEditor 의 "ecc" 컨트롤)<br>
 * x, y, width, height : 페이지 좌상단 기준 위치와 크기, fontColor : "r,g,b", letterSpacing : 글자 간격(숫자)<br>
 * fieldType 은 FrmManager 가 "ecc" 컨트롤로 만드는 값이어야 하며 additional 은 true 여야 한다.
 */
public class EformAdditionalData {
	/**
	 * pageNo is 0 until set, and nothing here checks it against the form's page count.
	 */
	private int pageNo;
	private String fieldId;
	private String fieldType;
	private float x;
	private float y;
	private float width;
	private float height;
	/**
	 * letterSpacing and letterWidth are stored as plain floats with no unit conversion, and both
	 * are 0 when unset.
	 */
	private float letterSpacing;
	private float letterWidth;
	private float fontSize;
	private String guidLine;
	/**
	 * additional is false by default, so it must be set to true explicitly for the field to be
	 * treated as additional.
	 */
	private boolean additional;
	/**
	 * fontColor stays as the "r,g,b" text and is not parsed into numbers here.
	 */
	private String fontColor;
	/**
	 * The accessors for this flag are named ismLine and setmLine, keeping the lower-case m of the
	 * field name.
	 */
	private boolean mLine;
	private String valign;
	private String halign;
	private String font;
	/**
	 * fieldValue is the text to print, and it is null when never set.
	 */
	private String fieldValue;

	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getFieldId() {
		return fieldId;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}

	public float getLetterSpacing() {
		return letterSpacing;
	}
	public void setLetterSpacing(float letterSpacing) {
		this.letterSpacing = letterSpacing;
	}

	public float getLetterWidth() {
		return letterWidth;
	}
	public void setLetterWidth(float letterWidth) {
		this.letterWidth = letterWidth;
	}

	public float getFontSize() {
		return fontSize;
	}
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public String getGuidLine() {
		return guidLine;
	}
	public void setGuidLine(String guidLine) {
		this.guidLine = guidLine;
	}

	public boolean isAdditional() {
		return additional;
	}
	public void setAdditional(boolean additional) {
		this.additional = additional;
	}

	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public boolean ismLine() {
		return mLine;
	}
	public void setmLine(boolean mLine) {
		this.mLine = mLine;
	}

	public String getValign() {
		return valign;
	}
	public void setValign(String valign) {
		this.valign = valign;
	}

	public String getHalign() {
		return halign;
	}
	public void setHalign(String halign) {
		this.halign = halign;
	}

	public String getFont() {
		return font;
	}
	public void setFont(String font) {
		this.font = font;
	}

	public String getFieldValue() {
		return fieldValue;
	}
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
