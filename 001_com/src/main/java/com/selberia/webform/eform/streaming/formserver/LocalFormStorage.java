package com.selberia.webform.eform.streaming.formserver;

import com.selberia.eform.efd.EfdParser;
import com.selberia.eform.mfaic.MFAIConverter;
import com.selberia.eform.mfaic.exception.MFAICException;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.common.storage.LocalStorage;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.formserver.versions.EdocVersion;
import com.selberia.webform.eform.streaming.formserver.versions.FormsVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * form 저장 파일 정보 (로컬 파일 시스템)<br>
 *
 * * 양식코드/양식코드.pdf 기본 구조로 파일 저장<br>
 * * insource가 지정되면 insource/양식코드/양식코드.pdf 구조로 파일 저장<br>
 * * useFormCodeFolder 값(기본값 : true)으로 [양식코드] 폴더 사용 여부 결정(false 로 변경시 양식코드.pdf 형태로 저장)<br>
 *
 */
public class LocalFormStorage implements FormStorage, InitializingBean {

	private static final Logger logger = LoggerFactory.getLogger(LocalFormStorage.class);

	private FileStorage fileStorage;

	private FormsVersion formsVersion;
	private String versionFileName;
	private String insource = null;

	public FormsVersion getFormsVersion() {
		return formsVersion;
	}

	public void setFormsVersion(FormsVersion formsVersion) {
		this.formsVersion = formsVersion;
	}

	public String getVersionFileName() {
		return versionFileName;
	}

	public void setVersionFileName(String versionFileName) {
		this.versionFileName = versionFileName;
	}

	public String getInsource() {
		return insource;
	}

	public void setInsource(String insource) {
		this.insource = insource;
	}

	private boolean useFormCodeFolder = true;

	public boolean isUseFormCodeFolder() {
		return useFormCodeFolder;
	}

	public void setUseFormCodeFolder(boolean useFormCodeFolder) {
		this.useFormCodeFolder = useFormCodeFolder;
	}

	public LocalFormStorage(FileStorage fileStorage) {

		// minor type 1 : Disk
		if (fileStorage.getStorageType().getMinorType() != 1) {
			// Only a storage whose minor type is 1 (Disk) is accepted, because registerForm casts
			// it to LocalStorage and the converter writes straight to a filesystem path.
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "LocalFormStorage must use 'Disk' type fileStorage.");
		}

