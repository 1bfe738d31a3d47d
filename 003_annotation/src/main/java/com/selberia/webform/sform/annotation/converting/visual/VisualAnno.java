/*
 * Keeps an ordered list of VisualAnnoItem entries and dumps them as text. println numbers the
 * items from 1 and lets each item print its own fields to System.out. printFile reuses println by
 * pointing System.out at a new temp file for the call.
 */
package com.selberia.webform.sform.annotation.converting.visual;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * visView 어노테이션
 * 
 * 구조
 *     1) 매직 - "visView"(byte array)
 *     2) NULL
 *     3) 아이템 개수(int)
 *     4) 아이템 목록
 */
public class VisualAnno {

	private List<VisualAnnoItem> items = new ArrayList<VisualAnnoItem>();
	
	public List<VisualAnnoItem> getItems() {
		return items;
	}

	public void addItem(VisualAnnoItem item) {
		items.add(item);
	}
	
	
	/**
	 * 추가된 어노테이션 아이템의 개수 리턴
	 */
	public int size() {
		return items.size();
	}
	

	public void println() {
		int i = 1;
		for(VisualAnnoItem item: items) {
			System.out.println(String.format("Item %d -------------------------------------------", i++));
			item.println();
		}
	}
	
	public void printFile(String suffix) {
		PrintStream newPrinter = null;
		
        // The original stream is saved so it can be restored after printing; if the temp file
        // cannot be created, the stack trace is printed and the dump goes to the original output.
        final PrintStream origOut = System.out;
		try {
			File tmpFile = File.createTempFile("VisualAnno", suffix);
			newPrinter = new PrintStream(new FileOutputStream(tmpFile));
			System.setOut(newPrinter);
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		println();
		
		if(newPrinter != null) {
			newPrinter.close();
		}
		System.setOut(origOut);
	}
	
}
