/*
 * REST endpoints under /sform for stored scan files: raw file and page image download, file and
 * document info, upload of a new file and cache clearing, delegated to ImageBiz and DocBiz. Binary
 * responses go through one helper that picks the content type from a name's extension. File ids
 * are taken from query parameters or the body because they can contain '/'.
 */
package com.selberia.webform.sform.streaming.controller;

import com.selberia.webform.common.data.DocInfo;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sform.data.StreamingOption;
import com.selberia.webform.sform.model.SformStreamingRequest;
import com.selberia.webform.sform.streaming.cache.PageStreamingData;
import com.selberia.webform.sform.streaming.service.DocBiz;
import com.selberia.webform.sform.streaming.service.ImageBiz;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 스캔 문서(s-form) API: 파일, 파일/문서 정보, 업로드, 페이지 스트리밍. file id 에 '/' 가 있어 파라미터/본문으로 받는다.
 */
@RestController
@RequestMapping("/sform")
public class StreamingController {

	@Autowired
	private ImageBiz imageBiz;

	@Autowired
	private DocBiz docBiz;

	@GetMapping("/image.wfm")
	public ResponseEntity<byte[]> getImage(@RequestParam String fileId) {
		// The file id doubles as the name for the content type lookup, so its extension decides
		// the type.
		return body(imageBiz.getImage(fileId), fileId);
	}

	@GetMapping("/info.wfm")
	public FileInfo getImageInfo(@RequestParam String fileId) {
		return imageBiz.getImageInfo(fileId);
	}

	@GetMapping("/doc.wfm")
	public DocInfo getDocInfo(@RequestParam String docId) {
		return docBiz.getDocInfo(docId);
	}

	/** 새 파일을 저장소의 sformInsourceId 폴더에 올리고 새 file id 를 돌려준다 (format: 저장소 메타 정보) */
	@PostMapping("/upload.wfm")
	public String addImage(@RequestParam("file") MultipartFile upload, @RequestParam(required = false) String format) throws IOException {
		// Only the last path element of the client's name is kept, so a/b/x.tif becomes x.tif, and
		// a null name becomes empty.
		String name = upload.getOriginalFilename() == null ? "" : Paths.get(upload.getOriginalFilename()).getFileName().toString();
		// Each upload gets its own temporary directory, so the client's name can be kept without
		// clashing. The directory is deleted in finally once addImage returns or throws.
		Path dir = Files.createTempDirectory("wfm");
		try {
			File file = dir.resolve(name).toFile();
			upload.transferTo(file);
			return imageBiz.addImage(file, format);
		} finally {
			FileUtils.deleteQuietly(dir.toFile());
		}
	}

	/** 페이지 이미지. thumbnail=true 면 썸네일 캐시를 쓴다 (크기는 imageSize 로) */
	@PostMapping("/streaming.wfm")
	public ResponseEntity<byte[]> getPageStream(@RequestBody SformStreamingRequest request,
			@RequestParam(defaultValue = "false") boolean thumbnail) {
		// The thumbnail flag comes from the query string, while every other streaming option comes
		// from the request body.
		StreamingOption option = new StreamingOption(request.getFileFormat(), request.getCompressFormat(),
				request.getCompressValue(), request.getImageSize(), thumbnail);
		PageStreamingData data = imageBiz.getPageStream(request.getFileId(), request.getPageNo(), option);
		// The content type follows the format ImageBiz reports for the page, so a format of png
		// gives page.png and image/png.
		return body(data.getOrgImg(), "page." + data.getFileFormat());
	}

	@PostMapping("/cache/clear.wfm")
	public CommonResponse clearCache() {
		imageBiz.clearCache();
		CommonResponse response = new CommonResponse();
		response.setOk();
		return response;
	}

	private static ResponseEntity<byte[]> body(byte[] data, String name) {
		// An unknown or missing extension falls back to application/octet-stream.
		MediaType type = MediaTypeFactory.getMediaType(name).orElse(MediaType.APPLICATION_OCTET_STREAM);
		return ResponseEntity.ok().contentType(type).body(data);
	}
}
