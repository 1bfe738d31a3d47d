/*
 * Per-page lookup and update of a file's annotation ids, plus setting a whole id list.
 */
package com.selberia.webform.sform.annotation.service;

import java.util.List;

public interface FileAnnotationMapper {
	String getAnnotaionId(String fileId, int pageNo);
	void updateAnnotationId(String fileId, int pageNo, String annotaionId);
	void setAnnotaionIdList(String fileId, List<String> annotaionIdList);
}
