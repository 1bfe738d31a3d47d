/*
 * Builds the ControlData list that the PDF editor draws, from two kinds of XML file. LoadFrmInfo
 * reads a form file and records each page's height in pageHgt, remembering the path in frmPath.
 * LoadFrmControl reloads that info whenever the path differs, then turns every field under each
 * page into a control, flipping its top-left box into bottom-left PDF coordinates. LoadDataXML
 * then fills those same controls with input values by name and appends pen-drawing and additional
 * ecc controls. The public load methods report their outcome as a PDFEditor_ErrCode int.
 */
package com.quariro.server.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 서식 메타 XML(필드 정의)과 데이터 XML(입력값)을 읽어 PDFEditor 가 그리는 ControlData 목록을 만든다.
 * <pre>
 * 메타 XML : &lt;form version [maker="cox"]&gt;&lt;fileName&gt;x.pdf&lt;/fileName&gt;&lt;body&gt;&lt;page no width height&gt;
 *            &lt;field name type&gt;&lt;properties x y width height/&gt;&lt;propertiesEx font fontSize ... /&gt;&lt;/field&gt;...
 * 데이터 XML: DataXmlParser 가 쓰는 &lt;formdatas version="1.0"&gt; (formdata/field, RedPens/RedPen/stroke, Additional/page/field)
 * </pre>
 * 메타 XML 의 좌표는 페이지 좌상단 기준 point. PDFEditor 는 PDF 좌표(좌하단 기준, 상자의 좌하단 모서리)를 받으므로
 * page@height 로 바꾼다 (없으면 fileName 의 PDF 페이지 높이). Additional 필드(ecc, additional=true)는 PDFEditor 가 직접 바꾼다.
 */
public class FrmManager {
	private static final Logger logger = LoggerFactory.getLogger(FrmManager.class);

	/**
	 * Only the cox maker is known; LoadFrmInfo stores null in _FrmMaker for any other maker value,
	 * and LoadFrmControl rejects that.
	 */
	public enum eFrmMaker {
		FRM_COX
	}

	/**
	 * Starts as FRM_COX and is overwritten by each LoadFrmInfo call that gets as far as parsing
	 * the file.
	 */
	public eFrmMaker _FrmMaker = eFrmMaker.FRM_COX;

	/**
	 * Path of the last form file whose page heights all loaded; it is null after a failed load, so
	 * LoadFrmControl reads the file again next time.
	 */
	private String frmPath;

	/**
	 * Maps page number to page height in points; LoadFrmInfo fills it and makeControl reads it to
	 * flip y, treating a page missing here as height 0.
	 */
	private Map<Integer, Float> pageHgt = new HashMap<Integer, Float>();

	private XPath xpath = XPathFactory.newInstance().newXPath();

	/**
	 * Parses the form file, takes maker from the root element, then records a height for every
	 * body/page, either from its height attribute or from the PDF named by the root's fileName.
	 * Returns SUCCESS or the code for the exception type; a height that is not a number is
	 * reported under the XPath error code.
	 */
	public int LoadFrmInfo(String FrmPath) {
		try {
			Document doc = parse(FrmPath);
			String maker = doc.getDocumentElement().getAttribute("maker");
			// An absent maker attribute reads as empty and counts as cox.
			_FrmMaker = (maker.isEmpty() || maker.equalsIgnoreCase("cox")) ? eFrmMaker.FRM_COX : null;
			// Both are reset before reading, so an early return leaves no heights from an earlier
			// form and no cached path.
			pageHgt.clear();
			frmPath = null;
			// Handle of the PDF opened for missing heights; 0 means not yet opened, so the PDF is
			// opened at most once per call, however many pages lack a height.
			int docref = 0;
			try {
				NodeList pages = (NodeList) xpath.evaluate("//body/page", doc, XPathConstants.NODESET);
				for (int i = 0; i < pages.getLength(); i++) {
					Element page = (Element) pages.item(i);
					int no = pageNo(page, i);
					String h = page.getAttribute("height");
					if (h.isEmpty()) {
						// 높이가 없으면 메타 XML 옆의 원본 PDF 에서 읽는다
						String pdf = xpath.evaluate("/*/fileName", doc).trim();
						// fileName is resolved against the form file's own folder; for example,
						// form /forms/a.xml with fileName a.pdf opens /forms/a.pdf.
						if (docref == 0 && !pdf.isEmpty()) {
							docref = PDFEditorJNI.openDocument(new File(new File(FrmPath).getAbsoluteFile().getParentFile(), pdf).getPath());
						}
						// A page with no height attribute aborts the whole load when its PDF could
						// not be opened or gives no positive height, for example when fileName is
						// empty.
						float ph = docref > 0 ? PDFEditorJNI.getPageHgt(docref, no) : 0;
						if (ph <= 0) {
							logger.error("no page height for page {} : {}", no, FrmPath);
							return PDFEditor_ErrCode.LoadFrmInfo_PDFNULL;
						}
						pageHgt.put(no, ph);
					} else {
						pageHgt.put(no, Float.parseFloat(h));
					}
				}
			} finally {
				// Runs on every exit path, including the early error return above.
				if (docref > 0) PDFEditorJNI.closeDocument(docref);
			}
			// Set only after all heights are in, so a cached path always comes with complete
			// heights.
			frmPath = FrmPath;
			return PDFEditor_ErrCode.SUCCESS;
		} catch (SAXException e) {
			logger.error("LoadFrmInfo : {}", e.toString());
			return PDFEditor_ErrCode.LoadFrmInfo_SAXException;
		} catch (IOException e) {
			logger.error("LoadFrmInfo : {}", e.toString());
			return PDFEditor_ErrCode.LoadFrmInfo_IOException;
		} catch (ParserConfigurationException e) {
			return PDFEditor_ErrCode.LoadFrmInfo_ParserConfigurationException;
		} catch (XPathExpressionException | NumberFormatException e) {
			logger.error("LoadFrmInfo : {}", e.toString());
			return PDFEditor_ErrCode.LoadFrmInfo_XPathExpressionException;
		}
	}

