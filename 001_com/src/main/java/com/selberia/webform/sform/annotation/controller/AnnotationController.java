/*
 * REST endpoints under /sform/annotation that read and write one page's annotations through
 * AnnotationBiz. Each write wraps the request's JSON array in a new Annotation keyed by the
 * request's page number before handing it over. Unreadable request bodies are turned into
 * MALFORMED_ANNOTATION error responses by the handler in this controller.
 */
package com.selberia.webform.sform.annotation.controller;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.model.ErrorResponse;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;
import com.selberia.webform.sform.annotation.service.AnnotationBiz;
import com.selberia.webform.sform.data.Annotation;
import com.selberia.webform.sform.model.AnnotationRequest;
import com.selberia.webform.sform.model.AnnotationResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 페이지 어노테이션 API. annotation 은 한 페이지(pageNo, 1부터)의 JSON 배열이다.
 */
@RestController
@RequestMapping("/sform/annotation")
public class AnnotationController {

	@Autowired
	private AnnotationBiz annotationBiz;

	/** 어노테이션이 아직 없는 페이지는 빈 배열 */
	@PostMapping("/get.wfm")
	public AnnotationResponse get(@RequestBody AnnotationRequest request) {
		Annotation annotation = annotationBiz.getPageAnnotation(request.getFileId(), request.getAnnotationId(), request.getPageNo());
		// Either a missing Annotation or a page with no array produces an empty JAnnotationArray,
		// so the response never carries null for the page.
		JAnnotationArray page = annotation == null ? null : annotation.getAnnotations(request.getPageNo());
		return new AnnotationResponse(request.getFileId(), request.getAnnotationId(), request.getPageNo(), page != null ? page : new JAnnotationArray());
	}

	@Deprecated
	@PostMapping("/set.wfm")
	public AnnotationResponse set(@RequestBody AnnotationRequest request) {
		// set returns the annotation id that AnnotationBiz gives back, whereas update only echoes
		// the id from the request.
		String annotationId = annotationBiz.setAnnotation(request.getFileId(), request.getAnnotationId(), request.getPageNo(), annotation(request));
		return new AnnotationResponse(request.getFileId(), annotationId, request.getPageNo());
	}

	@PostMapping("/update.wfm")
	public AnnotationResponse update(@RequestBody AnnotationRequest request) {
		annotationBiz.updateAnnotation(request.getFileId(), request.getAnnotationId(), request.getPageNo(), annotation(request));
		return new AnnotationResponse(request.getFileId(), request.getAnnotationId(), request.getPageNo());
	}

	@PostMapping("/add.wfm")
	public AnnotationResponse add(@RequestBody AnnotationRequest request) {
		// add takes no annotation id from the request, and the response carries the id
		// AnnotationBiz returns.
		String annotationId = annotationBiz.addAnnotation(request.getFileId(), request.getPageNo(), annotation(request));
		return new AnnotationResponse(request.getFileId(), annotationId, request.getPageNo());
	}

	/** 읽을 수 없는 본문 (어노테이션 JSON 오류 포함) */
	@ExceptionHandler(HttpMessageNotReadableException.class)
	public ResponseEntity<ErrorResponse> malformed(HttpMessageNotReadableException e) {
		// The Spring parse error is wrapped in a ServiceException, so the client gets the same
		// error body and status code as any other MALFORMED_ANNOTATION failure.
		ErrorResponse response = new ErrorResponse(new ServiceException(ServiceError.MALFORMED_ANNOTATION, e));
		return ResponseEntity.status(response.getStatusCode()).body(response);
	}

	private Annotation annotation(AnnotationRequest request) {
		// A missing annotation array is rejected before AnnotationBiz is called, so no write
		// happens.
		if (request.getAnnotation() == null) {
			throw new ServiceException(ServiceError.MALFORMED_ANNOTATION, "annotation (JSON array) required");
		}
		Annotation annotation = new Annotation();
		// Only the request's page is set on the new Annotation.
		annotation.setAnnotations(request.getPageNo(), request.getAnnotation());
		return annotation;
	}
}
