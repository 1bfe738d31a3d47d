/*
 * Response that streams form pages, holding a form code, a start page number, a total page count
 * and a list of PageStream entries added one page at a time through addPage. The page list starts
 * null and is created on the first addPage call. pageCount and startPageNo are set separately and
 * are not computed from the list. Null fields are omitted from the JSON.
 */
package com.selberia.webform.eform.streaming.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selberia.webform.common.model.CommonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonAutoDetect
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class EformStreamingResponse extends CommonResponse {
	private String formCode;
	private int startPageNo;
	private List<PageStream> pageList;
	/**
	 * Held apart from pageList, so it can report a total larger than the number of pages this
	 * response carries.
	 */
	private int pageCount;
	
	public String getFormCode() {
		return this.formCode;
	}
	
	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}
	
	public int getStartPageNo() {
		return this.startPageNo;
	}
	
	public void setStartPageNo(int startPageNo) {
		this.startPageNo = startPageNo;
	}
	
	public List<PageStream> getPageList() {
		return pageList;
	}

	public void setPageList(List<PageStream> pageList) {
		this.pageList = pageList;
	}

	/**
	 * Argument order differs from the PageStream constructor: here width and height come before
	 * data, and they are passed after it.
	 */
	public void addPage(int pageNo, String background, String meta, int width, int height, Map<String, Object> data) {
		addPage(new PageStream(pageNo, background, meta, data, width, height));
	}

	/**
	 * Creates the list lazily, so a response with no pages keeps pageList null and leaves it out
	 * of the JSON.
	 */
	public void addPage(PageStream page) {
		if(this.pageList == null) {
			this.pageList = new ArrayList<>();
		}
		this.pageList.add(page);
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public void setPageCount(int pageTotalCount) {
		this.pageCount = pageTotalCount;
	}
	
	@Override
	public String toString() {
		// Labels the type as FormResponse and prints pageCount under the name pageTotalCount.
		return "FormResponse [formCode=" + formCode + ", startPageNo=" + startPageNo + ", pageList=" + pageList + ", pageTotalCount=" + pageCount + "]";
	}
	
	@JsonAutoDetect
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	class PageStream {
		private int pageNo;
		private String background;
		private String meta;
		private Map<String, Object> data;
		private int width;
		private int height;
		
		public PageStream() {
		}
		
		public PageStream(int pageNo, String background, String meta, Map<String, Object> data, int width, int height) {
			this.pageNo = pageNo;
			this.background = background;
			this.meta = meta;
			this.data = data;
			this.width = width;
			this.height = height;
		}

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}

		public String getBackground() {
			return background;
		}

		public void setBackground(String background) {
			this.background = background;
		}

		public String getMeta() {
			return meta;
		}

		public void setMeta(String meta) {
			this.meta = meta;
		}

		public Map<String, Object> getData() {
			return data;
		}

		public void setData(Map<String, Object> data) {
			this.data = data;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}
		
	}
}
