package com.selberia.webform.eform.streaming.formserver;

import java.io.File;

/**
 *
 * form 정보 manager interface<br>
 * LocalFormStorage<br>
 *
 */
public interface FormStorage extends FormManager {
	/**
	 * efd파일을 input으로 하여 form 등록 정보 update
	 * @param formName		form 명
	 * @param formCode		form코드
	 * @param efdFile		efd파일
	 * @return form 코드
	 */
	public String upload(String formName, String formCode, File efdFile);

	/**
	 * pdf, xml 파일을 입력으로 하여 기본의 form 등록 정보 update
	 * @param formName		form 명
	 * @param formCode		form코드
	 * @param pdfFile		pdf파일
	 * @param metaXmlFile	xml파일
	 * @return form 코드
	 */
	public String upload(String formName, String formCode, File pdfFile, File metaXmlFile);

	/**
	 * formCode에 해당하는 form의 모든 파일 삭제
	 * @param formCode		삭제하고자 하는 form 파일의 코드
	 */
	public void delete(String formCode);


}
