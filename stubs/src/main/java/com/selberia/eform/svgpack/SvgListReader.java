/*
 * Stand-in for the maker's web container reader com.selberia.eform.svgpack.SvgListReader (separate library),
 * used by EFormCacheManager. The .izsv format is the project's own, written only by the MFAIConverter stand-in:
 * a ZIP holding header.properties (pageCount, formInfo; UTF-8) first, then per page page/N.svg, page/N.meta.html
 * and page/N.thumb.png. Entries are read from the stream as far as a request needs them.
 */
package com.selberia.eform.svgpack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SvgListReader {
	private final ZipInputStream zis;
	private final Map<String, byte[]> entries = new HashMap<>();

	public SvgListReader(InputStream is) {
		this.zis = new ZipInputStream(is, StandardCharsets.UTF_8);
	}

	public SvgListReader(byte[] data, int off, int len) {
		this(new ByteArrayInputStream(data, off, len));
	}

	public SvgListHeader readHeader() throws IOException {
		byte[] header = entry("header.properties");
		if (header == null) {
			throw new IOException("not an izsv container: no header");
		}
		Properties props = new Properties();
		props.load(new StringReader(new String(header, StandardCharsets.UTF_8)));
		return new SvgListHeader(Integer.parseInt(props.getProperty("pageCount", "0").trim()), props.getProperty("formInfo", ""));
	}

	/** @param pageNo 1-based */
	public SvgListPage readPage(int pageNo) throws IOException {
		byte[] svg = entry("page/" + pageNo + ".svg");
		byte[] meta = entry("page/" + pageNo + ".meta.html");
		if (svg == null || meta == null) {
			throw new IOException("izsv container has no page " + pageNo);
		}
		return new SvgListPage(new String(svg, StandardCharsets.UTF_8), new String(meta, StandardCharsets.UTF_8), entry("page/" + pageNo + ".thumb.png"));
	}

	private byte[] entry(String name) throws IOException {
		ZipEntry ze;
		while (!entries.containsKey(name) && (ze = zis.getNextEntry()) != null) {
			entries.put(ze.getName(), zis.readAllBytes());
		}
		return entries.get(name);
	}
}
