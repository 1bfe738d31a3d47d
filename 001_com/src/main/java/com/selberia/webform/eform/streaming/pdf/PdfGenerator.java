/*
 * Fills a PDF form from user input, and merges PDFs or attaches images to one, handing the actual
 * PDF work to PDFEditor with the resource root found at construction. The make overloads all
 * funnel into the File-based one. That one has dataXmlParser write a data XML from the meta XML
 * and user data, runs PDFEditor.Make over the original PDF, meta XML and data XML into a temp
 * result file, then deletes the data XML's parent folder. The private DOM helpers build field
 * elements for a data document: they look each field's type up in the meta document by name and
 * save image data URIs to temp files.
 */
package com.selberia.webform.eform.streaming.pdf;

import com.google.common.io.Files;
import com.quariro.server.pdf.PDFEditor;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.eform.streaming.data.DataMap;
import com.selberia.webform.eform.streaming.data.UserData;
import com.selberia.webform.eform.streaming.data.UserDataOld;
import com.selberia.webform.eform.streaming.data.UserDataPage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Component
public class PdfGenerator {

    /**
     * Writes the data XML that makePdfFile feeds to PDFEditor; it is created in the constructor
     * rather than injected.
     */
    DataXmlParser dataXmlParser;

    /**
     * Absolute path of the pdfResource classpath folder, kept without a trailing slash and passed
     * to every PDFEditor created here; the setter can replace it after construction.
     */
    private String pdfResourceRootPath;

    public PdfGenerator() {
        dataXmlParser = new DataXmlParser();

        // getFile() returns the path part of the resource URL, which is then used as a filesystem
        // path.
        URL url = getClass().getClassLoader().getResource("pdfResource");
        File file = new File(url.getFile());
        pdfResourceRootPath = file.getAbsolutePath();

        // Strips a single trailing slash, e.g. '/res/pdfResource/' becomes '/res/pdfResource'.
        if (pdfResourceRootPath.endsWith("/")) {
            pdfResourceRootPath = pdfResourceRootPath.substring(0, pdfResourceRootPath.length() - 1);
        }
    }

    public String getPdfResourceRootPath() {
        return pdfResourceRootPath;
    }

    public void setPdfResourceRootPath(String pdfResourceRootPath) {
        this.pdfResourceRootPath = pdfResourceRootPath;
    }

    /**
     * Passes the path list as given to PDFEditor.merge and returns the new temp file
     * (eform_pdf_*_merge.pdf); the caller owns that file and must delete it.
     */
    public File merge(List<String> sourceFiles) {
        PDFEditor editor = new PDFEditor(getPdfResourceRootPath(), null);

        File tempFile;
        try {
            tempFile = File.createTempFile("eform_pdf_", "_merge.pdf");
        } catch (IOException e) {
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
        }
        editor.merge(sourceFiles, tempFile.getAbsolutePath());

        return tempFile;
    }

