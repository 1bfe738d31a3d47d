package com.selberia.webform.sync.data;

/**
 * <pre>
 * 싱크 채널 상태  
 * </pre>
 */
public enum ChannelStatus {
	/**
	 * <pre>
	 * 생성 되었지만 준비대기 중 
	 *   1. 방 생성자가 pinCode를 이용하여 channel을 생성하고
	 *   2. 접속일 시간이 지나서 유효시간이 초과되거나 creator가 연결이 종료되는 경우도 해당
	 */
	CREATED,
	/** 
	 * <pre>
	 * 클라이언트 등록대기중
	 *   1. 1명이상의 client가 접속했지만 아직 재생중이 아닐 경우
	 */
	READY,  
	/** 
	 * <pre>
	 * 재생 중.
	 *   1. READY상태에서 재생을 시작한 경우
	 *   2. IDLE 상태에서 페이지 이동을 하거나 Process시 상태
	 */
	ACTIVE, 
	/** 
	 * <pre>
	 * 페이지 로드 또는 Process 종료 후 
	 * 일정 시간 경과된 상태
	 */
	IDLE,   
	/** 
	 * <pre>
	 * 재생 완료, END 상태에서 Process수행 가능. 
	 *   1. 모든 클라이언트가 재생을 종료한 경우
	 */
	END,    
	/** 
	 * <pre>
	 * 재생 완료, 세션이 완료 또는 안드로이드 환경 등의 이유로 클라이언트가 연결이 종료된 경우
	 */
	CLOSED  
	
}
