/*
 * Manual check that builds a PDFEditor on a fixed local folder, then prints what setValueXmlField
 * returns for one local XML file, a node path, a field name, a key and a value.
 */
package com.quariro.server.pdf.editortest;

import com.quariro.server.pdf.PDFEditor;

public class PDFEditorTest {

	public static void main(String[] args) {
		
		System.getProperty("os.name");

		String folderpath = "C:\\Develop\\workspace\\Demo_java\\InziPDFEditor\\inzi";
		PDFEditor pdfmaker = new PDFEditor(folderpath + "", "");

		String xmlPath = "C:\\Users\\devuser\\Desktop\\새 폴더\\새 폴더\\01.001_Form_mask_data.xml";		
		
		System.out.println(pdfmaker.setValueXmlField(xmlPath, "/formdatas/formdata/field", "텍스트필드1", "linevalue", "123456-1234567"));				
	}
}
