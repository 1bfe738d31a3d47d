/*
 * REST endpoints under /eform that pass form lookup, page rendering, registration, deletion and
 * cache clearing to FormBiz and wrap the results in response objects. Page streaming reads the
 * total page count from the form, then fetches the requested page range and turns each page into
 * one entry of the response. The background image endpoint asks FormBiz for a single PNG page and
 * decodes the base64 part of its data URI back to bytes. Uploads are first copied into a fresh
 * temporary directory, which is removed in a finally block whether FormBiz succeeds or throws.
 */
package com.selberia.webform.eform.streaming.controller;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.common.utils.MediaTypes;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.data.Page;
import com.selberia.webform.eform.streaming.data.PageData;
import com.selberia.webform.eform.streaming.model.EformInfoListRequest;
import com.selberia.webform.eform.streaming.model.EformInfoResponse;
import com.selberia.webform.eform.streaming.model.EformStreamingResponse;
import com.selberia.webform.eform.streaming.service.FormBiz;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 전자서식(e-form) API: 양식 정보, 페이지 스트리밍, 배경 이미지(EFormCacheManager 가 URL 로 쓰는 bgimg.wfm), 썸네일, 양식 등록/삭제, 캐시 비우기.
 */
@RestController
@RequestMapping("/eform")
public class EformController {

	@Autowired
	private FormBiz formBiz;

	@GetMapping("/{formCode}/{version}/info.wfm")
	public EformInfoResponse getInfo(@PathVariable String formCode, @PathVariable int version,
			@RequestParam(defaultValue = EformInfoListRequest.ACTIVE_MODE) String mode) {
		return info(formBiz.getForm(formCode, version, mode));
	}

	@PostMapping("/info/list.wfm")
	public List<EformInfoResponse> getInfoList(@RequestBody EformInfoListRequest request) {
		List<EformInfoResponse> list = new ArrayList<>();
		// Each listed form is looked up in turn with the single mode from the request, and the
		// result keeps the request's order. An exception from any lookup ends the whole request
		// with no partial list.
		for (Form form : request.getFormList()) {
			list.add(info(formBiz.getForm(form.getFormCode(), form.getVersion(), request.getMode())));
		}
		return list;
	}

	/** 페이지 startPageNo 부터 length 장. mediaType: svg | url (배경은 bgimg.wfm 주소) | png, jpg 등 (배경은 data URI) */
	@GetMapping("/{formCode}/{version}/page.wfm")
	public EformStreamingResponse getPageList(@PathVariable String formCode, @PathVariable int version,
			@RequestParam(defaultValue = "1") int startPageNo, @RequestParam(defaultValue = "1") int length,
			@RequestParam(defaultValue = "svg") String mediaType) {
		EformStreamingResponse response = new EformStreamingResponse();
		response.setFormCode(formCode);
		response.setStartPageNo(startPageNo);
		// The total page count comes from the form itself, not from the number of pages returned,
		// and it uses the getForm overload without a mode.
		response.setPageCount(formBiz.getForm(formCode, version).getPageCount());
		// The mediaType text is converted to a MediaTypes constant before getPageList runs, so an
		// unknown value fails with UNSUPPORTED_MEDIA_TYPE before any page is fetched.
		for (PageData pageData : formBiz.getPageList(formCode, version, startPageNo, length, mediaTypes(mediaType))) {
			Page page = pageData.getPage();
			response.addPage(page.getPageNo(), page.getBackground(), page.getMetaHtml(), page.getWidth(), page.getHeight(), null);
		}
		response.setOk();
		return response;
	}

	/** 페이지 배경 이미지 (PNG). 주소는 EFormCacheManager 가 mediaType url 의 배경으로 내려준다 */
	@GetMapping("/{formCode}/{version}/page/{pageNo}/bgimg.wfm")
	public ResponseEntity<byte[]> getBackgroundImage(@PathVariable String formCode, @PathVariable int version, @PathVariable int pageNo) {
		// Asks for exactly one page, pageNo with length 1, as PNG, and get(0) takes that page's
		// background, which is a data URI.
		String dataUri = formBiz.getPageList(formCode, version, pageNo, 1, MediaTypes.PNG).get(0).getPage().getBackground();
		// Only the text after the first comma is base64-decoded, which strips the data URI header.
		// If there is no comma, indexOf gives -1, -1 + 1 = 0, and the whole string is decoded.
		return ResponseEntity.ok().contentType(MediaType.IMAGE_PNG).body(Base64.getDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1)));
	}

	@GetMapping("/{formCode}/{version}/page/{pageNo}/thumbnail.wfm")
	public ResponseEntity<byte[]> getThumbnail(@PathVariable String formCode, @PathVariable int version, @PathVariable int pageNo) {
		return ResponseEntity.ok().contentType(MediaType.IMAGE_PNG).body(formBiz.getPageThumbnail(formCode, version, pageNo));
	}

	/** 양식 등록: efd 하나, 또는 pdf 와 meta xml. 양식코드를 돌려준다 */
	@PostMapping("/upload.wfm")
	public String uploadForm(@RequestParam(required = false) String formName, @RequestParam String formCode,
			@RequestParam(required = false) MultipartFile efd, @RequestParam(required = false) MultipartFile pdf,
			@RequestParam(required = false) MultipartFile xml) throws IOException {
		// A fresh directory per request keeps the fixed names form.efd, form.pdf and form.xml from
		// clashing between concurrent uploads.
		Path dir = Files.createTempDirectory("wfm");
		try {
			// An efd upload takes priority, so pdf and xml are read only when no efd is sent.
			if (efd != null) {
				return formBiz.uploadForm(formName, formCode, save(efd, dir, "form.efd"));
			}
			// Both pdf and xml are needed on this path, because save calls transferTo on the
			// upload and a missing one is null.
			return formBiz.uploadForm(formName, formCode, save(pdf, dir, "form.pdf"), save(xml, dir, "form.xml"));
		} finally {
			// FormBiz receives files inside this directory, so it must finish with them before
			// returning. deleteQuietly removes the directory and ignores errors.
			FileUtils.deleteQuietly(dir.toFile());
		}
	}

	@PostMapping("/{formCode}/delete.wfm")
	public CommonResponse deleteForm(@PathVariable String formCode) {
		formBiz.deleteForm(formCode);
		return ok();
	}

	@PostMapping("/cache/clear.wfm")
	public CommonResponse clearCache() {
		formBiz.clearCache();
		return ok();
	}

	/**
	 * Copies the form's extended data into the response in addition to what the constructor takes
	 * from the form.
	 */
	private static EformInfoResponse info(Form form) {
		EformInfoResponse response = new EformInfoResponse(form);
		response.setFormEx(form.getFormEx());
		response.setOk();
		return response;
	}

	/**
	 * Trims and upper-cases the text to match an enum constant, so " png " becomes PNG. The
	 * request default "svg" keeps the text from being null. An unknown name becomes a
	 * ServiceException with UNSUPPORTED_MEDIA_TYPE instead of IllegalArgumentException.
	 */
	private static MediaTypes mediaTypes(String mediaType) {
		try {
			return MediaTypes.valueOf(mediaType.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new ServiceException(ServiceError.UNSUPPORTED_MEDIA_TYPE, mediaType);
		}
	}

	/**
	 * Writes the upload under the given fixed name inside dir and returns that file.
	 */
	private static File save(MultipartFile upload, Path dir, String name) throws IOException {
		File file = dir.resolve(name).toFile();
		upload.transferTo(file);
		return file;
	}

	private static CommonResponse ok() {
		CommonResponse response = new CommonResponse();
		response.setOk();
		return response;
	}
}
