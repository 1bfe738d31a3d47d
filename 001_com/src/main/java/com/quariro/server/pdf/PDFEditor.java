/*
 * Fills a PDF template with form data through the native PDFEditorJNI library, and can also merge
 * PDFs and append images to a PDF. Make loads the form definition and the data XML into a
 * ControlData list with FrmManager, opens the template, then sends each control on each page to a
 * renderer chosen by its type, and finally saves and closes the document. The open document's
 * handle lives in the docref field, and every render method reads it. So render calls only work
 * between openDocument and closeDocument, and an instance works on one document at a time. The XML
 * helpers read or rewrite single values in form and data files.
 */
package com.quariro.server.pdf;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PDFEditor {
	  
	private static final Logger logger = LoggerFactory.getLogger(PDFEditor.class);
		
	/**
	 * Base directory for the fonts, res images and empty.pdf that this class reads; it is set once
	 * in the constructor.
	 */
	private String currentDir = "";
		
	private String svrImgPath = "";
	
	/**
	 * Maps each font key that RenderText accepts to a font file under currentDir. It is filled by
	 * RegisterFont before any render call.
	 */
	private HashMap<String,String> fontMap = null;

	/**
	 * Native handle of the document that is open right now. Make and attachImage overwrite it on
	 * each openDocument, and the render methods pass it to every JNI call.
	 */
	private int docref = 0;

	private static int addCnt_s = 0;

	private static int addCnt_e = 0;

	/**
	 * Id of the thread that built this editor. It is handed to logWriter, which does not put it in
	 * the message.
	 */
	private long thrNum = 0;

	/**
	 * Display formats for edit, label and ecc values. ConvertToOutputFormat maps the numeric codes
	 * 1 to 5 onto them, and any other code gives NONE.
	 */
	private enum OUTPUT_FORMAT {
		NONE, PASSWORD, MONEY, DATE, TODAY, MASK,
	};
		
	/**
	 * Replaced with the FrmManager's value once LoadFrmInfo succeeds in Make.
	 */
	private FrmManager.eFrmMaker _FrmMaker = FrmManager.eFrmMaker.FRM_COX;

	/**
	 * Fonts are registered here, so the font map is ready before Make or any render method runs.
	 */
	public PDFEditor(String info_dir, String svrImgPath) {
        thrNum = Thread.currentThread().getId();
		currentDir = info_dir;
		this.svrImgPath = svrImgPath;
		RegisterFont();
	}

	/**
	 * Two of the keys point at .ttc collection files, and RenderText picks a face inside them by
	 * index. The other keys point at single .ttf files.
	 */
	private void RegisterFont() {		
        fontMap = new HashMap<String,String>();
        fontMap.put("HY신명조", currentDir+"/fonts/H2MJSM.ttf");
        fontMap.put("바탕", currentDir+"/fonts/batang.ttc");
		fontMap.put("굴림", currentDir+"/fonts/gulim.ttc");
        fontMap.put("맑은고딕", currentDir+"/fonts/malgun.ttf");
        fontMap.put("HY중고딕", currentDir+"/fonts/h2gtrm.ttf");
		logWriter(thrNum,"fontMap..");
		System.out.println("@@@@@@@@@ fontMap : "+fontMap);
	}

	// parser that does not resolve external entities or external DTDs
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		// setFeature throws ParserConfigurationException if the parser does not support one of
		// these features. Every caller catches that exception and then returns an empty string.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf;
	}

	/**
	 * Parses the whole file and returns the text of the first element named strName, at any depth.
	 * It returns an empty string when nothing matches or the parse fails, and only prints the
	 * stack trace.
	 */
	public String getValueXml(String filename, String strName) {
		String resValue = "";
		File f;	
		
		f = new File(filename);
	  	DocumentBuilderFactory dbf;
	    DocumentBuilder db;
	    Document xml;
	    
	    try {
	      dbf = newDocumentBuilderFactory();
	      db = dbf.newDocumentBuilder();
	      xml = db.parse(f);
	      XPath xpath = XPathFactory.newInstance().newXPath();
	      // strName is put straight into the expression "//" + strName, so it must be a plain
	      // element name or a valid XPath step.
	      NodeList formdatas = (NodeList) xpath.evaluate("//"+strName, xml, XPathConstants.NODESET);
	      if (formdatas.getLength() > 0) resValue = formdatas.item(0).getTextContent();
	      
	    } catch (SAXException e1) {
	      e1.printStackTrace();
	    } catch(IOException e1) {
	      e1.printStackTrace();
	    } catch (ParserConfigurationException e1) {
	      e1.printStackTrace();
	    } catch (XPathExpressionException e) {
	      e.printStackTrace();
	    }
		return resValue;
		
	}

	/**
	 * Reads one value from the file. With an empty nodeName it returns the text of the first node
	 * matched by the XPath node. Otherwise it looks among those nodes for the one whose name
	 * attribute equals nodeName and returns the text of the first match of tag beneath it.
	 */
	public String getValueXmlField(String filename, String node, String nodeName, String tag) {
		String resValue = "";
		File f;	
		
		f = new File(filename);
	  	DocumentBuilderFactory dbf;
	    DocumentBuilder db;
	    Document xml;
	    
	    try {
		    dbf = newDocumentBuilderFactory();
		    db = dbf.newDocumentBuilder();
		    xml = db.parse(f);
		    XPath xpath = XPathFactory.newInstance().newXPath();
		    NodeList formdatas = (NodeList) xpath.evaluate(node, xml, XPathConstants.NODESET);
		    // Here every node matched by node must have a name attribute. getNamedItem returns
		    // null otherwise, and the NullPointerException that follows is not among the caught
		    // exceptions.
		    if(!nodeName.equals("")) {
			    for(int i=0; i<formdatas.getLength(); i++) {
			        Node field = formdatas.item(i);
			        String name = field.getAttributes().getNamedItem("name").getTextContent();
					if(name.equals(nodeName)) {
				        // tag is evaluated relative to the field. The loop does not break, so if
				        // several fields share the name, the last one wins. If tag matches nothing
				        // under that field, list.item(0) is null.
				        NodeList list = (NodeList) xpath.evaluate(tag, field, XPathConstants.NODESET);
				        resValue = list.item(0).getTextContent();
					}
			    }
			    // The by-name path returns here, so the first-node fallback below runs only when
			    // nodeName is empty.
			    return resValue;
		    }
		    
		    if (formdatas.getLength() > 0) resValue = formdatas.item(0).getTextContent();
		      
	    } catch (SAXException e1) {
	      e1.printStackTrace();
	    } catch(IOException e1) {
	      e1.printStackTrace();
	    } catch (ParserConfigurationException e1) {
	      e1.printStackTrace();
	    } catch (XPathExpressionException e) {
	      e.printStackTrace();
	    }
		return resValue;
		
	}

	/**
	 * Writes reqValue into the file and saves it over the same path. With a nodeName, the value
	 * goes into the tag element of the first field with that name attribute, wrapped as CDATA.
	 * With an empty nodeName, it goes as plain text into the first node matched. It always returns
	 * an empty string, and errors are only printed.
	 */
	public String setValueXmlField(String filename, String node, String nodeName, String tag, String reqValue) {
		String resValue = "";
		File f;	
		
		f = new File(filename);
	  	DocumentBuilderFactory dbf;
	    DocumentBuilder db;
	    Document xml;
	    
	    try {
		    dbf = newDocumentBuilderFactory();
		    db = dbf.newDocumentBuilder();
		    xml = db.parse(f);
		    XPath xpath = XPathFactory.newInstance().newXPath();
		    NodeList formdatas = (NodeList) xpath.evaluate(node, xml, XPathConstants.NODESET);
		    if(!nodeName.equals("")) {
			    for(int i=0; i<formdatas.getLength(); i++) {
			        Node field = formdatas.item(i);
			        String name = field.getAttributes().getNamedItem("name").getTextContent();
					if(name.equals(nodeName)) {
				        NodeList list = (NodeList) xpath.evaluate(tag, field, XPathConstants.NODESET);
				        // Setting a single-space text first leaves the element with exactly one
				        // text child. That way getFirstChild is not null and replaceChild has
				        // something to swap for the CDATA section.
				        list.item(0).setTextContent(" ");
				        CDATASection cdatasection = xml.createCDATASection(reqValue);
				        list.item(0).replaceChild(cdatasection, list.item(0).getFirstChild());
						break;
					}
			    }
		    }else {
			    // setTextContent escapes reqValue as ordinary text here, unlike the CDATA used in
			    // the by-name branch.
			    if (formdatas.getLength() > 0) formdatas.item(0).setTextContent(reqValue);
		    } 
		    // The whole DOM is written back to f with a default Transformer. The file is rewritten
		    // even if no node matched.
		    TransformerFactory tf   = TransformerFactory.newInstance();
		    Transformer transformer = tf.newTransformer();
		    DOMSource source = new DOMSource(xml);
		    StreamResult result = new StreamResult(f);
		    transformer.transform(source, result);
		      
	    } catch (SAXException e1) {
	      e1.printStackTrace();
	    } catch(IOException e1) {
	      e1.printStackTrace();
	    } catch (ParserConfigurationException e1) {
	      e1.printStackTrace();
	    } catch (XPathExpressionException e) {
	      e.printStackTrace();
	    } catch (TransformerConfigurationException e) {
	    	e.printStackTrace();
	    } catch (TransformerException e) {
	    	e.printStackTrace();
	    }
		return resValue;
		
	}	

	/**
	 * Finds the form and template files from the data XML, then delegates to the four-argument
	 * Make. For example, with formDir empty and XmlPath "/a/data.xml", strDir is "/a". FrmPath
	 * becomes "/a/" plus the data's formname text, and PdfPath becomes "/a/" plus the fileName
	 * text read from that form file.
	 */
	public int Make(String formDir, String XmlPath, String ResultPdfPath) throws Exception{
		File xmlFile = new File(XmlPath);
		
		String strDir  = formDir;
		String FrmPath = "", PdfPath = "";

		// A null or empty formDir falls back to the directory of the data XML.
		if(strDir == null || formDir.equals("")) strDir = xmlFile.getParent();
		FrmPath = strDir+File.separator+this.getValueXml(XmlPath, "formname");
		// The form file must already resolve before this line, because fileName is read from
		// FrmPath rather than from the data XML.
		PdfPath = strDir+File.separator+this.getValueXml(FrmPath, "fileName");
		int retMake = Make(FrmPath,PdfPath,XmlPath,ResultPdfPath);

		return retMake;
	}

	/**
	 * Returns 0 on success. Otherwise it passes on the first nonzero code from FrmManager, from a
	 * page render or from saveDocument. It returns -99 when the template will not open and
	 * Make_Exception on any thrown exception.
	 */
	public int Make(String FrmPath, String PdfPath, String XmlPath, String ResultPdfPath) throws Exception {
		
		// 0. Load Form Info
		FrmManager frmManager = new FrmManager();
		// Form info is loaded before the controls, and the controls before the data. LoadDataXML
		// fills values into the same list that LoadFrmControl built.
		int loadFrmRet = frmManager.LoadFrmInfo(FrmPath);
		if(loadFrmRet != 0) {			
			logger.error("frmManager.LoadFrmInfo error : {}", loadFrmRet);
			return loadFrmRet;
		}else{
			_FrmMaker = frmManager._FrmMaker;
		}

		// 1. Load Form Control
		ArrayList<ControlData> _controldatas = new ArrayList<ControlData>();
		long loadFrmStart = System.currentTimeMillis();
		int loadFrmControlRet = frmManager.LoadFrmControl(FrmPath, _controldatas);
		if(loadFrmControlRet != 0) {			
			logger.error("frmManager.LoadFrmControl error : {}", loadFrmControlRet);
			return loadFrmControlRet;
		}
		long loadFrmEnd = System.currentTimeMillis();
		// form.xml 읽기 시간
		logWriter(thrNum,"LoadFrmControl.."+XmlPath);
		System.out.println("===== LoadControls time : "+(loadFrmEnd - loadFrmStart));

		// 2. Read Data XML
		long loadDataStart = System.currentTimeMillis();
		int loadDataXMLRet = frmManager.LoadDataXML(XmlPath, _controldatas);
		if(loadDataXMLRet != 0) {
			logger.error("frmManager.LoadDataXML error : {}", loadDataXMLRet);			
			return loadDataXMLRet;
		}
		long loadDataEnd = System.currentTimeMillis();
		// xml 읽기 시간
		logWriter(thrNum,"LoadDataXML.."+XmlPath);
		System.out.println("===== LoadDataXML time : "+(loadDataEnd - loadDataStart));

		// 3. Apply Data for each control
 		int retPDF = -999;
		long iTextStart = System.currentTimeMillis();
        
        try {
    		logger.debug("PDFEditorJNI.openDocument : {}.", PdfPath);
            // From here until closeDocument, docref must stay this document's handle, because
            // every render method reads the field.
            docref = PDFEditorJNI.openDocument(PdfPath);
            if(docref <= 0){
        		logger.error("PDFEditorJNI.openDocument error : {}.", docref);            	
        		return -99;
            }
            logger.debug("{} docref : {}", PdfPath, docref);
			int nPage = PDFEditorJNI.countPages(docref);
			// Pages are numbered from 1 to countPages inclusive. Each pass renders only the
			// controls whose pageNo equals p.
			for(int p=1; p<=nPage; p++){
	    		logger.debug("{} RenderControl4Page.", docref);            	
				int retRenderControl4Page = RenderControl4Page(_controldatas, p);
		        if(retRenderControl4Page != 0){
		    		logger.error("{} RenderControl4Page error : {}.", docref, retRenderControl4Page);            	
		            // When a page render fails, the document is closed without saving and nothing
		            // is written to ResultPdfPath.
		            PDFEditorJNI.closeDocument(docref);
		    		logger.debug("{} PDFEditorJNI.closeDocument.", docref);            	
		            return retRenderControl4Page;
		        }
			}
    		logger.debug("{} PDFEditorJNI.saveDocument : {}.", docref, ResultPdfPath);            	
            // saveDocument reports success as 1. Any other value is logged and then returned after
            // the document is closed.
            retPDF = PDFEditorJNI.saveDocument(docref, ResultPdfPath);
	        if(retPDF != 1){
	    		logger.error("{} PDFEditorJNI.saveDocument error : {}.", docref, retPDF);    
	        }
            PDFEditorJNI.closeDocument(docref);
    		logger.debug("{} PDFEditorJNI.closeDocument.", docref);            	
	        if(retPDF != 1){
	        	return retPDF;
	        }
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still prints the elapsed time when this return runs.
			return PDFEditor_ErrCode.Make_Exception;
		} finally {
			long iTextEnd = System.currentTimeMillis();
			System.out.println("===== iText time : "+(iTextEnd - iTextStart));
		}
	
		return 0;
		
	}

	/**
	 * Parses decimal "r,g,b", so "255,0,0" gives opaque red. A string that does not split into
	 * exactly three tokens gives black. A non-numeric token throws NumberFormatException, and a
	 * component outside 0 to 255 makes Color throw, so the exception reaches the caller's catch.
	 */
	private Color ColorFromString(String str, int alpha) {

		String[] token = str.split(",");
		if (token.length != 3)
			return Color.BLACK;

		int r = Integer.parseInt(token[0]);
		int g = Integer.parseInt(token[1]);
		int b = Integer.parseInt(token[2]);

		return new Color(r, g, b, alpha);
	} 

	/**
	 * Walks every control in list order and renders those on pageNo with the renderer for their
	 * type. Types it does not know are skipped without error. It returns the first nonzero code
	 * from a renderer, or the RenderControl4Page code if anything throws.
	 */
	private int RenderControl4Page(ArrayList<ControlData> cds, int pageNo) {
	    try{
			logWriter(thrNum,"RenderControl4Page ... start");
			int ret = PDFEditor_ErrCode.RenderControl4Page_default;
			
			for (int i = 0; i < cds.size(); i++) {
				ControlData cd = cds.get(i);
				if (cd.pageNo == pageNo) {
					if (cd.type.equals("edit")) {
						logWriter(thrNum,"RenderControl4Page-edit ... start");
						ret = RenderControl_Edit(cd);
						logWriter(thrNum,"RenderControl4Page-edit ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("label")) {
						logWriter(thrNum,"RenderControl4Page-label ... start");
						ret = RenderControl_Label(cd);
						logWriter(thrNum,"RenderControl4Page-label ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("check")) {
						logWriter(thrNum,"RenderControl4Page-check ... start");
						ret = RenderControl_Check(cd);
						logWriter(thrNum,"RenderControl4Page-check ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("radio")) {
						logWriter(thrNum,"RenderControl4Page-radio ... start");
						ret = RenderControl_Radio(cd);
						logWriter(thrNum,"RenderControl4Page-radio ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("combo")) {
						logWriter(thrNum,"RenderControl4Page-combo ... start");
						ret = RenderControl_Combo(cd);
						logWriter(thrNum,"RenderControl4Page-combo ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("image")) {
						logWriter(thrNum,"RenderControl4Page-image ... start");
						ret = RenderControl_Image(cd);
						logWriter(thrNum,"RenderControl4Page-image ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("pen")) {
						logWriter(thrNum,"RenderControl4Page-pen ... start");
						ret = RenderControl_PenImage(cd);
						logWriter(thrNum,"RenderControl4Page-pen ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("redpen")) {
						logWriter(thrNum,"RenderControl4Page-redpen ... start");
						ret = RenderControl_RedPen(cd);
						logWriter(thrNum,"RenderControl4Page-redpen ... end");					
		                if(ret != 0) {
		                    return ret;
		                }
					} else if (cd.type.equals("ecc")) {
						logWriter(thrNum,"RenderControl4Page-ecc ... start");
						ret = RenderControl_Ecc(cd);
						logWriter(thrNum,"RenderControl4Page-ecc ... end");
		                if(ret != 0) {
		                    return ret;
		                }
					}
				}
			}
			logWriter(thrNum,"RenderControl4Page ... end");
	    }catch(Exception e){
			e.printStackTrace();
			return PDFEditor_ErrCode.RenderControl4Page;
	    }
		return 0;
	}

	private int RenderControl_Edit(ControlData cd) {
		try{
			ControlData_Edit cd2 = (ControlData_Edit) cd;
			// The edit value is formatted by expNum, mask and maskexp before it is drawn.
			// RenderText then chooses the drawn text from xmlvalue, as described there.
			String dispvalue = ApplyOutputFormat(cd2.inputvalue, cd2.expNum,cd2.mask,cd2.maskexp);
			int renderTestRet = RenderText(cd2.pageNo, cd2.x, cd2.y, cd2.wid,
					cd2.hgt, cd2.font, cd2.fontSize, cd2.fontColor, cd2.halign,
					cd2.valign, dispvalue, cd2.multiline, cd2.backColor, "",cd2.xmlvalue);
			return renderTestRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return PDFEditor_ErrCode.RenderControl_Edit_Exception;
	}

	private int RenderControl_Label(ControlData cd) {
		try{
			ControlData_Label cd2 = (ControlData_Label) cd;
			String dispvalue = ApplyOutputFormat(cd2.inputvalue, cd2.expNum,cd2.mask,cd2.maskexp);
			int renderTestRet = RenderText(cd2.pageNo, cd2.x, cd2.y, cd2.wid,
					cd2.hgt, cd2.font, cd2.fontSize, cd2.fontColor, cd2.halign, cd2.valign,
					dispvalue, cd2.multiline, cd2.backColor,"",cd2.xmlvalue);
			return renderTestRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return PDFEditor_ErrCode.RenderControl_Label_Exception;
	}

	/**
	 * Ecc controls use the seventeen-argument RenderText, which lays out one character at a time
	 * with letterSpacing. A ClassCastException from a control not of the ecc type is caught and
	 * mapped to the ecc exception code.
	 */
	private int RenderControl_Ecc(ControlData cd) {
		try{
			ControlData_Ecc cd2 = (ControlData_Ecc) cd;
			String dispvalue = ApplyOutputFormat(cd2.inputvalue, cd2.expNum,cd2.mask,cd2.maskexp);
			int renderTestRet = RenderText(cd2.pageNo, cd2.x, cd2.y, cd2.wid,
					cd2.hgt, cd2.font, cd2.fontSize, cd2.fontColor, cd2.halign, cd2.valign,
					dispvalue, cd2.multiline, cd2.backColor,cd2.additional,cd2.letterSpacing,cd2.letterWidth,cd2.xmlvalue);
			return renderTestRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return PDFEditor_ErrCode.RenderControl_Ecc_Exception;
	}

	private int RenderControl_Combo(ControlData cd) {
		try{
			ControlData_Combo cd2 = (ControlData_Combo) cd;
			// Combo values are drawn without ApplyOutputFormat, and "true" is always passed as the
			// multiline flag.
			int renderTestRet = RenderText(cd2.pageNo, cd2.x, cd2.y, cd2.wid,
					cd2.hgt, cd2.font, cd2.fontSize, cd2.fontColor, cd2.halign,
					cd2.valign, cd2.inputvalue, "true",cd2.backColor, "",cd2.xmlvalue);
			return renderTestRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return PDFEditor_ErrCode.RenderControl_Combo_Exception;
	}

	/**
	 * Draws one of two images from currentDir/res as a square of side hgt. The checked image is
	 * used when inputvalue equals "true" in any case, and the blank one otherwise. A null
	 * inputvalue throws, and that is reported as the check exception code.
	 */
	private int RenderControl_Check(ControlData cd) {
		// cd2.inputvalue
		// => true
		try{
			ControlData_Check cd2 = (ControlData_Check) cd;
			String imgPath = "";
			if (cd2.inputvalue.toLowerCase().equals("true")){
				imgPath = currentDir+"/res/check_03.png";
			}else{
				imgPath = currentDir+"/res/check_bg.png";
			}
			float x = cd2.x;
			float y = cd2.y;
			float w = cd2.wid;
			float h = cd2.hgt;
			// The square is placed inside the wid-wide box. For x=10, wid=100 and hgt=20, "right"
			// gives x=90 and "center" gives x=50. A null or other hAlign keeps x=10.
			if (cd2.hAlign != null) {
				if(cd2.hAlign.equalsIgnoreCase("right")){
					x = x+w-h;
				}else if(cd2.hAlign.equalsIgnoreCase("center")){
					x += (w-h)/2.0f;
				}
			}
			int renderImageRet = RenderImage(cd2.pageNo,x,y,h,h,imgPath);
			return renderImageRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return PDFEditor_ErrCode.RenderControl_Check_Exception;
	}

	/**
	 * Works the same way as RenderControl_Check, with the same images and alignment. Its exception
	 * result is the literal -740.
	 */
	private int RenderControl_Radio(ControlData cd) {
		// cd2.inputvalue
		// => true
		try{
			ControlData_Radio cd2 = (ControlData_Radio) cd;
			String imgPath = "";
			if (cd2.inputvalue.toLowerCase().equals("true")){
				imgPath = currentDir+"/res/check_03.png";
			}else{
				imgPath = currentDir+"/res/check_bg.png";
			}
			float x = cd2.x;
			float y = cd2.y;
			float w = cd2.wid;
			float h = cd2.hgt;
			if (cd2.hAlign != null) {
				if(cd2.hAlign.equalsIgnoreCase("right")){
					x = x+w-h;
				}else if(cd2.hAlign.equalsIgnoreCase("center")){
					x += (w-h)/2.0f;
				}
			}
			int renderImageRet = RenderImage(cd2.pageNo,x,y,h,h,imgPath);
			return renderImageRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -740;
	}

	/**
	 * inputvalue is taken as a file path. An empty value draws nothing and counts as success. A
	 * path that does not exist or is not a regular file returns RenderControl_Image_imgFile.
	 */
	private int RenderControl_Image(ControlData cd) {
		try{
			ControlData_Image cd2 = (ControlData_Image) cd;
			if (cd.inputvalue.equals("")){
				return 0;
			}
			String imgPath = cd.inputvalue;
			File imgFile = new File(imgPath);
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@ RenderControl_Image imgPath : "+imgPath);		
			if(imgFile.exists()==false || imgFile.isFile()==false){
				return PDFEditor_ErrCode.RenderControl_Image_imgFile;
			}
		    int lastIndex = imgPath.lastIndexOf(".");
		    String imageType = imgPath.substring(lastIndex+1, imgPath.length());
			// RenderImage2 fits the image inside the control box without enlarging it, and places
			// it by halign.
			return RenderImage2(cd.pageNo, cd.x, cd.y, cd.wid, cd.hgt, cd2.halign, imgPath);
		}catch(Exception e){
			e.printStackTrace();
		}
		return PDFEditor_ErrCode.RenderControl_Image_Exception;
	}

	/**
	 * Same path checks as RenderControl_Image, but it returns RenderControl_PenImage_imgFile for a
	 * bad file and -750 on an exception.
	 */
	private int RenderControl_PenImage(ControlData cd) {
		try{
			ControlData_Pen cd2 = (ControlData_Pen) cd;
			if (cd.inputvalue.equals("")){
				return 0;
			}		
			String imgPath = cd.inputvalue;
			File imgFile = new File(imgPath);
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@ RenderControl_PenImage imgPath : "+imgPath);		
			if(imgFile.exists()==false || imgFile.isFile()==false){
				return PDFEditor_ErrCode.RenderControl_PenImage_imgFile;
			}
			imgFile = null;
			return RenderImage2(cd.pageNo,cd.x,cd.y,cd.wid,cd.hgt, cd2.halign, imgPath);
		}catch(Exception e){
			e.printStackTrace();
		}
		return -750;
	}

	/**
	 * Draws the control's stroke points as one native pen path. A null points list draws nothing
	 * and returns 0. The native result 1 counts as success, and any other result is returned.
	 */
	private int RenderControl_RedPen(ControlData cd) {
		 try {
			 
			ControlData_RedPen cd2 = (ControlData_RedPen) cd;
			if (cd2.points == null) {
				return 0;
			}
			
			int page = cd2.pageNo;
			ArrayList<PenStrokeInfo> pendata = cd2.points;
			// Three floats per point, x, y and a third value, in the order addPen receives them.
			float points[] = new float[pendata.size() * 3];
			if(pendata == null) pendata = new ArrayList<PenStrokeInfo>();
			
			float width = cd2.wid;
			float height = cd2.hgt;
			
			float pageWidth = PDFEditorJNI.getPageWid(docref, page);
			float pageHeight = PDFEditorJNI.getPageHgt(docref, page);
			
			// Stroke coordinates are scaled by page size divided by control size. For example, a
			// page 595 wide with wid 1190 gives rateW 0.5, so a stroke x of 100 lands at cd2.x +
			// 50.
			float rateW = pageWidth / width;
			float rateH = pageHeight / height;
			
			int arr_cnt = 0;
			for (int s = 0; s < pendata.size(); s++) {
				PenStrokeInfo stroke = pendata.get(s);
				float pointX = cd2.x + stroke.getX() * rateW;
				// The y value is subtracted from the page height, so a larger stroke y ends up
				// lower on the page.
				float pointY = PDFEditorJNI.getPageHgt(docref, page) - (cd2.y + stroke.getY() * rateH);
				float pointZ = stroke.getZ() * rateW;
				// Coordinates equal to STROKE_END are passed through unscaled and unshifted, so
				// the marker survives into the points array unchanged.
				if (stroke.getX() == PDFEditorJNI.STROKE_END) pointX = stroke.getX();
				if (stroke.getY() == PDFEditorJNI.STROKE_END) pointY = stroke.getY();
				if (stroke.getZ() == PDFEditorJNI.STROKE_END) pointZ = stroke.getZ();
				
				points[arr_cnt] = pointX; 
				arr_cnt++;
				points[arr_cnt] = pointY; 
				arr_cnt++;
				points[arr_cnt] = pointZ; 					
				arr_cnt++;
			}

			// color..
			float colorR = 0.0f;
			float colorG = 0.0f;
			float colorB = 0.0f;
			float alpha = cd2.alpah;
			String color = cd2.penColor;
			// Accepts six hex digits with an optional "#" or "0x" prefix, so "#FF8000" gives about
			// 1.0, 0.502 and 0.0. A colour that does not match leaves the pen black. A null
			// penColor throws, and that is mapped to the redpen exception code.
			Pattern p = Pattern.compile("^(?:#|0x)?([0-9a-fA-F]{2})([0-9a-fA-F]{2})([0-9a-fA-F]{2})$");
			Matcher m = p.matcher(color);
			if (m.find()) {
				colorR = (float) Integer.valueOf(m.group(1), 16) / 255.0f;
				colorG = (float) Integer.valueOf(m.group(2), 16) / 255.0f;
				colorB = (float) Integer.valueOf(m.group(3), 16) / 255.0f;
			}
			// The 1 is passed straight through as the stroke width argument.
			int ret = PDFEditorJNI.addPen(docref, page, points,
					1, colorR, colorG, colorB, alpha);
            if(ret != 1){
                return ret;
            }
	    } catch (Exception e) {
	      e.printStackTrace();
	      return PDFEditor_ErrCode.RenderControl_RedPen_Exception;
	    }
		return 0;
	}

	/**
	 * Places the image stretched to wid by hgt at (x, y). The extra steps leave ypos equal to y. A
	 * zero image handle is reported as RenderImage_createImageFromFile.
	 */
	private int RenderImage(int pageNo,float x,float y,float wid,float hgt,String imgPath){
		try{
			float hsize = wid;
			float vsize = hgt;
			float xpos = x;
			float ypos = hgt + y;
			ypos = ypos - vsize;

			int imageref = PDFEditorJNI.createImageFromFile(docref,imgPath);
			if(imageref==0){
				return PDFEditor_ErrCode.RenderImage_createImageFromFile;
			}
			int ret = PDFEditorJNI.addImage(docref, pageNo, imageref, xpos, ypos,
					hsize, vsize);
	          if(ret != 1){
                  return ret;
              }
                
		} catch (Exception e) {
			e.printStackTrace();
			return PDFEditor_ErrCode.RenderImage_Exception;
	    }
		return 0;
	}

	/**
	 * Fits the image into the wid by hgt box, keeping its aspect ratio and never scaling it up. It
	 * is centred vertically and aligned horizontally by halign. The image's pixel size is first
	 * turned into points through its DPI, and a DPI of 0 is treated as 72.
	 */
	private int RenderImage2(int pageNo, float x, float y, float wid, float hgt, String halign, String imgPath) {
		try{
			float z,posx,posy;
			int imageref = PDFEditorJNI.createImageFromFile(docref,imgPath);
			int imgDPI_x = PDFEditorJNI.getImageDpiX(docref, imageref);
			if (imgDPI_x == 0) imgDPI_x = 72;
            int imgDPI_y = PDFEditorJNI.getImageDpiY(docref, imageref);
            if (imgDPI_y == 0) imgDPI_y = 72;
			// For example, 200 by 100 pixels at 144 DPI gives w=100 and h=50 points.
			float w = ((float) PDFEditorJNI.getImageWid(docref, imageref) / imgDPI_x) * 72;
			float h = ((float) PDFEditorJNI.getImageHgt(docref, imageref) / imgDPI_y) * 72;		
			
			
			// Each ratio is capped at 1, and the smaller one wins. A 100 by 50 image in an 80 by
			// 80 box gives a rate of 0.8, so it is drawn at 80 by 40 with posy = y + 20.
			float wRate = wid/w > 1 ? 1 : wid/w;
			float hRate = hgt/h > 1 ? 1 : hgt/h;
			float rate = wRate < hRate ? wRate : hRate;
			float org_centerX = x + wid/2;
			float org_centerY = y + hgt/2;
			float cal_centerX = x + w/2;
			float cal_centerY = y + h/2;
			float fwid = w * rate;
			float fhgt = h * rate;
			// z is the horizontal room left over. posx and posy are cut to whole numbers before
			// alignment, but z/2 can add a fraction back.
			z = wid - fwid;
			posx = (int)x;
			posy = (int)(y + (hgt - fhgt)/2);
			// Only "left" and "right" are recognised. Any other halign, "center" included, centres
			// the image. A null halign throws, and that returns RenderImage2_Exception.
			if(halign.equals("left")){
				posx += 0;
			}else if(halign.equals("right")) {
				posx += z;
			}else{
				posx += z / 2;
			}

			int ret = PDFEditorJNI.addImage(docref, pageNo, imageref, posx, posy, fwid, fhgt);
            if(ret != 1){
                return ret;
            }
	    } catch (Exception e) {
	      e.printStackTrace();
	      return PDFEditor_ErrCode.RenderImage2_Exception;
	    }
        return 0;
	}

	/**
	 * Draws one text block in the box through a single addText call. It returns 0 on success, the
	 * native result if that is not 1, or RenderText_Exception. mLine and backColor are not used
	 * here.
	 */
	private int RenderText(int pageNo, float x, float y, float wid,
	float hgt, String font, float fontsize, String fontColor, String halign,
	String valign, String inputvalue, String mLine, String backColor, String additional, String xmlvalue) {
		try{
			float vsize,hsize,xpos,ypos;
			xpos = x;
			ypos = y;
			hsize = wid;
			vsize = hgt;
			// When additional is "true", y counts from the top of the page. For a page 842 high,
			// y=100 and hgt=20, ypos becomes 722. Otherwise y is passed through unchanged.
			if (additional.equals("true")) {
				ypos = PDFEditorJNI.getPageHgt(docref, pageNo) - hgt - y;
			} else {
				ypos = y;
			}
			// Alignment names become codes 1 to 3. An unrecognised name keeps the middle code 2.
			int halignInt = 2;
			if (halign.equals("left"))	halignInt = 1;
			if (halign.equals("center")) halignInt = 2;
			if (halign.equals("right")) halignInt = 3;

			int valignInt = 2;
			if (valign.equals("top"))	valignInt = 1;
			if (valign.equals("middle")) valignInt = 2;
			if (valign.equals("bottom")) valignInt = 3;

			Color color = ColorFromString(fontColor, 255);
			float colorR = color.getRed()/255.0f;
			float colorG = color.getGreen()/255.0f;
			float colorB = color.getBlue()/255.0f;

			int fontmode = 1;
			String fontfullpath = "";
			int fontindex = 0;
			// The name picks a font file and a face index. Index 0 or 1 selects a face inside a
			// .ttc collection, and -1 is passed for the single .ttf files. Unknown names use the
			// first listed collection file with index 0.
			if (font.equals("바탕")) {
				fontfullpath = fontMap.get("바탕");
				fontindex = 0;
			} else if (font.equals("바탕체")) {
				fontfullpath = fontMap.get("바탕");
				fontindex = 1;
			} else if (font.equals("굴림")) {
				fontfullpath = fontMap.get("굴림");
				fontindex = 0;
			} else if (font.equals("굴림체")) {
				fontfullpath = fontMap.get("굴림");
				fontindex = 1;
			} else if (font.equals("맑은고딕")) {
				fontfullpath = fontMap.get("맑은고딕");
				fontindex = -1;
			} else if (font.equals("HY중고딕")) {
				fontfullpath = fontMap.get("HY중고딕");
				fontindex = -1;
			} else if (font.equals("HY신명조")) {
				fontfullpath = fontMap.get("HY신명조");
				fontindex = -1;
			} else {
				fontfullpath = fontMap.get("굴림");
				fontindex = 0;
			}

			// 글자 너비 조절..
			String text = "";
			int st_index = 0;
			
			// The drawn text comes only from xmlvalue. inputvalue is used only when xmlvalue is
			// non-empty, has no "|" and has no "@" prefix. When xmlvalue is null or empty, the
			// text stays empty.
			if(xmlvalue == null) xmlvalue = "";
			
			// An "@" prefix breaks the rest of the string into lines, with each character counting
			// half the font size against vsize. For fontsize 10 and vsize 20 the running total
			// reaches 25 on the fifth character, so a newline follows every fifth character.
			if (xmlvalue.startsWith("@")) {
				xmlvalue = xmlvalue.substring(1);
				int lineIndex = 0;
				for (int j = 0; j < xmlvalue.length(); j++) {
					text += xmlvalue.charAt(j);
					float lineMax = (lineIndex+1) * (fontsize/2);
					lineIndex++;
					if(lineMax > vsize) {
						text += "\n";
						lineMax = 0;
						lineIndex = 0;
					}
				}
				xmlvalue = text;
			}
			if(!xmlvalue.equals("")) {
				// "|" works as a line separator, and each part gets a trailing newline. For
				// example, "a|b" becomes "a\nb\n", and this replaces any text built by the "@"
				// step.
				if(xmlvalue.contains("|")){
					String[] tmpStrArr = xmlvalue.split("\\|");
					text = "";
					for(int i=0; i<tmpStrArr.length; i++){
						String tmpStr = tmpStrArr[i];
						text += tmpStr + "\n";
					}
				}else if(text.equals("")){
					text = inputvalue;
				}
			}
			
			// The fixed arguments are 0 and 100, plus an opacity of 1.0.
			int ret = PDFEditorJNI.addText(docref, pageNo, text, xpos, ypos, hsize, vsize, halignInt, valignInt, fontmode, fontfullpath, fontindex,
				fontsize, 0, 100, colorR, colorG, colorB, 1.0f);
	        if(ret != 1){
                return ret;
            }

	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return PDFEditor_ErrCode.RenderText_Exception;
	    }
                
		return 0;
	}

		/**
		 * Variant for ecc controls. Each character is drawn with its own addText call, and a
		 * shared cell width and letter spacing make the line fill wid exactly. A Hangul syllable
		 * or jamo takes two cells and every other character takes one. Errors return the native
		 * result or RenderText_ecc_Exception. width_pt, mLine and backColor are not used.
		 */
		private int RenderText(int pageNo, float x, float y, float wid,
		float hgt, String font, float fontsize, String fontColor, String halign,
		String valign, String inputvalue, String mLine, String backColor, String additional, String spacing, String width_pt, String xmlvalue) {
			try{
				float vsize,hsize,xpos,ypos;
				xpos = x;
				ypos = 0;
				if (additional.equals("true")) {
					ypos = PDFEditorJNI.getPageHgt(docref, pageNo) - hgt - y;
				} else {
					ypos = y;
				}
				float pageW = PDFEditorJNI.getPageWid(docref, pageNo);
				// For any nonzero page width, ratioX works out to 72/96 = 0.75.
				float docW = (pageW / 72) * 96;
				float ratioX = pageW / docW;
				hsize = wid;
				vsize = hgt;
				float defaultLeadingRatio = 1.2f;

				int halignInt = 2;
				if (halign.equals("left"))	halignInt = 1;
				if (halign.equals("center")) halignInt = 2;
				if (halign.equals("right")) halignInt = 3;

				int valignInt = 2;
				if (valign.equals("top"))	valignInt = 1;
				if (valign.equals("middle")) valignInt = 2;
				if (valign.equals("bottom")) valignInt = 3;

				Color color = ColorFromString(fontColor, 255);
				float colorR = color.getRed()/255.0f;
				float colorG = color.getGreen()/255.0f;
				float colorB = color.getBlue()/255.0f;

				String text = inputvalue;

				int fontmode = 1;
				String fontfullpath = "";
				int fontindex = 0;
				if (font.equals("바탕")) {
					fontfullpath = fontMap.get("바탕");
					fontindex = 0;
				} else if (font.equals("바탕체")) {
					fontfullpath = fontMap.get("바탕");
					fontindex = 1;
				} else if (font.equals("굴림")) {
					fontfullpath = fontMap.get("굴림");
					fontindex = 0;
				} else if (font.equals("굴림체")) {
					fontfullpath = fontMap.get("굴림");
					fontindex = 1;
				} else if (font.equals("맑은고딕")) {
					fontfullpath = fontMap.get("맑은고딕");
					fontindex = -1;
				} else if (font.equals("HY중고딕")) {
					fontfullpath = fontMap.get("HY중고딕");
					fontindex = -1;
				} else if (font.equals("HY신명조")) {
					fontfullpath = fontMap.get("HY신명조");
					fontindex = -1;
				} else {
					fontfullpath = fontMap.get("굴림");
					fontindex = 0;
				}

				// The two conversions cancel, so fontsize is unchanged. For example, 10 becomes
				// 7.5 and then 10 again.
				float fontSizePixel = fontsize * ratioX;
				fontsize = (fontSizePixel * 96) / 72;

				// spacing must parse as a float, or NumberFormatException ends the render. Spacing
				// "2" gives font_s = 1.5.
				float font_s = Float.parseFloat(spacing) * ratioX;
				// The cell width is taken from inputvalue, the same string being drawn. For "가A "
				// with wid 100 and font_s 1.5 there are 4 cells, so font_w = (100 - 6) / 4 = 23.5.
				float font_w = expectedFontWidth(inputvalue, wid, font_s);
				float nextPosx = xpos;
				char[] charArr = text.toCharArray();
				int ret = -999;
				// Stretches each glyph horizontally to fill its cell. With font_w 23.5 and a 7.5
				// font-pixel size, this comes to about 23.5 × 1.333 / 7.5 × 100, or roughly 418.
				float horizscaling = (((font_w * (docW / pageW) )/ fontSizePixel) * 100);
				// Each character is drawn at nextPosx inside the same hsize-wide box, with the
				// same alignment codes.
				for(int i = 0; i < charArr.length ; i++ ){
					char ch = charArr[i];
					CharBuffer cbuffer = CharBuffer.wrap(new String(String.valueOf(ch).getBytes("utf-8"), "utf-8").toCharArray());
					Charset eucKrCharset = Charset.forName("euc-kr");
					ByteBuffer bbuffer = eucKrCharset.encode(cbuffer);
					String str_euc = String.valueOf(ch); // EUC-KR 바이트를 플랫폼 문자셋으로 되돌리면 한글이 깨지므로 글자 그대로 넘긴다
					ret = PDFEditorJNI.addText(docref, pageNo, str_euc, nextPosx, ypos, hsize, vsize, halignInt, valignInt, fontmode, fontfullpath, fontindex,
								fontsize, 0, horizscaling, colorR, colorG, colorB, 1.0f);
					if(ret != 1){
						return ret;
					}

					if (String.valueOf(charArr[i]).equals(" ")) {
						nextPosx += font_s + font_w;
					} else if (0xAC00<=ch && ch<=0xD7A3 || 0x3131<=ch && ch<=0x318E) { // Hangul takes two cells
						// A two-cell character moves the pen by two spacings and two widths. For
						// the example above the steps are 25, 50 and 25, which sum to wid = 100.
						nextPosx += (font_s * 2) + (font_w * 2);
					} else {
						nextPosx += font_s + font_w;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return PDFEditor_ErrCode.RenderText_ecc_Exception;
			}
										
			return 0;
		}

	/**
	 * Returns the width of one cell. Every character counts as one cell except Hangul syllables
	 * and compatibility jamo, which count as two. The result is what is left of width after one
	 * spacing per cell, divided by the number of cells. For an empty text the float division by
	 * zero gives a non-finite result rather than an exception.
	 */
	private float expectedFontWidth(String text, float width, float spacing) {
		int nKor = 0;
		int nOther = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (!String.valueOf(ch).equals(" ")) {
				if ( 0xAC00<=ch && ch<=0xD7A3 || 0x3131<=ch && ch<=0x318E)
					nKor++;
				else
				nOther++;
			} else{
				nOther++;
			}
		}

		float expected = 0.0f;

		expected = ((width - (((nKor * 2) + nOther) * spacing)) / ((nKor * 2) + nOther));

		return expected;
				
	}
	
	/**
	 * Codes 1 to 5 map to PASSWORD, MONEY, DATE, TODAY and MASK, and any other number maps to
	 * NONE.
	 */
	private OUTPUT_FORMAT ConvertToOutputFormat(int num) {
		switch (num) {
			case 1:
				return OUTPUT_FORMAT.PASSWORD;
			case 2:
				return OUTPUT_FORMAT.MONEY;
			case 3:
				return OUTPUT_FORMAT.DATE;
			case 4:
				return OUTPUT_FORMAT.TODAY;
			case 5:
				return OUTPUT_FORMAT.MASK;
			default:
				return OUTPUT_FORMAT.NONE;
		}
						
	}

	/**
	 * Returns str rewritten by the format chosen with expNum. Parse failures in MONEY and DATE
	 * fall back to the raw string. A null str throws for every format except TODAY, and a null
	 * mask throws in MASK.
	 */
	private String ApplyOutputFormat(String str, int expNum, String mask, String maskexp){
				
		OUTPUT_FORMAT m_FieldOutFormat = ConvertToOutputFormat(expNum);
		String m_FieldUserMask = mask;
		// The mask character is the first character of maskexp. A null or empty maskexp gives the
		// character 0.
		char m_FieldUserMaskBase = (maskexp != null && maskexp.length()>0 ) ? maskexp.charAt(0) : 0;
		String m_FieldOutputString = "";
			switch (m_FieldOutFormat) {
				case NONE:
					m_FieldOutputString = str;
					break;
				// One "*" per character, so "abc" becomes "***".
				case PASSWORD:
					if (str.length() > 0) {
						m_FieldOutputString = "";
						for (int i = 0; i < str.length(); i++) {
							m_FieldOutputString += "*";
						}
					} else if (str.length() == 0) {
						m_FieldOutputString = "";
					}
					break;
				case MONEY:
					if (str.length() > 0) {
						try {
							// The value must parse as a long. "1234567" becomes "1,234,567". A
							// decimal point or spaces cause the raw string to be kept.
							DecimalFormat df = new DecimalFormat("#,##0");
							m_FieldOutputString = df.format(Long.parseLong(str));
						} catch (NumberFormatException ex) {
							m_FieldOutputString = str;
						}
					} else if (str.length() == 0) {
						m_FieldOutputString = "";
					}
					break; 				
				case DATE:
					if (str.length() > 0) {
						try{
							// The first eight characters are read as 4-2-2 digit groups, so
							// "12345678" becomes "1234-56-78". Strings shorter than eight or with
							// non-digits are kept unchanged, and characters after the eighth are
							// dropped.
							m_FieldOutputString = String.format("%04d-%02d-%02d"
							, Integer.parseInt(str.substring(0, 4)), Integer.parseInt(str.substring(4, 6)), Integer.parseInt(str.substring(6, 8)));
						}catch(Exception ex){
							m_FieldOutputString = str;
						}
					} else if (str.length() == 0) {
						m_FieldOutputString = "";
					}
					break;
				case TODAY:
					// Ignores str and prints today's date in the default time zone, with Korean
					// unit suffixes. MONTH is zero-based, hence the +1.
					Calendar cal = Calendar.getInstance();
					m_FieldOutputString = String.format("%04d년 %02d월 %02d일", cal.get(Calendar.YEAR),( cal.get(Calendar.MONTH)+1), cal.get(Calendar.DATE));
					break; 
				case MASK:
					// Masking is applied only when mask and str have the same non-zero length.
					// Otherwise str comes back unchanged.
					if ((m_FieldUserMask.length() > 0) && (str.length() > 0)) {
						// At each position where mask holds the mask character, that character is
						// output instead of str's. For mask "##-**", maskexp "*" and str "12345",
						// the result is "123**".
						if (m_FieldUserMask.length() == str.length()) {
							for (int i = 0; i < m_FieldUserMask.length(); i++) {
								if (m_FieldUserMask.charAt(i) != m_FieldUserMaskBase)
									m_FieldOutputString += str.charAt(i);
								else
									m_FieldOutputString += m_FieldUserMaskBase;
							}
						} else {
							m_FieldOutputString = str;
						}
					} else {
						m_FieldOutputString = str;
					}
					break;
			}
		
		return m_FieldOutputString;
	}

	/**
	 * Only msgStr is logged at debug level. The thrNum argument is not used.
	 */
	private void logWriter(long thrNum, String msgStr) {
		logger.debug(msgStr);
	}
	
	/**
	 * Joins the paths with ";" into one string for the native merge. A negative native result is
	 * returned as it is, and any other result gives 0. A null or empty list or result path is
	 * rejected with INVALID_METHOD_PARAMETER before any native call, and exceptions from the merge
	 * are rethrown as INTERNAL_SERVER_ERROR.
	 */
	public int merge(List<String> fileList, String resultPath) {
		if ((fileList == null || fileList.isEmpty()) || (resultPath == null || resultPath.isEmpty())) {
			throw new ServiceException(ServiceError.INVALID_METHOD_PARAMETER);
		}
		
		// A path that itself contains ";" would be split apart by this delimiter.
		String files = StringUtils.collectionToDelimitedString(fileList, ";");
		
		try {
			int nRet = PDFEditorJNI.mergeMultiPDF(files, resultPath);
			logger.debug("merge result : {}", nRet);
			
			if( nRet < 0 ) {
				return nRet;
			}
			
			return 0;
		} catch( Exception e ) {
			logger.error("Pdf merge error.", e);
			
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	/**
	 * Appends the images after sourcePdf and replaces that file in place. Each image is drawn onto
	 * a copy of currentDir/empty.pdf and saved as a temp PDF. sourcePdf and the temps are merged
	 * in list order into another temp file, the inputs are deleted, and the merged file is moved
	 * onto the sourcePdf path. Failures throw ServiceException. An empty image list still merges
	 * sourcePdf alone and rewrites it.
	 */
	public int attachImage(String sourcePdf, List<String> imagePathList) {
		String emptyPdf = currentDir+"/empty.pdf";
		int attachFileCount = imagePathList.size();
		
		List<String> mergeFileList = new ArrayList<String>();
		mergeFileList.add(sourcePdf);
		for( int i = 0; i < attachFileCount; i++) {
			// This overwrites the docref field, so it must not run while a Make on the same
			// instance has a document open.
			docref = PDFEditorJNI.openDocument(emptyPdf);
			
			if( docref <= 0 ) {
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "PDFEditorJNI.openDocument error." );
			}
			
			// The image box leaves a 25-point margin on each side of page 1. For example, a 595 by
			// 842 page gives a 545 by 792 box at (25, 25), centred by RenderImage2.
			float width = PDFEditorJNI.getPageWid(docref, 1)-50;
			float height = PDFEditorJNI.getPageHgt(docref, 1)-50;
			RenderImage2( 1, 25, 25, width, height, "center", imagePathList.get(i));
			
			File tempFile = null;
			try {
				// The index goes into the suffix so the temp names for each image can be told
				// apart.
				tempFile	= File.createTempFile("eform_pdf_", "_attach"+i+".pdf");
			} catch( IOException e ) {
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
			PDFEditorJNI.saveDocument(docref, tempFile.getAbsolutePath());
			PDFEditorJNI.closeDocument(docref);
			
			mergeFileList.add(tempFile.getAbsolutePath());
		}
		
		File tempFile = null;
		try {
			tempFile	= File.createTempFile("eform_pdf_", "_attach_all.pdf");
		} catch( IOException e ) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		
		// The source goes first in mergeFileList, so the merged output keeps the original pages
		// ahead of the image pages.
		if( merge(mergeFileList, tempFile.getAbsolutePath()) < 0 ) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "PDFEditorJNI.mergeMultiPDF error." );
		}
		
		// sourcePdf is in this list too, so it is deleted here. From this point the merged temp
		// file is its only copy until the move below succeeds.
		for( String deletePath : mergeFileList ) {
			File deleteFile = new File(deletePath);
			if( deleteFile.isFile() ) {
				FileUtils.deleteQuietly(deleteFile);
			}
		}
		
		File sourceFile = new File(sourcePdf);
		// renameTo can fail, for example across file systems. In that case the merged file is
		// copied to the source path and the temp is removed.
		if( !tempFile.renameTo( sourceFile ) ) {
			logger.warn(tempFile.getAbsolutePath()+" move to "+sourcePdf+" fail. try copy file.");
			
			try {
				FileUtils.copyFile(tempFile, sourceFile);
				
				FileUtils.deleteQuietly(tempFile);
			} catch (IOException e) {
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
		}
		
		return 0;
		
	}
	
	/**
	 * Resolves the pdfResource directory from the classpath and uses it as the resource root, then
	 * appends three images to a sample PDF. getResource returns null when the resource is absent,
	 * and url.getFile would then throw.
	 */
	public static void main(String[] args) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		URL url = null;
		if( cl == null ) {
			url = ClassLoader.getSystemResource("pdfResource");
		} else {
			url = cl.getResource("pdfResource");
		}
		File file = new File(url.getFile());
		String pdfResourceRootPath = file.getAbsolutePath();
		// Any trailing "/" is stripped, because currentDir is joined with paths that start with
		// "/".
		if( pdfResourceRootPath.endsWith("/") ) {
			pdfResourceRootPath = pdfResourceRootPath.substring(0, pdfResourceRootPath.length() -1);
		}
		
		PDFEditor pdfEditor = new PDFEditor(pdfResourceRootPath, "");
		String pdfPath = "D:\\home\\test\\sample.pdf";
		
		List<String> imgFiles = new ArrayList<String>();

		imgFiles.add("D:\\home\\test\\Hydrangeas.jpg");
		imgFiles.add("D:\\home\\test\\Jellyfish.jpg");
		imgFiles.add("D:\\home\\test\\Koala.jpg");
		
		pdfEditor.attachImage(pdfPath, imgFiles);
	}
	
}
