/*
 * Stand-in for the maker's container page com.selberia.eform.svgpack.SvgListPage (separate library),
 * read by EFormCacheManager: background SVG, meta HTML (starts with the "eformMeta" div holding the page size)
 * and thumbnail (PNG, null when the container has none) of one page of an .izsv.
 */
package com.selberia.eform.svgpack;

public class SvgListPage {
	private final String svg;
	private final String meta;
	private final byte[] thumbnail;

	public SvgListPage(String svg, String meta, byte[] thumbnail) {
		this.svg = svg;
		this.meta = meta;
		this.thumbnail = thumbnail;
	}

	public String getSvg() {
		return svg;
	}

	public String getMeta() {
		return meta;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}
}
