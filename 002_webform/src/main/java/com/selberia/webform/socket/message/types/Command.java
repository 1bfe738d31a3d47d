/*
 * Maps each message command to a three-digit string code, grouped by hundreds: 0xx for status and
 * heartbeat, 1xx for E-Form, 2xx for S-Form and 3xx for sync channels. formCode turns a received
 * code back into its constant.
 */
package com.selberia.webform.socket.message.types;

public enum Command {
	/**
	 * Unknown.
	 */
	UNKNOWN("000"),
	/**
	 * Reserved; 서버 상태 요청/응답.
	 */
	STATUS("001"),
	/**
	 * 연결 유지용(Heart-Beat) 메세지.
	 */
	PING("002"),
	
	// EForm	
	/**
	 * Reserved. E-Form 정보 요청/응답.
	 */
	E_FORM_INFO("100"),
	/**
	 * E-Form 생성.
	 */
	E_FORM_MAKE("101"),
	/**
	 * E-Form Streaming.
	 */
	E_FORM_STREAMING("102"),
	/**
	 * E-Form 썸네일.
	 */
	E_FORM_THUMBNAIL("103"),
	
	E_FORM_BG_IMAGE("104"),
	
	E_FORM_FILE_DOWN("105"),
	
	E_FORM_INFO_LIST("106"),
	
	E_FORM_MAKE_MULTI("107"),
	
	E_FORM_CONVERT("108"),
	
	E_FORM_ATTACH_IMAGE("109"),
	
	E_FORM_TIFF_ADD_TEXT("110"),
	
	E_FORM_UPLOAD("111"),
	
	E_FORM_DELETE("112"),
	
	E_FORM_TX_INFO("180"),
	
	E_FORM_SAMPLE("198"),
	
	E_FORM_CLEAR_CACHE("199"),
	
	// SForm
	/**
	 * s-Form 문서 정보.
	 */
	S_FORM_DOC_INFO("200"),
	
	S_FORM_FILE_INFO("201"),
	
	S_FORM_FILE_DOWN("202"),
	
	S_FORM_STREAMING("203"),
	
	S_FORM_THUMBNAIL("204"),
	
	S_FORM_ANNOTATION_DOWN("205"),
	
	S_FORM_ANNOTATION_SAVE("206"),
	
	S_FORM_FILE_PROCESSING("207"),
	
	S_FORM_FILE_MASK("208"),
	
	S_FORM_FILE_CONVERT("209"),
	
	S_FORM_FILE_SPLIT("210"),	
	
	S_FORM_CLEAR_CACHE("299"),
	
	// Sync
	SYNC_CHANNEL_INFO("300"),
	
	SYNC_CHANNEL_CREATE("301"),
	
	SYNC_CHANNEL_CONNECT("302"),
	
	SYNC_START("303"),
	
	SYNC_PROCESS("304"),
	
	SYNC_END("305"),
	
	SYNC_SET_CTRL_CLIENT("306"),	
	/**
	 * The lone semicolon ends the constant list, so the trailing comma after the last constant is
	 * allowed.
	 */
	;

	/**
	 * Set only by the constructor and never changed afterward.
	 */
	private String code;
	
	private Command(String type) {
		this.code = type;
	}

	public String getCode() {
		return code;
	}	
	
	/**
	 * Scans constants in declaration order and returns the first whose code ends with the given
	 * text, so a shorter suffix matches early: "02" returns PING (from "002") before
	 * E_FORM_STREAMING ("102"). When nothing matches, it returns UNKNOWN.
	 */
	public static Command formCode(String code) {
		Command[] types = Command.values();
		for (Command type : types) {
			if (type.getCode().endsWith(code)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
