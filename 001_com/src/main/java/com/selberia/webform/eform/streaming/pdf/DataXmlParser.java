/*
 * Converts between a form's meta XML and a data XML. Writing turns user input into a data document
 * plus image files, and reading turns a data document back into a name-to-value map. On write, the
 * meta document's pages decide which fields are emitted, drawings become pen strokes, and optional
 * extra fields go into their own section. All of these land in one DOM built with fixed sections
 * that each append step finds by tag name. Images are stored as files beside the data XML with
 * only their names kept inside it, so reading resolves them against that folder and turns them
 * back into data URIs. Parse, transform and file errors are rethrown as ServiceException.
 */
package com.selberia.webform.eform.streaming.pdf;

import com.google.common.io.Files;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.utils.Util;
import com.selberia.webform.eform.streaming.data.DataMap;
import com.selberia.webform.eform.streaming.data.Drowing;
import com.selberia.webform.eform.streaming.data.UserData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps no per-call fields; each call builds its own documents and files, and only the logger is
 * shared.
 */
public class DataXmlParser {
    private static final Logger logger = LoggerFactory.getLogger(DataXmlParser.class);

    /**
     * Both paths are wrapped in File, so dataXmlPath must not be null here; new File with a null
     * String throws NullPointerException.
     */
    public File write(String metaXmlPath, String dataXmlPath, UserData userData,
            List<EformAdditionalData> addtionalDataList) {
        return write(new File(metaXmlPath), new File(dataXmlPath), userData, addtionalDataList);
    }

    /**
     * Passes no extra fields, so the data document gets no additional section.
     */
    public File write(File metaXml, File dataXml, UserData userData) {
        return write(metaXml, dataXml, userData, null);
    }

    /**
     * With no data path the four-argument write creates a fresh temporary folder for the XML and
     * its images.
     */
    public File write(File metaXml, UserData userData, List<EformAdditionalData> additionalDataList) {
        return write(metaXml, null, userData, additionalDataList);
    }

    /**
     * Parses the meta XML, builds the empty data skeleton, fills the field, pen and additional
     * sections, then serializes the result and returns the written file. Image files are written
     * into the data file's folder while fields are built, before the XML itself is saved.
     */
    public File write(File metaXml, File dataXml, UserData userData, List<EformAdditionalData> additionalDataList) {
        Document metaDoc = readXml(metaXml);
        // This flag and appendAdditionalData must agree: that method looks up the additional
        // element with item(0), which only exists when the list is non-null and non-empty.
        boolean hasAdditionalData = (additionalDataList != null && !additionalDataList.isEmpty()) ? true : false;
        Document dataDoc = makeDocument(metaXml.getName(), hasAdditionalData);
        File saveFolder = null;
        if (dataXml == null) {
            // 저장 폴더가 없으면 요청마다 새 임시 폴더: 같은 양식을 동시에 써도 이미지 파일 이름이 겹치지 않는다
            try {
                dataXml = new File(java.nio.file.Files.createTempDirectory("eform_pdf_").toFile(), "eform_pdf_data.xml");
            } catch (IOException e) {
                throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
            }
        }
        // dataXml is set by this point, so the images always have a folder; a failed mkdirs is not
        // checked and only shows up when files are written.
        if (dataXml != null) {
            saveFolder = dataXml.getParentFile();
            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }
        }
        // The form code prefixes image file names, e.g. meta file "F01.xml" gives "F01"; replace
        // removes every ".xml" in the name.
        String formCode = metaXml.getName().replace(".xml", "");
        // userData must not be null, and its page list is indexed by each page's position in the
        // meta document.
        appendUserData2(formCode, saveFolder, dataDoc, metaDoc, userData.getPageList());
        appendPenData(saveFolder, dataDoc, userData.getDrowingList());
        appendAdditionalData(saveFolder, dataDoc, additionalDataList);

