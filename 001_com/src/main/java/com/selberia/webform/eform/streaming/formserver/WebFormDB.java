/*
 * Reads one form's metadata directly through FormMapper, not over an API, and copies the row into
 * a Form. A version of 0 selects the form by mode; any other version selects that exact version.
 * The two-argument overload uses mode "A", and a missing row raises a ServiceException.
 */
package com.selberia.webform.eform.streaming.formserver;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.db.dto.FormDto;
import com.selberia.webform.eform.streaming.db.mapper.FormMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 웹양식 DB 연동<br>
 *
 * * WebFormServer 와는 다르게 API 호출이 아닌 직접적 매퍼를 통해 데이터베이스에 액세스<br>
 *
 */
public class WebFormDB implements FormManager {

	private static final Logger logger = LoggerFactory.getLogger(WebFormDB.class);

	/**
	 * With required=false the field stays null when no mapper bean exists, so getForm would then
	 * throw NullPointerException.
	 */
	@Autowired(required=false)
	private FormMapper formMapper;

	@Override
	public Form getForm(String formCode, int version) {
		// Mode only matters when version is 0.
		return getForm(formCode, version, "A");
	}

	@Override
	public Form getForm(String formCode, int version, String mode) {

		logger.debug("getForm... formCode : " + formCode + ", version" + version + ", mode" + mode);

		FormDto dto = null;

		// version 이 0 으로 요청되는 경우 mode 정보로 조회, 아닌 경우 직접 버전으로 조회
		if (version == 0) {
			dto = formMapper.getFormByMode(formCode, mode);
		}
		else {
			dto = formMapper.getFormByVersion(formCode, version);
		}

		// Both lookups end here, so callers never receive null.
		if (dto == null) {
			throw new ServiceException(ServiceError.NOT_FOUND_FORM);
		}

		Form form = new Form();
		form.setFormCode(dto.getFormId());
		form.setVersion(dto.getFormVsn());
		form.setName(dto.getFormNm());
		form.setPageCount(dto.getPageCount());
		form.setContainerFileId(dto.getWebId());
		form.setMetaFileId(dto.getXmlId());
		form.setOriginalFileId(dto.getPdfId());
		form.setModDt(dto.getModDt());
		form.setRegDt(dto.getRegDt());

		return form;
	}
}
