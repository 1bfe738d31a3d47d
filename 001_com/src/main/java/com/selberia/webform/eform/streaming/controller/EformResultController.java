/*
 * REST endpoints under /eform for result PDFs: building them from user input through FormBiz,
 * converting them to TIFF, reading them back and appending uploaded images, plus transaction info
 * from TransactionBiz. Result file ids travel in query parameters or bodies because they can
 * contain '/'. Each make call returns only the id FormBiz gives back, wrapped in an
 * EformMakeResponse.
 */
package com.selberia.webform.eform.streaming.controller;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.eform.streaming.data.FormData;
import com.selberia.webform.eform.streaming.data.UserData;
import com.selberia.webform.eform.streaming.model.EformConvertRequest;
import com.selberia.webform.eform.streaming.model.EformConvertResponse;
import com.selberia.webform.eform.streaming.model.EformMakeResponse;
import com.selberia.webform.eform.streaming.model.EformTxInfoResponse;
import com.selberia.webform.eform.streaming.service.FormBiz;
import com.selberia.webform.eform.streaming.service.TransactionBiz;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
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
 * 전자서식 결과 PDF API: 입력값으로 결과 PDF 생성(한 서식 / 여러 서식 병합), TIFF 변환, 결과 PDF 조회, 이미지 첨부, 거래 정보.
 * 결과 file id 에 '/' 가 있어 파라미터/본문으로 받는다.
 */
@RestController
@RequestMapping("/eform")
public class EformResultController {

	@Autowired
	private FormBiz formBiz;

	@Autowired
	private TransactionBiz transactionBiz;

	@PostMapping("/{formCode}/{version}/make.wfm")
	public EformMakeResponse makeResultPdf(@PathVariable String formCode, @PathVariable int version, @RequestBody UserData data) {
		return made(formBiz.makeResultPdf(formCode, version, data));
	}

	/** 여러 서식의 결과를 한 PDF 로 병합해 reqId 폴더에 둔다 */
	@PostMapping("/make.wfm")
	public EformMakeResponse makeResultPdf(@RequestParam(required = false) String reqId, @RequestBody List<FormData> formDataList) {
		// reqId is optional, and a missing one reaches FormBiz as null.
		return made(formBiz.makeResultPdf(reqId, formDataList));
	}

	@PostMapping("/convert.wfm")
	public EformConvertResponse convertTiff(@RequestBody EformConvertRequest request) {
		EformConvertResponse response = new EformConvertResponse();
		response.setTiffFileIdList(formBiz.convertTiff(request.getReqId(), request.getPdfFileId(), request.getSplitter()));
		response.setOk();
		return response;
	}

	@GetMapping("/result.wfm")
	public ResponseEntity<byte[]> getResultPdf(@RequestParam String pdfFileId) throws IOException {
		File file = formBiz.getResultPdf(pdfFileId);
		// Reads the whole PDF into memory and sends it as one response body.
		return ResponseEntity.ok().contentType(MediaType.APPLICATION_PDF).body(Files.readAllBytes(file.toPath()));
	}

	/** 이미지 한 장을 한 페이지로 결과 PDF 끝에 붙인다 (저장소의 PDF 가 바뀐다) */
	@PostMapping("/attach.wfm")
	public CommonResponse attachImage(@RequestParam String pdfFileId, @RequestParam("files") List<MultipartFile> files) throws IOException {
		// Uploads are copied into a temporary directory that is deleted in the finally block after
		// FormBiz has attached them, whether or not the attach succeeds.
		Path dir = Files.createTempDirectory("wfm");
		try {
			List<String> paths = new ArrayList<String>();
			for (MultipartFile upload : files) {
				// Only the last path element of the client's file name is kept, so a/b/scan.png is
				// saved as scan.png inside the temp directory, and a null name becomes empty.
				String name = upload.getOriginalFilename() == null ? "" : Paths.get(upload.getOriginalFilename()).getFileName().toString();
				// Prefixing the list index keeps files apart even when two uploads share a name
				// and preserves upload order: the first scan.png becomes 0_scan.png and the second
				// 1_scan.png.
				File file = dir.resolve(paths.size() + "_" + name).toFile();
				upload.transferTo(file);
				paths.add(file.getAbsolutePath());
			}
			formBiz.attachImage(pdfFileId, paths);
		} finally {
			FileUtils.deleteQuietly(dir.toFile());
		}
		CommonResponse response = new CommonResponse();
		response.setOk();
		return response;
	}

	@GetMapping("/tx/{txId}.wfm")
	public EformTxInfoResponse getTxInfo(@PathVariable String txId) {
		EformTxInfoResponse response = transactionBiz.getTxInfo(txId);
		response.setOk();
		return response;
	}

	/**
	 * Wraps the data id returned by FormBiz for the generated result.
	 */
	private static EformMakeResponse made(String dataId) {
		EformMakeResponse response = new EformMakeResponse();
		response.setDataId(dataId);
		response.setOk();
		return response;
	}
}