		this.fileStorage = fileStorage;
	}

	public FileStorage getFileStorage() {
		return fileStorage;
	}

	public void setFileStorage(FileStorage fileStorage) {
		this.fileStorage = fileStorage;
	}

	public void afterPropertiesSet() throws Exception {
		refreshFormsVersion();
	}

	/**
	 * 양식 버전 정보 새로고침
	 */
	public void refreshFormsVersion() {

		// 양식 버전 정보 로딩
		if (versionFileName != null && versionFileName.isEmpty() == false) {
			// The ".xml" suffix is stripped because makeFileId appends the extension again. For
			// example, "versions.xml" becomes "versions", which becomes "versions/versions.xml"
			// with the form code folder, or "versions.xml" without it.
			String fileName = versionFileName.endsWith(".xml") == true? versionFileName.substring(0, versionFileName.lastIndexOf(".xml")) : versionFileName;
			String versionFileId = makeFileId(fileName, "xml");
			if (fileStorage.exist(versionFileId)) {
				File versionFile = fileStorage.getFile(versionFileId);
				if (versionFile != null && versionFile.exists()) {
					this.formsVersion = FormsVersion.load(versionFile);	// 버전 정보 파일이 있으면 로딩
				}
				else {
					this.formsVersion = new FormsVersion();
				}
			}
			else {
				this.formsVersion = new FormsVersion();
			}
		}
		else {
			// Every missing-name or missing-file case ends with an empty FormsVersion rather than
			// null, so getForm always goes through the version lookup first.
			this.formsVersion = new FormsVersion();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.selberia.webform.eform.streaming.formserver.FormManager#getForm(java.lang.String, int)
	 */
	@Override
	public Form getForm(String formCode, int version) {
		return getForm(formCode, version, "A");
	}

	/*
	 * (non-Javadoc)
	 * @see com.selberia.webform.eform.streaming.formserver.FormManager#getForm(java.lang.String, int, java.lang.String)
	 */
	@Override
	public Form getForm(String formCode, int version, String mode) {

		// A null formCode passes this check; only names with a path separator, a NUL or ".." are
		// rejected.
		checkFormCode(formCode);

		// version 정보에서 등록된 버전 정보를 가지고 있으면 버전 정보를 내려줌
		if (formsVersion != null) {
			EdocVersion edocVersion = formsVersion.getEdocVersion(formCode);
			if (edocVersion != null) {

				String containerFileId = makeFileId(formCode, "izsv");

				/**
				 * 타겟 파일이 없으면 변환 수행(호환)
				 */
				if (fileStorage.exist(containerFileId) == false) {
					// The pdf and xml names from the version entry get only the insource prefix,
					// not the form code folder. The container still follows the formCode naming.
					registerForm(formCode, formCode, makeFileId(edocVersion.getPdffileName()), makeFileId(edocVersion.getXmlfileName()), null);	// EDOC 의 pdf, xml 로 변환
				}

				/**
				 * version 정보에서 form 정보를 읽어 셋팅한다.
				 */
				Form form = new Form();
				form.setFormCode(formCode);
				form.setVersion(edocVersion.getVersionNumber());
				form.setName(edocVersion.getNm());
				form.setOriginalFileId(makeFileId(edocVersion.getPdffileName()));
				form.setMetaFileId(makeFileId(edocVersion.getXmlfileName()));
				form.setContainerFileId(containerFileId);
				// Local storage does not count pages, so the page count is reported as 0.
				form.setPageCount(0);

				return form;
			}
		}

		return makeDefultFormInfo(formCode, version);
	}

	/**
	 * 기본 양식 정보 생성<br>
	 * version 정보를 가지고 있지 않은 경우 양식코드 기준 파일명으로 정보 생성 <br>
	 *
	 * @param formCode	form code
	 * @param version	form version
	 * @return			Form 정보
	 */
	private Form makeDefultFormInfo(String formCode, int version) {

		String name = formCode;
		int pageCount = 0;
		String originalFileId = makeFileId(formCode, "pdf");
		String metaFileId = makeFileId(formCode, "xml");
		String containerFileId = makeFileId(formCode, "izsv");

		// Both the pdf and the xml must exist. The error message names only the pdf file id.
		if (fileStorage.exist(originalFileId) == false
				|| fileStorage.exist(metaFileId) == false)
			throw new ServiceException(ServiceError.NOT_FOUND_FORM, formCode + " form not exist. FileId : " + originalFileId);

		/**
		 * 타겟 파일이 없으면 변환 수행(호환)
		 */
		if (fileStorage.exist(containerFileId) == false) {
			convertExistForm(formCode, version);
		}

		/**
		 * 양식 정보 셋팅
		 */
		Form form = new Form();
		form.setFormCode(formCode);
		// The version is always 0 here, whatever version was requested; the argument only reaches
		// the conversion log lines.
		form.setVersion(0);
		form.setName(name);
		form.setOriginalFileId(originalFileId);
		form.setMetaFileId(metaFileId);
		form.setContainerFileId(containerFileId);
		form.setPageCount(pageCount);

		return form;
	}

	/**
	 * 원본 양식에서 pdf , xml 로 온라인 변환 용 컨테이너 파일 생성
	 * @param formCode	form code
	 * @param version	form version
	 * @return			form code, 원본 양식 파일이 없으면 null
	 */
	private String convertExistForm(String formCode, int version) {

		logger.info("start convertExistForm : " + formCode + " v" + version);

		String originalFileId = makeFileId(formCode, "pdf");
		String metaFileId = makeFileId(formCode, "xml");

		File pdfFile = fileStorage.getFile(originalFileId);
		File xmlFile = fileStorage.getFile(metaFileId);

		// 원본 양식 파일이 존재하지 않으면 null 리턴
		if (pdfFile == null || pdfFile.exists() == false
				|| xmlFile == null || xmlFile.exists() == false) {
			logger.error("error. formFile not exist" + " convertExistForm : " + formCode + " v" + version);
			return null;
		}

		String result = registerForm(formCode, formCode, originalFileId, metaFileId, null);
		logger.info("end convertExistForm : " + formCode + " v" + version);

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selberia.webform.eform.streaming.formserver.FormStorage#upload(java.lang.String, java.lang.String, java.io.File)
	 */
	@Override
	public String upload(String formName, String formCode, File efdFile) {

		checkFormCode(formCode);

		FileInputStream fis = null;
		File pdfFile = null;
		File xmlFile = null;

		try {

			fis = new FileInputStream(efdFile);
			// File.createTempFile needs a prefix of at least three characters, so a one-character
			// formCode makes this throw IllegalArgumentException.
			pdfFile = File.createTempFile(formCode +"_", ".pdf");
			xmlFile = File.createTempFile(formCode +"_", ".xml");

			EfdParser.decode(fis, pdfFile.getAbsolutePath(), xmlFile.getAbsolutePath());

			/**
			 * 파일 저장 (pdf, xml, efd)
			 */
			delete(formCode);	// 이전 양식 파일(컨테이너 포함)을 지우고 getForm 이 찾는 양식코드.* 이름으로 저장
			// The delete must come first. It removes the old .izsv, so registerForm finds no
			// container and rebuilds it from the new pdf and xml. Deleting after the copies would
			// remove the files just stored.
			String originalFileId = addFormFile(pdfFile, formCode, "pdf");
			String metaFileId = addFormFile(xmlFile, formCode, "xml");
			String efdFileId = addFormFile(efdFile, formCode, "efd");

			return registerForm(formName, formCode, originalFileId, metaFileId, efdFileId);
		} catch (FileNotFoundException e) {
			logger.error("upload error", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch (IOException e) {
			logger.error("upload error", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			// deleteQuietly accepts null, which covers a failure before either temp file was
			// created.
			FileUtils.deleteQuietly(pdfFile);	// 저장소에 복사한 임시 파일
			FileUtils.deleteQuietly(xmlFile);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.selberia.webform.eform.streaming.formserver.FormStorage#upload(java.lang.String, java.lang.String, java.io.File, java.io.File)
	 */
	@Override
	public String upload(String formName, String formCode, File pdfFile, File xmlFile) {

		checkFormCode(formCode);

		/**
		 * 파일 저장 (pdf, xml)
		 */
		delete(formCode);	// 이전 양식 파일(컨테이너 포함)을 지우고 getForm 이 찾는 양식코드.* 이름으로 저장
		String originalFileId = addFormFile(pdfFile, formCode, "pdf");
		String metaFileId = addFormFile(xmlFile, formCode, "xml");

		return registerForm(formName, formCode, originalFileId, metaFileId, null);
	}

	/**
	 * 양식 파일을 양식코드.확장자 file id 로 저장 (올린 파일 이름과 무관)
	 */
	private String addFormFile(File file, String formCode, String fileExt) {
		String fileId = makeFileId(formCode, fileExt);
		fileStorage.updateFile(fileId, insource, file);
		return fileId;
	}

	/**
	 * 양식 등록 및 pdf , xml 로 온라인 변환 용 컨테이너 파일 생성
	 * @param formName			form name
	 * @param formCode			form code
	 * @param originalFileId	원본 파일 아이디(pdf)
	 * @param metaFileId		정보 파일 아이디(xml)
	 * @param efdFileId			efd 파일 아이디(efd)
	 * @return					form code
	 */
	private String registerForm(String formName, String formCode, String originalFileId, String metaFileId, String efdFileId) {

		// With useFormCodeFolder, the converter writes into the formCode folder. This matches the
		// layout makeFileId uses, so the new .izsv sits where containerFileId points.
		String prefix = null;
		if (useFormCodeFolder == true) {
			prefix = formCode;
		}

		/**
		 * 컨테이너 파일 생성
		 */
		FileOutputStream iniFos = null;
		try {
			File pdfFile = fileStorage.getFile(originalFileId);
			File xmlFile = fileStorage.getFile(metaFileId);

			/**
			 * izsv 컨테이너 파일이 없으면 생성
			 */
			String containerFileId = makeFileId(formCode, "izsv");
			// An existing container is reused as is. Only deleting it forces a fresh conversion,
			// which is why both uploads call delete before storing.
			if (fileStorage.exist(containerFileId) == false) {
				LocalStorage localStorage = (LocalStorage)fileStorage;
				String izsvPath = localStorage.makeFilePath(insource, prefix, formCode + ".izsv", false);
				float initialWidth = 1.5f;

				MFAIConverter.convertPDF2SVG(pdfFile.getAbsolutePath(),
						xmlFile.getAbsolutePath(), izsvPath, initialWidth, true, false);
			}
		} catch (MFAICException e) {
			logger.error("upload error", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		finally {
			if (iniFos != null) {
				try {
					iniFos.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return formCode;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selberia.webform.eform.streaming.formserver.FormStorage#delete(java.lang.String)
	 */
	@Override
	public void delete(String formCode) {
		checkFormCode(formCode);

		/**
		 * 파일 삭제
		 * 원본 : 양식코드.pdf
		 * 정보 : 양식코드.xml
		 * 컨테이너 : 양식코드.izsv
		 * efd : 양식코드.efd
		 */
		String originalFileId = makeFileId(formCode, "pdf");
		String metaFileId = makeFileId(formCode, "xml");
		String containerFileId = makeFileId(formCode, "izsv");
		String efdFileId = makeFileId(formCode, "efd");

		// 존재하는 파일만 삭제
		if (fileStorage.exist(originalFileId)) {
			File pdfFile = fileStorage.getFile(originalFileId);
			pdfFile.delete();
		}

		if (fileStorage.exist(metaFileId)) {
			File xmlFile = fileStorage.getFile(metaFileId);
			xmlFile.delete();
		}

		if (fileStorage.exist(containerFileId)) {
			File izsvFile = fileStorage.getFile(containerFileId);
			izsvFile.delete();
		}

		if (fileStorage.exist(efdFileId)) {
			File efdFile = fileStorage.getFile(efdFileId);
			efdFile.delete();
		}

	}

	/**
	 * 양식 코드와 파일 확장자 형식에 맞춰 file id 생성<br>
	 * @param formCode		양식코드
	 * @param fileExt		파일 확장자
	 * @return file id( "양식코드/양식코드.pdf" or "양식코드.pdf" )
	 */
	private String makeFileId(String formCode, String fileExt) {

		if (useFormCodeFolder == true) {
			// For example, with insource "in", formCode "F1" and ext "pdf", the id is
			// "in/F1/F1.pdf", or "in/F1.pdf" when useFormCodeFolder is false. The separator is the
			// platform File.separator.
			return makeFileId(formCode + File.separator + formCode +"." + fileExt);
		}
		else {
			return makeFileId(formCode + "." + fileExt);
		}
	}

	/**
	 * 양식 코드가 하나의 파일/폴더 이름인지 확인
	 * @param formCode		양식코드
	 */
	private void checkFormCode(String formCode) {
		if (formCode != null
				&& (formCode.contains("/") || formCode.contains("\\") || formCode.contains("\0") || formCode.equals(".."))) {
			throw new ServiceException(ServiceError.NOT_FOUND_FORM, formCode + " form code is not valid.");
		}
	}

	/**
	 * 경로 앞에 insource 추가
	 * @param formPath	양식 파일 경로
	 * @return			insource가 지정되면 "insource/formPath", 아니면 formPath
	 */
	private String makeFileId(String formPath) {
		// An insource made only of whitespace counts as unset.
		if (insource != null && insource.trim().length() > 0) {
			return insource + File.separator + formPath;
		}
		else {
			return formPath;
		}
	}
}
