/*
 * Holds a document's id, name, page count, files and a flat list of page entries; adding a file
 * with more than one page also appends one page entry per page of that file, so the page list
 * covers only multi-page files.
 */
package com.selberia.webform.common.data;

import java.util.ArrayList;
import java.util.List;

public class DocInfo {
	private String docId;
	private String docName;
	private int pageCount;
	private List<DocPageInfo> pageList;
	private List<FileInfo> fileList;
	
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public List<DocPageInfo> getPageList() {
		return pageList;
	}
	public void setPageList(List<DocPageInfo> pageList) {
		this.pageList = pageList;
	}
	/**
	 * The list is created on first add, so getPageList returns null until a page is added or a
	 * list is set.
	 */
	public void addDocPage(DocPageInfo pageInfo) {
		if(pageList == null) {
			pageList = new ArrayList<>();
		}
		pageList.add(pageInfo);
		
	}
	public List<FileInfo> getFileList() {
		return fileList;
	}
	public void setFileList(List<FileInfo> fileList) {
		this.fileList = fileList;
	}
	public void addFile(FileInfo fileInfo) {
		if(fileList == null) {
			fileList = new ArrayList<FileInfo>();
		}
		fileList.add(fileInfo);
		
		// A file with a page count of 1 or less adds no page entries; a file with 3 pages appends
		// entries numbered 1, 2 and 3, each carrying its file id.
		if(fileInfo.getPageCount() > 1) {
			// 멀티페이지 테이블 생성 
			for(int i=1; i<=fileInfo.getPageCount(); i++) {
				addDocPage(new DocPageInfo(fileInfo.getFileId(), i));
			}
		}
		
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing DocInfo, which addFile
	 * supplies.
	 */
	public class DocPageInfo {

		private String fileId;
		private int pageNo;
		
		public DocPageInfo(String fileId, int pageNo) {
			this.fileId = fileId;
			this.pageNo = pageNo;
		}
		
		public String getFileId() {
			return fileId;
		}
		public int getPageNo() {
			return pageNo;
		}
	}
}
