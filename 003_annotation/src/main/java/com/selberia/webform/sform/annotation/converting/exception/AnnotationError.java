/*
 * Lists the error kinds a conversion can report, each pairing a numeric code with a fixed English
 * description that callers read through the two getters.
 */
package com.selberia.webform.sform.annotation.converting.exception;

/**
 * 변환시 발생할 수 있는 오류 코드 정의
 *
 */
public enum AnnotationError {

	NOT_SUPPORTED_VISUAL_ANNOTATION(7001, "Not supported visual annotation occurred"),
	PARSE_EXCEPTION(7002, "JSON parsing exception"),
	INVALID_SVG_POINTS(7003, "The points data is not valid"),
	NON_INVERTIBLE_TRANSFORM(7004, "The matrix don't transform invertible"),
	IO_EXCEPTION(7005, "IO exception"),
	INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION(7006, "Invalid inzi annotation format"),
	JSON_PROCESSING_EXCEPTION(7007, "JSON processing exception"),
	UNSUPPORTED_ENCODING_EXCEPTION(7008, "Unsupported encoding exception"),
	
	/**
	 * The 8000 range holds the angle and version errors, kept apart from the 7000 range used by
	 * the parsing, point and transform errors above.
	 */
	INVALID_ANGLE_VALUE(8001, "angle is not valid"),
	NOT_SUPPORTED_ANNOTATION(8002, "This converting is not supporting current version."),
	
	/**
	 * Declared last but keeps its code within the 7000 range.
	 */
	UNKNOWN_ERROR(7999, "Unknown error occured");

	private final int code;
	private final String description;

	private AnnotationError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public Integer getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
