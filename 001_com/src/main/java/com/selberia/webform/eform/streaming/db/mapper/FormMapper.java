package com.selberia.webform.eform.streaming.db.mapper;

import com.selberia.webform.eform.streaming.db.dto.FormDto;

import org.apache.ibatis.annotations.Param;

/**
 * Form Mapper 클래스
 *
 */
public interface FormMapper {

	/**
	 * 지정 version의 formcode에 해당하는 Form 정보 조회
	 *
	 * @param formCode		formcode
	 * @param version		지정 version 값
	 * @return 선택된 formcode, version 에 해당하는 Form 데이터 리턴
	 */
	public FormDto getFormByVersion(@Param("formCode") String formCode, @Param("version") int version );

	/**
	 * 지정된 mode에 해당하는 version 데이터 리턴
	 *
	 * @param formCode		formcode
	 * @param mode			mode
	 * @return 선택된 formcode, mode 에 해당하는 Form 데이터 리턴
	 */
	public FormDto getFormByMode(@Param("formCode") String formCode, @Param("mode") String mode );

}
