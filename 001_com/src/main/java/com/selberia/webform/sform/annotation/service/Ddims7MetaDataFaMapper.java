/*
 * Maps a file and page number to an annotation ID by keeping a JSON array of page and ID pairs in
 * the file's metadata in Ddims7Storage. Lookups parse that metadata and scan it for the page.
 * Single updates read, change and write back the whole list. The list setter replaces the list
 * outright. The storage must be injected through setStorage before any of these methods runs.
 */
package com.selberia.webform.sform.annotation.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.common.storage.Ddims7Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ddims7MetaDataFaMapper implements FileAnnotationMapper {
	private static final Logger logger = LoggerFactory.getLogger(Ddims7MetaDataFaMapper.class);

	private Ddims7Storage storage;

	public Ddims7Storage getStorage() {
		return storage;
	}

	public void setStorage(Ddims7Storage storage) {
		this.storage = storage;
	}

	@Override
	public String getAnnotaionId(String fileId, int pageNo) {
		// Null or empty metadata means the file has no mapping yet.
		String metaData = storage.getFileMetaData(fileId);
		if(metaData != null && !metaData.isEmpty()) {
			AnnotationMeta meta = AnnotationMeta.fromJson(metaData);
			if(meta != null) {
				// A linear scan where the first entry with a matching page wins, so later
				// duplicates for the same page are never returned.
				for (PageAnnotationInfo annInfo : meta) {
					if(annInfo.getPage()==pageNo) {
						return annInfo.getFileId();
					}
				}
			}
		}
		// Null covers three cases: metadata missing, metadata unparsable (fromJson returned null),
		// or no entry for the page.
		return null;
	}

	@Override
	public void updateAnnotationId(String fileId, int pageNo, String annotaionId) {
		AnnotationMeta meta = null;
		String metaData = storage.getFileMetaData(fileId);
		if(metaData != null && !metaData.isEmpty()) {
			meta = AnnotationMeta.fromJson(metaData);
			// Unparsable metadata is replaced by an empty list, so its old content is dropped when
			// the result is written back.
			if(meta==null) {
				meta = new AnnotationMeta();
			}
		} else {
			meta = new AnnotationMeta();
		}
		boolean matched = false;
		// The first matching entry is changed in place and the loop stops there.
		for (PageAnnotationInfo annInfo : meta) {
			if(annInfo.getPage()==pageNo) {
				annInfo.setFileId(annotaionId);
				matched = true;
				break;
			}
		}
		// With metadata [{"page":1,"fileId":"a"}], updateAnnotationId(f, 3, "c") finds no page 3
		// and appends {"page":3,"fileId":"c"}.
		if(matched==false) {
			PageAnnotationInfo annInfo = new PageAnnotationInfo(pageNo, annotaionId);
			meta.add(annInfo);
		}
		String newMetaData = meta.toJson();
		storage.updateFileMetaData(fileId, newMetaData);
	}

	@Override
	public void setAnnotaionIdList(String fileId, List<String> annotaionIdList) {
		// Starts from an empty list, so any existing mapping for the file is overwritten, not
		// merged.
		AnnotationMeta meta = new AnnotationMeta();
		// page numbers are 1-based, list indices 0-based
		for (int i=1; i<=annotaionIdList.size(); i++) {
			String annotationId = annotaionIdList.get(i - 1);
			// Null or empty IDs are skipped but still use up a page number: ["a", null, "c"]
			// yields entries for pages 1 and 3.
			if(annotationId!=null && !annotationId.isEmpty()) {
				meta.add(new PageAnnotationInfo(i, annotationId));
			}
		}
		String metaData = meta.toJson();
		storage.updateFileMetaData(fileId, metaData);
	}

	/**
	 * Extending ArrayList makes Jackson read and write it as a plain JSON array of page and fileId
	 * objects.
	 */
	public static class AnnotationMeta extends ArrayList<PageAnnotationInfo> {
		public AnnotationMeta() {
			super();
		}
		public static AnnotationMeta fromJson(String metaString) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				return mapper.readValue(metaString, AnnotationMeta.class);
			} catch (IOException e) {
				logger.warn("Fail parsing AnnotationMeta.", e);
			}
			return null;
		}
		public String toJson() {
			ObjectMapper mapper = new ObjectMapper();
			try {
				return mapper.writeValueAsString(this);
			} catch (JsonProcessingException e) {
				logger.warn("Fail make AnnotationMeta json.", e);
			}
			return null;
		}
	}
	/**
	 * Jackson builds entries through the no-argument constructor and setters.
	 */
	public static class PageAnnotationInfo {
		private int page;
		private String fileId;
		public PageAnnotationInfo() {
		}
		public PageAnnotationInfo(int page, String fileId) {
			this.page = page;
			this.fileId = fileId;
		}
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public String getFileId() {
			return fileId;
		}
		public void setFileId(String fileId) {
			this.fileId = fileId;
		}
	}
}
