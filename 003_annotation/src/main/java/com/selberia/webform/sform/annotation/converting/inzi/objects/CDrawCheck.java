package com.selberia.webform.sform.annotation.converting.inzi.objects;

/**
 * CDraw 객체 중 Check를 관리하는 객체 
 * CDraw -> CDrawText -> CDrawCheck 순으로 상속된다.
 * 
 * @see com.selberia.webform.sform.annotation.converting.inzi.objects.CDraw
 * @see com.selberia.webform.sform.annotation.converting.inzi.objects.CDrawText
 * 				
 */
public class CDrawCheck extends CDrawText {
	public CDrawCheck(){
		this.className = "CDrawCheck"; 
	}
	
	public CDrawCheck(CDrawText obj){
		super(obj);
		this.className = "CDrawCheck"; 
	}
	
}