	/**
	 * Appends one control per field of each body/page to controls, loading page heights first when
	 * the file differs from the cached one. Stops at the first field with an unknown type or a bad
	 * number and returns an error; controls appended before that stay in the list.
	 */
	public int LoadFrmControl(String FrmPath, ArrayList<ControlData> controls) {
		if (!FrmPath.equals(frmPath)) {
			int ret = LoadFrmInfo(FrmPath);
			// A nonzero code from LoadFrmInfo is passed straight through.
			if (ret != 0) return ret;
		}
		if (_FrmMaker != eFrmMaker.FRM_COX) {
			return PDFEditor_ErrCode.LoadFrmControl_eFrmMaker;
		}
		Document doc;
		try {
			// The form is parsed again here because LoadFrmInfo keeps only the heights, not the
			// document.
			doc = parse(FrmPath);
		} catch (SAXException e) {
			return PDFEditor_ErrCode.LoadFrmControl_SAXException;
		} catch (IOException e) {
			return PDFEditor_ErrCode.LoadFrmControl_IOException;
		} catch (ParserConfigurationException e) {
			return PDFEditor_ErrCode.LoadFrmControl_ParserConfigurationException;
		}
		try {
			NodeList pages = (NodeList) xpath.evaluate("//body/page", doc, XPathConstants.NODESET);
			for (int i = 0; i < pages.getLength(); i++) {
				// Page numbers are derived the same way as in LoadFrmInfo, so they match the
				// pageHgt keys.
				int no = pageNo((Element) pages.item(i), i);
				for (Element field : children((Element) pages.item(i), "field")) {
					ControlData cd = makeControl(field, null, no);
					if (cd == null) {
						logger.error("unknown control type {} : {}", field.getAttribute("type"), field.getAttribute("name"));
						return PDFEditor_ErrCode.LoadControls_default;
					}
					controls.add(cd);
				}
			}
		} catch (XPathExpressionException e) {
			return PDFEditor_ErrCode.LoadControls_XPathExpressionException;
		} catch (NumberFormatException e) {
			logger.error("LoadFrmControl : {}", e.toString());
			return PDFEditor_ErrCode.LoadControls_default;
		}
		return PDFEditor_ErrCode.SUCCESS;
	}

