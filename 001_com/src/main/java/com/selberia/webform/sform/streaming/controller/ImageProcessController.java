package com.selberia.webform.sform.streaming.controller;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sform.model.ImageProcessRequest;
import com.selberia.webform.sform.model.SformFileConvertRequest;
import com.selberia.webform.sform.streaming.service.ImageProcessBiz;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 저장된 스캔 문서의 이미지 처리 API (원본을 바꾼다): 회전, 마스킹, 포맷 변환, 압축, 페이지 정렬, 페이지 분리
 */
@RestController
@RequestMapping("/sform/image")
public class ImageProcessController {

	@Autowired
	private ImageProcessBiz imageProcessBiz;

	/** processingList 의 rotate 명령 (pageNo 가 있으면 그 페이지만) */
	@PostMapping("/process.wfm")
	public CommonResponse process(@RequestBody ImageProcessRequest request) {
		imageProcessBiz.process(request);
		CommonResponse response = new CommonResponse();
		response.setOk();
		return response;
	}

	/** processingList 의 영역(x, y, width, height, pageNo; PDF 는 108 dpi 픽셀)을 가린다 */
	@PostMapping("/mask.wfm")
	public boolean mask(@RequestBody ImageProcessRequest request) {
		return imageProcessBiz.mask(request);
	}

	@PostMapping("/convert.wfm")
	public int convert(@RequestBody SformFileConvertRequest request) {
		return imageProcessBiz.convertFileFormat(request);
	}

	@PostMapping("/compress.wfm")
	public boolean compress(@RequestParam String fileId) {
		return imageProcessBiz.compress(fileId);
	}

	/** orders: 새 순서의 페이지 번호들 (빠진 페이지는 지워진다) */
	@PostMapping("/sort.wfm")
	public boolean sort(@RequestParam String fileId, @RequestParam List<Integer> orders) {
		return imageProcessBiz.sortPage(fileId, orders);
	}

	/** 페이지마다 새 파일로 나눠 새 file id 들을 돌려준다 */
	@PostMapping("/split.wfm")
	public List<String> split(@RequestParam String fileId) {
		return imageProcessBiz.splitMultiPageTiff(fileId);
	}
}
