/*
 * Fetches form metadata from a remote web form server over HTTP and maps the JSON reply onto a
 * Form. getForm builds the endpoint from the injected server settings through makeUrl and sends a
 * GET with formId and version as query parameters. On a 2xx reply it parses the body into
 * FormInfoResponse with Jackson. A Form comes back only when the body's own statusCode is also
 * 200; otherwise the result is null. Each connection or parse failure is logged and rethrown as
 * ServiceException.
 */
package com.selberia.webform.eform.streaming.formserver;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.formserver.response.FormInfoResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 *
 * 웹양식서버 연동<br>
 *
 *
 */
public class WebFormServer implements FormManager {

	private static final Logger logger = LoggerFactory.getLogger(WebFormServer.class);

	/**
	 * Injected by Spring from the 'service' properties. makeUrl calls methods on url, port and
	 * context, so each must be set or a NullPointerException follows.
	 */
	@Value("#{service['formServer.url']}")
	private String formServerUrl;

	@Value("#{service['formServer.port']}")
	private String formServerPort;

	@Value("#{service['formServer.context']}")
	private String formServerContext;

	@Value("#{service['formServer.userId']}")
	private String formServerUserId;

	@Value("#{service['formServer.userPW']}")
	private String formServerUserPw;

	@Override
	public Form getForm(String formCode, int version) {
		return getForm(formCode, version, "A");
	}

	@Override
	public Form getForm(String formCode, int version, String mode) {

		logger.debug("getForm... formCode : " + formCode + ", version" + version + ", mode" + mode);

		Form form = null;

		String getFormPath = makeUrl("/api/form/info");
		String urlWithParam = String.format("%s?formId=%s&version=%d", getFormPath, formCode, version);
		URL url;
		try {
			url = new URL(urlWithParam);
		} catch (MalformedURLException e) {
			logger.error("getForm new URL error.", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}

		HttpURLConnection httpCon;
		try {
			httpCon = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			logger.error("getForm url.getContent error.", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}

		try {
			httpCon.setRequestMethod("GET");
		} catch (ProtocolException e) {
			logger.error("getForm httpCon.setRequestMethod error.", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}

		int responseCode;
		try {
			responseCode = httpCon.getResponseCode();
		} catch (IOException e) {
			logger.error("getForm httpCon.getResponseCode error.", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}

		// For a non-2xx status no exception is thrown; form stays null and null is returned.
		if (responseCode >= 200 && responseCode < 300) // 성공
		{
			InputStream is;
			try {
				is = httpCon.getInputStream();
			} catch (IOException e) {
				logger.error("getForm httpCon.getInputStream error.", e);
				throw new ServiceException(e);
			}

			ObjectMapper mapper = new ObjectMapper();

			FormInfoResponse response;
			try {
				response = mapper.readValue(is, FormInfoResponse.class);
			} catch (JsonParseException e) {
				logger.error("getForm mapper.readValue error.", e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			} catch (JsonMappingException e) {
				logger.error("getForm mapper.readValue error.", e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			} catch (IOException e) {
				logger.error("getForm mapper.readValue error.", e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}

			// A 2xx reply is not enough: if the body carries any other statusCode, no Form is
			// built and null is returned.
			if (response.getStatusCode() == 200) {

				form = new Form();

				form.setFormCode(response.getFormId());
				// The version arrives as a string. A non-numeric value makes parseInt throw
				// NumberFormatException, which is not caught here.
				form.setVersion(Integer.parseInt(response.getFormVsn()));
				form.setPageCount(response.getPageCount());
				form.setName(response.getFormNm());
				form.setContainerFileId(response.getWebId());
				form.setMetaFileId(response.getXmlId());
				form.setOriginalFileId(response.getPdfId());
				form.setRegDt(response.getRegDt());
				form.setModDt(response.getModDt());
			}
		}
		else {
			httpCon.disconnect(); // 읽지 않는 응답의 연결을 닫는다 (성공 응답의 스트림은 readValue 가 닫는다)
		}

		return form;
	}

	private String makeUrl(String path) {
		String result = "";
		if (formServerUrl.startsWith("http")) {
			result = formServerUrl;
		} else {
			result = "http://" + formServerUrl;
		}

		// The match is on the string, so only the exact text "80" is left out. A value such as
		// "080" is still appended.
		if (formServerPort.compareToIgnoreCase("80") != 0) // Port가 기본값이 아닌경우
		{
			result += ":" + formServerPort;
		}

		// An empty context or a context of just "/" adds nothing to the base URL.
		if (!formServerContext.isEmpty() && formServerContext.compareToIgnoreCase("/") != 0) {
			if (formServerContext.startsWith("/")) {
				result += formServerContext;
			} else {
				result += "/" + formServerContext;
			}
		}

		// Only one trailing slash is removed, so joining the path produces a single separator.
		if (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}

		if (path.startsWith("/")) {
			result += path;
		} else {
			result += "/" + path;
		}
		return result;
	}
}