        return writeDataToFile(dataDoc, dataXml);
    }

    public DataMap read(String metaXml, String dataXmlPath) {
        return read(new File(metaXml), new File(dataXmlPath));
    }

    /**
     * Walks every field element in the data document and keeps the non-blank values, decoded and
     * with images inlined, keyed by field name. Fields with no match in the meta map give null and
     * are dropped.
     */
    public DataMap read(File metaXml, File dataXml) {
        DataMap inputData = new DataMap();
        Document metaDoc = readXml(metaXml);
        Document dataDoc = readXml(dataXml);
        Map<String, MetaFormField> metaFormFieldMap = getMetaFormFieldMap(metaDoc);
        // Fields written into the additional section share this tag, so they are visited too; they
        // have no display attribute and pass the check below.
        NodeList fieldNodes = dataDoc.getElementsByTagName(NodeNames.FIELD.getValue());
        Element fieldEl;
        int nodeLength = fieldNodes.getLength();
        for (int i = 0; i < nodeLength; i++) {
            fieldEl = (Element) fieldNodes.item(i);
            String display = fieldEl.getAttribute(AttributeNames.DISPLAY.getValue());
            // getAttribute returns "" for a missing attribute, so only an explicit "false" skips a
            // field.
            if (display.equals("false"))
                continue;
            String key = fieldEl.getAttribute(AttributeNames.NAME.getValue());
            MetaFormField metaFormField = metaFormFieldMap.get(key);
            String value = readFieldValue(dataXml, fieldEl, key, metaFormField);
            // Blank values are not stored, so the returned map holds only filled fields.
            if (value != null && value.trim().length() > 0) {
                inputData.put(key, value);
            }
        }
        return inputData;
    }

    /**
     * Parses a file into a DOM with entity expansion and external DTD loading turned off.
     * Configuration, parse and read errors are all wrapped as PDF_CONVERT_ERROR.
     */
    public Document readXml(File xmlFile) {

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            // external entities are not resolved
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builderFactory.setExpandEntityReferences(false);
            builder = builderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }
        try {
            return builder.parse(xmlFile);
        } catch (SAXException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        } catch (IOException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }
    }

    /**
     * Builds the empty data skeleton in a fixed order: form name, form data, pens, the optional
     * additional section, and creation time. The append steps later fetch these sections by tag
     * name, so each must exist before they run.
     */
    private Document makeDocument(String formName, boolean hasAdditionalData) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = builderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }
        Document doc = builder.newDocument();

        doc.setXmlVersion("1.0");
        Element formDatasEl = doc.createElement(NodeNames.FORM_DATAS.getValue());
        formDatasEl.setAttribute(AttributeNames.VERSION.getValue(), "1.0");

        Element formNameEl = doc.createElement(NodeNames.FORM_NAME.getValue());
        // CDATA keeps any markup characters in the name from being parsed as XML.
        formNameEl.appendChild(doc.createCDATASection(formName));
        formDatasEl.appendChild(formNameEl);

        Element formDataEl = doc.createElement(NodeNames.FORM_DATA.getValue());
        formDatasEl.appendChild(formDataEl);

        Element pensEl = doc.createElement(NodeNames.PENS.getValue());
        formDatasEl.appendChild(pensEl);

        if (hasAdditionalData) {
            Element addtionalEl = doc.createElement(NodeNames.ADDITIONAL.getValue());
            formDatasEl.appendChild(addtionalEl);
        }

        Element createDateEl = doc.createElement(NodeNames.CREATE_DATE.getValue());
        // Stamps the document with the time it was built, as formatted by Util.getDateTime.
        createDateEl.appendChild(doc.createCDATASection(Util.getDateTime()));
        formDatasEl.appendChild(createDateEl);
        doc.appendChild(formDatasEl);
        return doc;
    }

    /**
     * For each page in the meta document, emits one data field per element child of the page, in
     * meta order, with the matching user value looked up by the field's name attribute.
     */
    private void appendUserData2(String formCode, File saveFolder, Document dataDoc, Document metaDoc,
            List<DataMap> pageList) {
        Node formDataEl = dataDoc.getElementsByTagName(NodeNames.FORM_DATA.getValue()).item(0);
        NodeList pages = metaDoc.getElementsByTagName(NodeNames.PAGE.getValue());
        for (int pageIndex = 0; pageIndex < pages.getLength(); pageIndex++) {
            Node page = pages.item(pageIndex);

            Node parentNode = page.getParentNode();
            // Only pages directly under the meta body are used; other page elements are skipped,
            // but they still use up an index in pageList.
            if (parentNode == null || !NodeNames.META_BODY.getValue().equals(parentNode.getNodeName()))
                continue;
            // pageList must hold an entry at every index used here, or get throws
            // IndexOutOfBoundsException.
            DataMap inputData = pageList.get(pageIndex);
            NodeList fieldList = page.getChildNodes();
            for (int fieldIndex = 0; fieldIndex < fieldList.getLength(); fieldIndex++) {
                if (fieldList.item(fieldIndex).getNodeType() != Node.ELEMENT_NODE)
                    continue; // field 사이의 공백, 줄바꿈
                Element field = (Element) fieldList.item(fieldIndex);
                String key = field.getAttribute("name");
                Object value = null;
                // A key missing from the user data leaves value null, which makeFieldElement
                // replaces with the default for the field's type.
                if (inputData.containsKey(key)) {
                    value = inputData.get(key);
                }
                Element fieldEl = makeFieldElement(formCode, saveFolder, dataDoc, key, value, field);
                formDataEl.appendChild(fieldEl);
            }
        }
    }

    /**
     * Builds one data field from the meta field's type. Text-like types get a font and line value.
     * Pen and image values are saved as files. Check and radio values default to "false". Edit
     * values may be Base64-encoded.
     */
    private Element makeFieldElement(String formCode, File saveFolder, Document dataDoc, String key, Object value,
            Element meta) {
        Element el = null;
        String strValue = (value == null) ? null : value.toString();
        FieldTypes type = FieldTypes.getByValue(meta.getAttribute(AttributeNames.TYPE.getValue()));
        el = dataDoc.createElement(NodeNames.FIELD.getValue());
        el.setAttribute(AttributeNames.DISPLAY.getValue(), "true");
        el.setAttribute(AttributeNames.NAME.getValue(), key);
        // The element is created before the check, but a null type from getByValue throws before
        // it is used.
        if (type == null) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Unknown field type.");
        }
        switch (type) {
            case LABEL:
            case COMBO:
                if (strValue == null)
                    strValue = "";
                setFieldValue(el, meta, strValue, true, strValue, false);
                break;
            case PEN:
            case IMAGE:
                if (strValue == null)
                    strValue = "";
                // A non-empty value is written out as an image file and replaced by that file's
                // name; an empty value stays empty and no file is made.
                if (strValue != null && !strValue.isEmpty()) {
                    strValue = saveImage(formCode, saveFolder, key, strValue);
                }
                setFieldValue(el, meta, strValue, false, null, false);
                break;
            case CHECK:
            case RADIO:
                if (strValue == null)
                    strValue = "false";
                setFieldValue(el, meta, strValue, false, null, false);
                break;
            case EDIT:
                // 주민번호 등이 존재할수 있기 때문에 base64 encoding
                if (strValue == null)
                    strValue = "";
                // The meta field must have a propertiesEx child or this throws
                // NullPointerException. Boolean.valueOf is true only for "true" in any case, e.g.
                // "TRUE" gives true and "yes" gives false.
                boolean isEncrypt = Boolean.valueOf(((Element) meta.getElementsByTagName(NodeNames.PROPERTIES_EX.getValue()).item(0))
                        .getAttribute(AttributeNames.ENCRYPT.getValue())); // 읽을 때(getMetaFormFieldMap)처럼 propertiesEx@encrypt
                if (isEncrypt) {
                    strValue = encrpytValue(key, strValue);
                }
                // Types not listed above, such as SIGN, fall to the default branch and throw.
                setFieldValue(el, meta, strValue, true, strValue, isEncrypt);
                break;
            default:
                throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Unknown field type.");
        }
        return el;
    }

    /**
     * Appends a value element holding the value in CDATA. It optionally adds a font element with
     * the meta font size, a line value element and an encrypt="true" marker.
     */
    private void setFieldValue(Element el, Element meta, String value, boolean setFont, String lineValue,
            boolean encrypt) {
        Document dataDoc = el.getOwnerDocument();
        Element valueEl = dataDoc.createElement(NodeNames.VALUE.getValue());
        valueEl.appendChild(dataDoc.createCDATASection(value));
        el.appendChild(valueEl);
        if (setFont) {
            // A missing font size attribute yields an empty font element rather than an error.
            Element propertiesExEl = (Element) meta.getElementsByTagName(NodeNames.PROPERTIES_EX.getValue()).item(0);
            String fontSize = propertiesExEl.getAttribute(AttributeNames.FONT_SIZE.getValue());
            Element fontEl = dataDoc.createElement(NodeNames.FONT.getValue());
            fontEl.setTextContent(fontSize);
            el.appendChild(fontEl);
        }
        // lineValue only acts as a switch here; the line value element always copies value.
        if (lineValue != null) {
            Element lineValueEl = dataDoc.createElement(NodeNames.LINE_VALUE.getValue());
            lineValueEl.appendChild(dataDoc.createCDATASection(value));
            el.appendChild(lineValueEl);
        }
        if (encrypt) {
            el.setAttribute(AttributeNames.ENCRYPT.getValue(), "true");
        }
    }

    /**
     * Turns each drawing into a pen element that records the page number, the device size and one
     * stroke element per stroke. Each stroke's points are flattened into text.
     */
    private void appendPenData(File saveFolder, Document dataDoc, List<Drowing> drowingList) {

        if (drowingList == null || drowingList.isEmpty())
            return;

        Node pensEl = dataDoc.getElementsByTagName(NodeNames.PENS.getValue()).item(0);

        int pageNo = 0;
        for (Drowing drowing : drowingList) {
            // The counter moves before the null check, so pageNo stays the 1-based list position
            // even when earlier drawings are null.
            pageNo++;
            if (drowing == null)
                continue;
            // 사용자의 디바이스 해상도에 따라 다를 수 있으므로 디바이스의 크기 정보를 보관한다.
            int width = drowing.getWidth();
            int height = drowing.getHeight();
            List<String> points = drowing.getPoints();
            // getPoints must not return null; an empty list adds nothing for that page.
            if (points.isEmpty())
                continue;
            int ptLength = points.size();

            Element penEl = dataDoc.createElement(NodeNames.PEN.getValue());
            penEl.setAttribute(AttributeNames.PAGE_NO.getValue(), String.valueOf(pageNo));
            penEl.setAttribute(AttributeNames.WIDTH.getValue(), String.valueOf(width));
            penEl.setAttribute(AttributeNames.HEIGHT.getValue(), String.valueOf(height));

            pensEl.appendChild(penEl);
            // 그림을 이루는 stroke는 하나 이상일수 있다.
            Element strokeEl = dataDoc.createElement(NodeNames.STROKE.getValue());
            int ptType = 0;// color = 0, alpha = 1, penWidth = 2, x = 3, y = 4
            int count = 0;
            String strokeWidth = null;
            StringBuilder strokeValue = new StringBuilder();

            // Tokens come as color, alpha, pen width, then x,y pairs. For example
            // "c","a","3","10","20","11","21","/" gives color c, alpha a, count 2 and text "10 20
            // 3, 11 21 3, ".
            for (int i = 0; i < ptLength; i++) {
                String pt = points.get(i);
                // A "/" closes the current stroke and resets the token cycle even if no point was
                // read, so "/" straight after another "/" appends a stroke with count 0.
                if ("/".equalsIgnoreCase(pt)) {
                    strokeEl.setAttribute(AttributeNames.COUNT.getValue(), String.valueOf(count));
                    strokeEl.setTextContent(strokeValue.toString());
                    penEl.appendChild(strokeEl);
                    strokeEl = dataDoc.createElement(NodeNames.STROKE.getValue());
                    strokeValue.setLength(0);
                    count = 0;
                    ptType = 0;
                    continue;
                }

                // stroke attribute
                if (ptType == 0) {
                    strokeEl.setAttribute(AttributeNames.COLOR.getValue(), pt);
                    ptType++;
                } else if (ptType == 1) {
                    strokeEl.setAttribute(AttributeNames.ALPHA.getValue(), pt);
                    ptType++;
                } else if (ptType == 2) {
                    strokeWidth = pt;
                    ptType++;
                } else {
                    strokeValue.append(pt).append(" ");
                    if (ptType == 3) {
                        ptType = 4;
                    } else if (ptType == 4) {
                        // The pen width is repeated after every x,y pair, so each point carries
                        // its own width.
                        strokeValue.append(strokeWidth).append(", ");
                        count++;
                        ptType = 3;
                    }
                }
            }
            // Tokens after the last "/" that never complete an x,y pair are dropped, along with
            // their color and alpha.
            if (count > 0) { // "/" 로 끝나지 않은 마지막 stroke
                strokeEl.setAttribute(AttributeNames.COUNT.getValue(), String.valueOf(count));
                strokeEl.setTextContent(strokeValue.toString());
                penEl.appendChild(strokeEl);
            }
        }
    }
 /**
  *EformAdditionalData 에는 추가 field에 대한 모든 내용을 입력해야함 width, height 등
  */
    private void appendAdditionalData(File saveFolder, Document dataDoc,
            List<EformAdditionalData> additionalDataList) {
    	
        // Relies on makeDocument having added the additional element, which write guarantees
        // through the same non-empty check.
        if (additionalDataList == null || additionalDataList.isEmpty())
            return;
        Node additionalEl = dataDoc.getElementsByTagName(NodeNames.ADDITIONAL.getValue()).item(0);
        for (EformAdditionalData data : additionalDataList) {
            // Each entry gets its own page element, so two extra fields on page 2 produce two
            // separate page elements, both with page number 2.
            Element pageEl = dataDoc.createElement(NodeNames.PAGE.getValue());
            pageEl.setAttribute(AttributeNames.PAGE_NO.getValue(), String.valueOf(data.getPageNo()));
            Element fieldEl = dataDoc.createElement(NodeNames.FIELD.getValue());
            fieldEl.setAttribute(AttributeNames.NAME.getValue(), data.getFieldId());
            fieldEl.setAttribute(AttributeNames.TYPE.getValue(), data.getFieldType());
            Element propertiesEl = dataDoc.createElement(NodeNames.PROPERTIES.getValue());
            propertiesEl.setAttribute(AttributeNames.HEIGHT.getValue(), String.valueOf(data.getHeight()));
            propertiesEl.setAttribute(AttributeNames.WIDTH.getValue(), String.valueOf(data.getWidth()));
            propertiesEl.setAttribute(AttributeNames.POS_Y.getValue(), String.valueOf(data.getY()));
            propertiesEl.setAttribute(AttributeNames.POS_X.getValue(), String.valueOf(data.getX()));
            fieldEl.appendChild(propertiesEl);
            Element propertiesExEl = dataDoc.createElement(NodeNames.PROPERTIES_EX.getValue());
            propertiesExEl.setAttribute(AttributeNames.GUIDELINE.getValue(), data.getGuidLine());
            propertiesExEl.setAttribute(AttributeNames.LETTER_SPACING.getValue(), String.valueOf(data.getLetterSpacing()));
            propertiesExEl.setAttribute(AttributeNames.LETTER_WIDTH.getValue(), String.valueOf(data.getLetterWidth()));
            propertiesExEl.setAttribute(AttributeNames.IS_ADDITIONAL.getValue(), String.valueOf(data.isAdditional()));
            propertiesExEl.setAttribute(AttributeNames.FONT_COLOR.getValue(), data.getFontColor());
            propertiesExEl.setAttribute(AttributeNames.FONT_SIZE.getValue(), String.valueOf(data.getFontSize()));
            propertiesExEl.setAttribute(AttributeNames.M_LINE.getValue(), String.valueOf(data.ismLine()));
            propertiesExEl.setAttribute(AttributeNames.V_ALIGN.getValue(), data.getValign());
            propertiesExEl.setAttribute(AttributeNames.H_ALIGN.getValue(), data.getHalign());
            propertiesExEl.setAttribute(AttributeNames.FONT.getValue(), data.getFont());
            fieldEl.appendChild(propertiesExEl);
            Element valueEl = dataDoc.createElement(NodeNames.VALUE.getValue());
            // Unlike user fields, the value is stored as given, with no image saving or Base64
            // step.
            valueEl.appendChild(dataDoc.createCDATASection(data.getFieldValue()));
            fieldEl.appendChild(valueEl);
            pageEl.appendChild(fieldEl);
            additionalEl.appendChild(pageEl);
        }
    }

    /**
     * Serializes the DOM to the given file and returns it, creating a temporary file when none is
     * given.
     */
    private File writeDataToFile(Document dataDoc, File dataXml) {
        if (dataXml == null) {
            try {
                dataXml = File.createTempFile("eform_pdf_", "_data.xml");
            } catch (IOException e) {
                throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
            }
        }
        // Any earlier file at this path is removed before the new XML is written.
        if (dataXml.exists()) {
            dataXml.delete();
        }

        Transformer transformer;
        try {
            // A default transformer copies the DOM to the stream unchanged.
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }
        FileOutputStream fos;
        try {
            fos =  new FileOutputStream(dataXml);
        } catch (FileNotFoundException e1) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e1);
        }
        Result output = new StreamResult(fos);
        Source input = new DOMSource(dataDoc);
        try {
            transformer.transform(input, output);
        } catch (TransformerException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        } finally {
            // The stream is closed whether or not the transform succeeds; an error on close is
            // ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
        return dataXml;
    }

    /**
     * Indexes every field element in the meta document by its name attribute, recording its type
     * and its display and encrypt flags.
     */
    private Map<String, MetaFormField> getMetaFormFieldMap(Document metaXml) {
        Map<String, MetaFormField> formFieldMap = new HashMap<String, MetaFormField>();

        NodeList fieldNodeList = metaXml.getElementsByTagName(NodeNames.FIELD.getValue());
        Element fieldEl;
        Element propEl;
        Element propExEl;
        int fieldNodeLength = fieldNodeList.getLength();
        for (int i = 0; i < fieldNodeLength; i++) {
            fieldEl = (Element) fieldNodeList.item(i);
            propEl = (Element) fieldEl.getElementsByTagName(NodeNames.PROPERTIES.getValue()).item(0);
            // Each meta field needs a propertiesEx child, since its attributes are read without a
            // null check.
            propExEl = (Element) fieldEl.getElementsByTagName(NodeNames.PROPERTIES_EX.getValue()).item(0);

            String name = fieldEl.getAttribute(AttributeNames.NAME.getValue());
            FieldTypes fieldType = FieldTypes.getByValue(fieldEl.getAttribute(AttributeNames.TYPE.getValue()));
            String encrypt = propExEl.getAttribute(AttributeNames.ENCRYPT.getValue());
            String display = propExEl.getAttribute(AttributeNames.DISPLAY.getValue());
            MetaFormField metaFormField = new MetaFormField();
            metaFormField.setName(name);
            metaFormField.setType(fieldType);
            // Only the exact string "true" turns a flag on; a missing attribute reads as "" and
            // gives false.
            if (display != null && display.equals("true")) {
                metaFormField.setDisplay(true);
            } else {
                metaFormField.setDisplay(false);
            }
            if (encrypt != null && encrypt.equals("true")) {
                metaFormField.setEncrpyt(true);
            } else {
                metaFormField.setEncrpyt(false);
            }
            // When two fields share a name, the later one in document order replaces the earlier
            // one.
            formFieldMap.put(name, metaFormField);
        }
        return formFieldMap;
    }

    /**
     * Returns the field's text value, or null for an unknown field or a blank value. Encoded
     * values are Base64-decoded first, then image-type values are turned from a file name into a
     * data URI.
     */
    private String readFieldValue(File dataXml, Element fieldEl, String key, MetaFormField metaFormField) {
        String value = null;

        if (metaFormField == null)
            return value;

        NodeList valueNodes = fieldEl.getElementsByTagName("value"); // just one.
        if (valueNodes != null && valueNodes.getLength() > 0) {
            Element valueEl = (Element) valueNodes.item(0);
            // Only the value element's first child is read, which is the CDATA section written by
            // setFieldValue.
            Node valueNode = valueEl.getFirstChild();
            if (valueNode != null) {
                value = valueNode.getTextContent();
            }
        }

        if (value == null || value.trim().length() < 1) {
            return null;
        }

        // Decoding comes before the image step, so an encoded image field yields its file name
        // before that file is read.
        if (metaFormField.isEncrpyt()) {
            value = decriptyValue(key, value);
        }
        if ((metaFormField.getType() == FieldTypes.IMAGE) || (metaFormField.getType() == FieldTypes.SIGN)
                || (metaFormField.getType() == FieldTypes.PEN)) {
            value = readImage(dataXml, key, value);
        }
        return value;
    }

    /**
     * Saves a Base64 data URI as a file named formCode.key.extension and returns only that name.
     * The value must start with "data:image/".
     */
    private String saveImage(String formCode, File saveFolder, String key, String value) {
        if (!value.startsWith("data:image/")) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Image is not Data URI scheme type.");
        }
        // Everything before the first comma is the header; a value with no comma makes substring
        // throw StringIndexOutOfBoundsException.
        int index = value.indexOf(",");
        String header = value.substring(0, index);
        String body = value.substring(index + 1);
        // The extension comes from the header, e.g. "data:image/png;base64" gives "png". A header
        // the pattern cannot match, such as "data:image/svg+xml;base64", falls back to "jpg".
        Pattern pattern = Pattern.compile("data:image/([a-zA-Z-0-9]+);base64");
        Matcher matcher = pattern.matcher(header);
        String imageType = "jpg";
        if (matcher.find()) {
            imageType = matcher.group(1);
        }
        // Example: formCode "F01" and key "sig" with a png header give "F01.sig.png", so a second
        // save of the same field in the same folder overwrites the first.
        String imageFileName = new StringBuilder(formCode).append(".").append(key).append(".").append(imageType)
                .toString();

        File imageFile;
        try {
            if (saveFolder != null) {
                imageFile = new File(saveFolder, imageFileName);
            } else {
                // Creates and deletes a temporary file only to find the system temporary folder.
                File tempFile = File.createTempFile("eform_pdf_", new StringBuilder("_img.").append(imageType).toString());
                imageFile = new File(tempFile.getParent(), imageFileName);
                tempFile.delete();
            }
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }
        try {
            Files.write(Base64.decodeBase64(body), imageFile);
        } catch (IOException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }
        // Only the bare name is returned, so readImage must resolve it against the data XML's
        // folder.
        return imageFile.getName();
    }

    /**
     * Loads an image file named by value and returns it as a "data:image/<ext>;base64,..." string.
     * It throws FILE_NOT_EXIST when the file cannot be found.
     */
    private String readImage(File dataXml, String key, String value) {
        // The extension is taken from the stored name, e.g. "F01.sig.png" gives "png", so the MIME
        // subtype follows the file name and not the file's content.
        String ext = Files.getFileExtension(value);
        File file = new File(value);
        if (!file.exists()) {
            // Keeps the part after the last backslash, or the whole value when there is none, and
            // looks for it beside the data XML. For example "F01.sig.png" is found in the data
            // file's folder.
            String fileName = value.substring(value.lastIndexOf("\\") + 1);
            file = new File(dataXml.getParent(), fileName);
        }
        if (file.exists()) {
            byte[] fileData;
            try {
                fileData = Files.toByteArray(file);
            } catch (IOException e) {
                logger.error(new StringBuilder(key).append("image file read error : ").append(file.getPath()).toString(), e);
                throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
            }
            String result = new StringBuilder("data:image/").append(ext).append(";base64,").append(DatatypeConverter.printBase64Binary(fileData)).toString();
            return result;
        } else {
            logger.error(new StringBuilder(key).append("image file not exist. path : ").append(value).toString());
            throw new ServiceException(ServiceError.FILE_NOT_EXIST, new StringBuilder(key).append("image file not exist. path : ")
                    .append(value).toString());
        }
    }

    /**
     * Reverses encrpytValue by decoding Base64 and reading the bytes as UTF-8.
     */
    private String decriptyValue(String key, String value) {
        try {
            String result = new String(Base64.decodeBase64(value), "UTF-8");
            return result;
        } catch (UnsupportedEncodingException e) {
            logger.error(new StringBuilder("Decryption error. fieldName : ").append(key).toString(), e);
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
        }
    }

    /**
     * Encodes the value's UTF-8 bytes as Base64, so read can restore the exact text, including
     * non-ASCII input.
     */
    private String encrpytValue(String key, String value) {
        try {
            String result = Base64.encodeBase64String(value.getBytes("UTF-8"));
            return result;
        } catch (UnsupportedEncodingException e) {
            logger.error(new StringBuilder("Decryption error. fieldName : ").append(key).toString(), e);
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
        }
    }
}