    public File make(String originalPdfPath, String metaXmlPath, UserDataOld userData) {
        // 구버전 입력(페이지마다 Map<String, Object>)을 UserData 의 페이지 DataMap 으로 옮겨 만든다
        UserData data = new UserData();
        for (UserDataPage page : userData.getPageList()) {
            DataMap pageData = new DataMap();
            for (Map.Entry<String, Object> entry : page.getData().entrySet()) {
                // Null values stay null rather than becoming the text 'null', and other values go
                // through toString, e.g. an Integer 5 becomes '5'.
                pageData.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
            data.addPage(pageData);
        }
        return make(originalPdfPath, metaXmlPath, data, null);
    }

    public File make(String originalPdfPath, String metaXmlPath, UserData userData, List<EformAdditionalData> addtionalDataList) {
        return make(new File(originalPdfPath), new File(metaXmlPath), userData, addtionalDataList);
    }

    public File make(File originalPdf, File metaXml, UserData userData) {
        return make(originalPdf, metaXml, userData, null);
    }

    /**
     * The data XML must exist on disk before makePdfFile runs, because PDFEditor reads it by path.
     * If makePdfFile throws, the folder delete on the next line is never reached.
     */
    public File make(File originalPdf, File metaXml, UserData userData, List<EformAdditionalData> additionalDataList) {
        File dataXml = dataXmlParser.write(metaXml, userData, additionalDataList);
        File resultPdf = makePdfFile(originalPdf, metaXml, dataXml);
        FileUtils.deleteQuietly(dataXml.getParentFile()); // 데이터 XML 과 그 이미지들의 임시 폴더

        return resultPdf;
    }

    /**
     * A null or empty list fails with NOT_FOUND_ATTACHFILE before any PDFEditor is created;
     * otherwise the images go to the PDF at pdfFilePath and no new file is returned.
     */
    public void attachImgFiles(String pdfFilePath, List<String> imgFiles) {

        if (imgFiles == null || imgFiles.size() == 0) {
            throw new ServiceException(ServiceError.NOT_FOUND_ATTACHFILE, "imgFiles is empty");
        }

        PDFEditor editor = new PDFEditor(getPdfResourceRootPath(), null);
        editor.attachImage(pdfFilePath, imgFiles);
    }

    private void appendUserData( Document dataDoc,
                                 Document metaDoc,
                                 UserDataOld userData,
                                 String targetImageFolderPath
    ) {

        // Appends every page's fields under the same data document, in page order, so the pages
        // are not kept apart in the output.
        for ( UserDataPage pageData : userData.getPageList() ) {
            Map<String, Object> inputData = pageData.getData();
            appendUserInputData(dataDoc, metaDoc, inputData, targetImageFolderPath);
        }

    }

    private void appendUserInputData ( Document dataDoc,
                                       Document metaDoc,
                                       Map<String, Object> inputData,
                                       String targetImageFolderPath ) {

        // Fields go under the first FORM_DATA element only, so the data document must already
        // contain one; otherwise item(0) is null.
        Node formDataEl = dataDoc.getElementsByTagName( NodeNames.FORM_DATA.getValue() ).item(0);

        Set<Map.Entry<String, Object>> entrySet = inputData.entrySet();
        Iterator<Map.Entry<String, Object>> iter = entrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            // Each key must name a field in the meta document, because makeFieldElement reads the
            // type, encrypt flag and font size from this element.
            Element metaEl = findElementByName(metaDoc, key);

            Element fieldEl = makeFieldElement(dataDoc, key, value, metaEl);

            formDataEl.appendChild(fieldEl);

        }
    }

    private Element makeFieldElement( Document dataDoc,
                                      String key,
                                      Object value,
                                      Element meta ) {
        Element el = null;
        String strValue = (value == null) ? null : value.toString();

        // The type is read before the element is built but checked after it, so an unknown type
        // still throws before anything is returned.
        FieldTypes type = FieldTypes.getByValue( meta.getAttribute( AttributeNames.TYPE.getValue() ));

        el = dataDoc.createElement(NodeNames.FIELD.getValue());
        el.setAttribute(AttributeNames.DISPLAY.getValue(), "true");
        el.setAttribute(AttributeNames.NAME.getValue(), key);

        if ( type == null ) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Unknown field type.");
        }

        // Label, combo and edit fields get a value, font and line value; pen and image fields get
        // only a value, which is a temp file path or empty; check and radio fields default to
        // 'false', so a null CHECK gives a VALUE of false.
        switch ( type ) {
            case LABEL :
            case COMBO :
                if ( strValue == null ) {
                    strValue = "";
                }

                setFieldValue(el, meta, strValue, true, strValue);
                break;

            case PEN :
            case IMAGE :
                if ( strValue == null ) {
                    strValue = "";
                }

                // Empty image input stays empty and is not decoded; non-empty input is replaced by
                // the absolute path of the decoded temp file.
                if ( strValue != null && !strValue.isEmpty() ) {
                    strValue = saveImage( key, strValue );
                }

                setFieldValue(el, meta, strValue, false, null);
                break;

            case CHECK :
            case RADIO:
                if ( strValue == null ) {
                    strValue = "false";
                }

                setFieldValue(el, meta, strValue, false, null);
                break;

            case EDIT :
                if ( strValue == null ) {
                    strValue = "";
                }

                // Boolean.valueOf is true only for 'true' in any case, so a missing attribute ('')
                // means no encoding; when true, 'abc' is stored as 'YWJj'.
                Boolean isEncrypt = Boolean.valueOf( meta.getAttribute( AttributeNames.ENCRYPT.getValue() ));
                if ( isEncrypt ) {
                    try {
                        strValue = new String( Base64.encodeBase64(strValue.getBytes( "utf-8" )) );
                    } catch (UnsupportedEncodingException e) {
                        throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
                    }
                }

                setFieldValue(el, meta, strValue, true, strValue);
                break;

            default:
                throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Unknown field type.");
        }