	/**
	 * Reads a data file whose root version is 1.0 and writes its values into the given controls,
	 * then appends red-pen and additional ecc controls to the same list. Any failure after
	 * parsing, such as a bad number or undecodable Base64, returns LoadDataXML_Exception; changes
	 * and additions made before the failure remain.
	 */
	public int LoadDataXML(String XmlPath, ArrayList<ControlData> controls) {
		Document doc;
		try {
			doc = parse(XmlPath);
		} catch (SAXException e) {
			return PDFEditor_ErrCode.LoadDataXML_SAXException;
		} catch (IOException e) {
			return PDFEditor_ErrCode.LoadDataXML_IOException;
		} catch (ParserConfigurationException e) {
			return PDFEditor_ErrCode.LoadDataXML_ParserConfigurationException;
		}
		try {
			if (!"1.0".equals(doc.getDocumentElement().getAttribute("version"))) {
				return PDFEditor_ErrCode.LoadDataXML_FrmVersion;
			}
			File dir = new File(XmlPath).getAbsoluteFile().getParentFile();
			// 입력값: 같은 이름이 여러 번이면 컨트롤 순서대로
			Map<ControlData, Boolean> done = new IdentityHashMap<ControlData, Boolean>();
			// Matching goes by identity through done, so each control takes at most one value; for
			// example, three addr fields against two addr controls fill both and drop the third.
			// Red-pen controls never take formdata values, and a name with no free control is
			// skipped.
			NodeList fields = (NodeList) xpath.evaluate("/*/formdata/field", doc, XPathConstants.NODESET);
			for (int i = 0; i < fields.getLength(); i++) {
				Element field = (Element) fields.item(i);
				ControlData cd = null;
				for (ControlData c : controls) {
					if (c.id.equals(field.getAttribute("name")) && !done.containsKey(c) && !"redpen".equals(c.type)) {
						cd = c;
						break;
					}
				}
				if (cd == null) continue;
				done.put(cd, Boolean.TRUE);
				setValue(cd, field, dir);
			}
			// 펜 그림: stroke 마다 색/투명도가 있으면 그 값, 없으면 RedPen 의 값. 색이 바뀌면 컨트롤을 나눈다
			NodeList pens = (NodeList) xpath.evaluate("/*/RedPens/RedPen", doc, XPathConstants.NODESET);
			for (int i = 0; i < pens.getLength(); i++) {
				Element pen = (Element) pens.item(i);
				// The page number both names the control, for example redpen3, and places it.
				int no = Integer.parseInt(pen.getAttribute("no"));
				// Reset for each RedPen, so strokes of different RedPen elements never share a
				// control.
				ControlData_RedPen cd = null;
				for (Element stroke : children(pen, "stroke")) {
					String color = stroke.hasAttribute("color") ? stroke.getAttribute("color") : pen.getAttribute("color");
					String a = stroke.hasAttribute("alpha") ? stroke.getAttribute("alpha") : pen.getAttribute("alpha");
					// A missing alpha means opaque, and values above 1 are clamped, so 1.5 becomes
					// 1.
					float alpha = a.isEmpty() ? 1f : Math.min(1f, Float.parseFloat(a));
					// A new control starts on the first stroke and whenever colour or alpha
					// differs from the current control's; consecutive strokes with the same values
					// join one control, whose box is 0,0 with the RedPen's width and height.
					if (cd == null || !color.equals(cd.penColor) || alpha != cd.alpah) {
						cd = new ControlData_RedPen("redpen" + no, "redpen");
						cd.SetAttribute(0, 0, num(pen, "width"), num(pen, "height"), "", no);
						cd.SetAttributeEx(color, alpha);
						controls.add(cd);
					}
					// Stroke text is a comma-separated list of points, each holding x, y and an
					// optional thickness separated by spaces. For example, "10 20 2, 30 40" gives
					// (10,20,2) and (30,40,1), and an entry with fewer than two numbers is
					// skipped.
					for (String pt : stroke.getTextContent().split(",")) {
						String[] xyz = pt.trim().split("\\s+");
						if (xyz.length < 2) continue;
						cd.points.add(new PenStrokeInfo(Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]),
								xyz.length > 2 ? Float.parseFloat(xyz[2]) : 1f));
					}
					// The end marker closes each stroke, so several strokes in one control stay
					// separate.
					cd.points.add(new PenStrokeInfo(PDFEditorJNI.STROKE_END, PDFEditorJNI.STROKE_END, PDFEditorJNI.STROKE_END));
				}
			}
			// 추가 필드: 글자 간격을 두고 찍는 ecc
			NodeList pages = (NodeList) xpath.evaluate("/*/Additional/page", doc, XPathConstants.NODESET);
			for (int i = 0; i < pages.getLength(); i++) {
				// Additional pages must carry a no attribute; an empty one fails parseInt and with
				// it the whole call.
				int no = Integer.parseInt(((Element) pages.item(i)).getAttribute("no"));
				for (Element field : children((Element) pages.item(i), "field")) {
					// Forcing the ecc type marks the control as additional, so makeControl leaves
					// its y as written and never returns null here.
					ControlData cd = makeControl(field, "ecc", no);
					setValue(cd, field, dir);
					controls.add(cd);
				}
			}
		} catch (XPathExpressionException e) {
			return PDFEditor_ErrCode.LoadDataXML_XPathExpressionException;
		} catch (Exception e) {
			logger.error("LoadDataXML : {}", e.toString());
			return PDFEditor_ErrCode.LoadDataXML_Exception;
		}
		return PDFEditor_ErrCode.SUCCESS;
	}

	/**
	 * Creates the control for one field from its properties and propertiesEx children, using
	 * defaults for absent attributes, and sets its box on page no. forceType replaces the field's
	 * own type; a type not handled below gives null.
	 */
	private ControlData makeControl(Element field, String forceType, int no) {
		String name = field.getAttribute("name");
		// The field's type is matched case-insensitively, so Edit and EDIT both become edit.
		String type = forceType != null ? forceType : field.getAttribute("type").toLowerCase();
		Element pr = child(field, "properties");
		Element ex = child(field, "propertiesEx");
		String font = a(ex, "font", "굴림"), size = a(ex, "fontSize", ""), color = a(ex, "fontColor", "0,0,0");
		String ha = a(ex, "halign", "left"), va = a(ex, "valign", "middle"), value = a(ex, "value", "");
		// A non-integer expNum throws NumberFormatException to the caller.
		int expNum = Integer.parseInt(a(ex, "expNum", "0"));
		ControlData cd;
		switch (type) {
		case "edit":
			ControlData_Edit edit = new ControlData_Edit(name, type);
			edit.SetAttributeEx(font, size, ha, va, value, expNum, a(ex, "maxStrLen", ""), a(ex, "entry", ""), a(ex, "mLine", "false"),
					a(ex, "tip", ""), a(ex, "inputctrl", ""), a(ex, "mask", ""), a(ex, "maskexp", ""), color, a(ex, "backColor", ""));
			edit.xmlvalue = value;
			cd = edit;
			break;
		case "label":
			ControlData_Label label = new ControlData_Label(name, type);
			label.SetAttributeEx(font, size, ha, va, value, expNum, a(ex, "maxStrLen", ""), a(ex, "entry", ""), a(ex, "mLine", "false"),
					a(ex, "tip", ""), a(ex, "inputctrl", ""), a(ex, "mask", ""), a(ex, "maskexp", ""), color, a(ex, "backColor", ""),
					a(ex, "verification", ""), a(ex, "encrypt", "false"), a(ex, "gather", ""));
			label.xmlvalue = value;
			cd = label;
			break;
		case "ecc":
			ControlData_Ecc ecc = new ControlData_Ecc(name, type);
			ecc.SetAttributeEx(font, size, ha, va, value, expNum, a(ex, "maxStrLen", ""), a(ex, "entry", ""), a(ex, "mLine", "false"),
					a(ex, "tip", ""), a(ex, "inputctrl", ""), a(ex, "mask", ""), a(ex, "maskexp", ""), color, a(ex, "backColor", ""),
					a(ex, "verification", ""), a(ex, "encrypt", "false"), a(ex, "gather", ""), a(ex, "letterSpacing", "0"),
					a(ex, "letterWidth", "0"), a(ex, "additional", forceType != null ? "true" : "false"));
			ecc.xmlvalue = value;
			cd = ecc;
			break;
		case "combo":
			ControlData_Combo combo = new ControlData_Combo(name, type);
			combo.SetAttributeEx(font, size, ha, va, a(ex, "data", ""), color, a(ex, "backColor", ""), value);
			combo.xmlvalue = value;
			cd = combo;
			break;
		case "check":
			ControlData_Check check = new ControlData_Check(name, type);
			check.SetAttributeEx(a(ex, "value", "false"), a(ex, "shape", ""), font, size, color, a(ex, "str", ""), ha, va);
			cd = check;
			break;
		case "radio":
			ControlData_Radio radio = new ControlData_Radio(name, type);
			radio.SetAttributeEx(a(ex, "value", "false"), a(ex, "groupNo", ""), a(ex, "shape", ""), font, size, color, a(ex, "str", ""), ha, va);
			cd = radio;
			break;
		case "image":
			ControlData_Image image = new ControlData_Image(name, type);
			image.SetAttributeEx(a(ex, "scale", "1"), a(ex, "inputctrl", ""), a(ex, "tip", ""), value, a(ex, "data", ""));
			image.halign = a(ex, "halign", "center");
			cd = image;
			break;
		// sign is handled as pen, and the control's type is stored as pen.
		case "pen":
		case "sign":
			ControlData_Pen pen = new ControlData_Pen(name, "pen");
			// The pen font size is rounded to a whole number, so 10.6 becomes 11; an empty size
			// stays empty.
			pen.SetAttributeEx(font, size.isEmpty() ? "" : String.valueOf(Math.round(Float.parseFloat(size))), a(ex, "halign", "center"), va,
					value, a(ex, "penWidth", ""), a(ex, "penColor", ""));
			pen.inputvalue = value;
			cd = pen;
			break;
		default:
			return null;
		}
		float x = num(pr, "x"), y = num(pr, "y"), w = num(pr, "width"), h = num(pr, "height");
		// 좌상단 기준 -> PDF 좌표. additional 인 ecc 는 PDFEditor 가 바꾼다
		if (!(cd instanceof ControlData_Ecc && "true".equals(((ControlData_Ecc) cd).additional))) {
			// Flips from top-left to the bottom-left corner of the box: with page height 842, y
			// 100 and height 20, the PDF y is 842 - 100 - 20 = 722.
			Float ph = pageHgt.get(no);
			y = (ph == null ? 0 : ph) - y - h;
		}
		cd.SetAttribute(x, y, w, h, "", no);
		return cd;
	}

	/**
	 * Copies one data field into a control: the value and linevalue text (decoded when encrypt is
	 * true), image or pen values turned into file paths, and a numeric font child taken as the
	 * font size.
	 */
	private void setValue(ControlData cd, Element field, File dir) {
		boolean encrypt = "true".equals(field.getAttribute("encrypt"));
		String value = text(field, "value");
		// Without a linevalue child the line value equals value; a missing value child gives an
		// empty string.
		String line = child(field, "linevalue") == null ? value : text(field, "linevalue");
		if (encrypt) {
			// DataXmlParser 가 base64 로 쓴 값
			value = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
			line = new String(Base64.getMimeDecoder().decode(line), StandardCharsets.UTF_8);
		}
		// An empty image or pen value stays empty rather than becoming a folder path.
		if ((cd instanceof ControlData_Image || cd instanceof ControlData_Pen) && !value.isEmpty()) {
			value = imagePath(dir, value);
		}
		cd.inputvalue = value;
		// Only these four types keep a separate line value; the others receive value alone.
		if (cd instanceof ControlData_Edit) ((ControlData_Edit) cd).xmlvalue = line;
		if (cd instanceof ControlData_Label) ((ControlData_Label) cd).xmlvalue = line;
		if (cd instanceof ControlData_Combo) ((ControlData_Combo) cd).xmlvalue = line;
		if (cd instanceof ControlData_Ecc) ((ControlData_Ecc) cd).xmlvalue = line;
		String font = text(field, "font").trim();
		// Only a plain decimal such as 12 or 10.5 replaces the font size; text such as 12pt, or an
		// empty font, leaves it unchanged.
		if (cd instanceof ControlDataWithFont && font.matches("\\d+(\\.\\d+)?")) {
			((ControlDataWithFont) cd).fontSize = Float.parseFloat(font);
		}
	}

	// 이미지 파일 이름은 데이터 XML 폴더 기준
	private static String imagePath(File dir, String value) {
		// Tries the name as given, resolving relative names under dir. If that is not an existing
		// file, it falls back to the last path segment under dir, splitting on either slash; for
		// example, a missing C:\scan\sig.png becomes dir/sig.png. The last candidate is returned
		// even if it does not exist.
		File f = new File(value);
		if (!f.isAbsolute()) f = new File(dir, value);
		if (!f.isFile()) f = new File(dir, value.substring(Math.max(value.lastIndexOf('\\'), value.lastIndexOf('/')) + 1));
		return f.getPath();
	}

	/**
	 * A page without a no attribute takes its 1-based position in document order.
	 */
	private static int pageNo(Element page, int index) {
		String no = page.getAttribute("no");
		return no.isEmpty() ? index + 1 : Integer.parseInt(no);
	}

	/**
	 * Builds a new DOM parser for each call, with external general and parameter entities and
	 * external DTD loading turned off.
	 */
	private static Document parse(String path) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf.newDocumentBuilder().parse(new File(path));
	}

	/**
	 * Returns only direct children with exactly that node name, in document order; deeper
	 * descendants are not searched.
	 */
	private static List<Element> children(Element el, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) list.add((Element) n);
		}
		return list;
	}

	private static Element child(Element el, String name) {
		List<Element> list = children(el, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element el, String name) {
		Element c = child(el, name);
		return c == null ? "" : c.getTextContent();
	}

	/**
	 * An empty attribute counts as absent, so name="" yields the default; a null element also
	 * yields the default.
	 */
	private static String a(Element el, String name, String def) {
		String v = el == null ? "" : el.getAttribute(name);
		return v.isEmpty() ? def : v;
	}

	/**
	 * An absent attribute gives 0; any other non-number throws NumberFormatException.
	 */
	private static float num(Element el, String name) {
		return Float.parseFloat(a(el, name, "0"));
	}
}
