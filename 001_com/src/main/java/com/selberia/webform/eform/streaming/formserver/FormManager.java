package com.selberia.webform.eform.streaming.formserver;

import com.selberia.webform.eform.streaming.data.Form;

/**
 * form 정보 manager interface<br>
 * WebFormDB, WebFormServer<br>
 *
 */
public interface FormManager {
	/**
	 * 지정된 formcode에 해당하는 지정 version의 form 정보 조회
	 *
	 * @param formCode	form code
	 * @param version	form version
	 * @return			Form 정보
	 */
	public Form getForm(String formCode, int version);

	/**
	 * 지정된 formcode와 상태에 해당하는 form 정보 조회
	 *
	 * @param formCode	form code
	 * @param version	form version
	 * @param mode		form mode
	 * @return			Form 정보
	 */
	public Form getForm(String formCode, int version, String mode);
}