        return el;
    }

    /**
     * Appends a VALUE child holding the text as CDATA. It then adds a FONT child with the meta
     * field's font size when setFont is set, and a LINE_VALUE child carrying the same CDATA text
     * when lineValue is non-null.
     */
    private void setFieldValue( Element el, Element meta, String value, boolean setFont, String lineValue ) {

        Document dataDoc = el.getOwnerDocument();

        Element valueEl = dataDoc.createElement(NodeNames.VALUE.getValue());
        valueEl.appendChild(dataDoc.createCDATASection( value ));
        el.appendChild( valueEl );

        if ( setFont ) {
            // The meta field must have a PROPERTIES_EX child; if the FONT_SIZE attribute is
            // missing, the font text is empty.
            Element propertiesExEl = (Element)meta.getElementsByTagName( NodeNames.PROPERTIES_EX.getValue() ).item(0);
            String fontSize = propertiesExEl.getAttribute( AttributeNames.FONT_SIZE.getValue() );

            Element fontEl = dataDoc.createElement( NodeNames.FONT.getValue() );
            fontEl.setTextContent( fontSize );
            el.appendChild( fontEl );
        }

        if ( lineValue != null ) {
            Element lineValueEl = dataDoc.createElement(NodeNames.LINE_VALUE.getValue());
            lineValueEl.appendChild(dataDoc.createCDATASection( value ));
            el.appendChild( lineValueEl );
        }

    }

    /**
     * Only data URIs are accepted: the text before the first comma is the header, and everything
     * after it is Base64-decoded into a temp file whose absolute path is returned.
     */
    private String saveImage ( String key, String value ) {
        if ( !value.startsWith("data:image/") ) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, "Image is not Data URI scheme type.");
        }

        int index = value.indexOf(",");
        String header = value.substring( 0, index );
        String body = value.substring( index + 1 );

        // The subtype may hold only letters, digits and '-', so 'data:image/png;base64' gives the
        // suffix '_img.png'. 'data:image/svg+xml;base64' or a header without ';base64' does not
        // match and keeps the default 'jpg'.
        Pattern pattern = Pattern.compile("data:image/([a-zA-Z-0-9]+);base64");
        Matcher matcher = pattern.matcher( header );

        String imageType = "jpg";
        if ( matcher.find() ) {
            imageType = matcher.group( 1 );
        }

        File imageFile;
        try {
            imageFile = File.createTempFile("eform_pdf_", "_img." + imageType);
            Files.write( Base64.decodeBase64(body), imageFile);
        } catch (IOException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * The temp result file is created first so that PDFEditor has a target path. Any exception
     * from Make, or any non-zero return, becomes PDF_EDITOR_ERROR; e.g. a return of 3 gives the
     * message 'PdfEditor return error code : 3'.
     */
    private File makePdfFile(File originalPdf, File metaXml, File dataXml) {

        File resultPdf;
        try {
            resultPdf = File.createTempFile("eform_pdf_", "_result.pdf");
        } catch (IOException e) {
            throw new ServiceException(ServiceError.PDF_EDITOR_ERROR, e);
        }

        int result = 0;
        try {
            PDFEditor pdfEditor = new PDFEditor(pdfResourceRootPath, "");
            result = pdfEditor.Make( metaXml.getAbsolutePath(), originalPdf.getAbsolutePath(), dataXml.getAbsolutePath(), resultPdf.getAbsolutePath());

        } catch( Exception e ) {
            throw new ServiceException(ServiceError.PDF_EDITOR_ERROR, e);
        }

        if ( result != 0 ) {
            throw new ServiceException(ServiceError.PDF_EDITOR_ERROR, "PdfEditor return error code : " + result);
        }

        return resultPdf;
    }

    /**
     * Returns the first field element anywhere in the document whose name attribute equals name,
     * or null when there is none.
     */
    private Element findElementByName( Document doc, String name ) {

        XPath xpath = XPathFactory.newInstance().newXPath();
        // the name is bound as a variable so it cannot alter the expression
        xpath.setXPathVariableResolver(new XPathVariableResolver() {
            @Override
            public Object resolveVariable(QName variableName) {
                // Every variable resolves to name; the compiled expression refers only to $name.
                return name;
            }
        });
        XPathExpression expr;
        Element el = null;
        try {
            expr = xpath.compile("//field[@name=$name]");
            el = (Element) expr.evaluate(doc, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            throw new ServiceException(ServiceError.PDF_CONVERT_ERROR, e);
        }

        return el;
    }

}
