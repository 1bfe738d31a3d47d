/*
 * Integer error codes for PDF form loading and rendering, grouped by the function each group
 * names. Each group owns a hundred-wide negative band and steps by 10 inside it, so LoadFrmInfo
 * runs -100, -110, -120 and onward. SUCCESS is 0, and every other code is negative. The
 * RenderControl4Page and Make groups sit inside the -100 and -200 bands with the values -101, -102
 * and -201, which still differ from every other code.
 */
package com.quariro.server.pdf;

/**
 * Holds only static final int constants and keeps no state, so the values can be read without
 * creating an instance.
 */
public class PDFEditor_ErrCode
{
    // 정상인 경우
    final public static int SUCCESS = 0;
    
    // ------------------------------------------------------------------
    // (start)LoadFrmInfo function 시작 오류코드(시작:-100 ~ 끝:-199)
    // ------------------------------------------
    final public static int LoadFrmInfo_SAXException = -100;
    /**
     * IOException and the XML parser exceptions each get their own code, 10 apart, so each
     * exception type maps to a distinct value.
     */
    final public static int LoadFrmInfo_IOException = -110;
    final public static int LoadFrmInfo_ParserConfigurationException = -120;
    final public static int LoadFrmInfo_XPathExpressionException = -130;
    final public static int LoadFrmInfo_PDFNULL = -140;
    // ------------------------------------------
    // (end)LoadFrmInfo function 끝 오류코드
    // ------------------------------------------------------------------

    // ------------------------------------------------------------------
    // (start)LoadFrmControl function 시작 오류코드(시작:-200 ~ 끝:-299)
    // ------------------------------------------
    final public static int LoadFrmControl_SAXException = -200;
    /**
     * LoadFrmControl lists SAX, IO and parser configuration in the same order as LoadFrmInfo, so
     * -210 pairs with -110 and -220 with -120, and -230 adds a code of its own.
     */
    final public static int LoadFrmControl_IOException = -210;
    final public static int LoadFrmControl_ParserConfigurationException = -220;
    final public static int LoadFrmControl_eFrmMaker = -230;
    // ------------------------------------------
    // (end)LoadFrmControl function 끝 오류코드
    // ------------------------------------------------------------------

    // ------------------------------------------------------------------
    // (start)LoadControls function 시작 오류코드(시작:-300 ~ 끝:-399)
    // ------------------------------------------
    final public static int LoadControls_XPathExpressionException = -300;
    /**
     * LoadControls has two codes, -300 and -310, and the default code takes the next 10-step slot.
     */
    final public static int LoadControls_default = -310;
    // ------------------------------------------
    // (end)LoadControls function 끝 오류코드
    // ------------------------------------------------------------------

    // ------------------------------------------------------------------
    // (start)LoadDataXML function 시작 오류코드(시작:-400 ~ 끝:-499)
    // ------------------------------------------
    final public static int LoadDataXML_SAXException = -400;
    /**
     * LoadDataXML uses the same exception order as the load groups, then adds a general Exception
     * code at -440 and a form-version code at -450.
     */
    final public static int LoadDataXML_IOException = -410;
    final public static int LoadDataXML_ParserConfigurationException = -420;
    final public static int LoadDataXML_XPathExpressionException = -430;
    final public static int LoadDataXML_Exception = -440;
    final public static int LoadDataXML_FrmVersion = -450;
    // ------------------------------------------
    // (end)LoadDataXML function 끝 오류코드
    // ------------------------------------------------------------------

    // ------------------------------------------------------------------
    // (start)RenderText function 시작 오류코드(시작:-500 ~ 끝:-599)
    // ------------------------------------------
    final public static int RenderText_Exception = -510;
    /**
     * The render bands start at x10 rather than x00: RenderText uses -510 and -520, leaving -500
     * unused.
     */
    final public static int RenderText_ecc_Exception = -520;
    // ------------------------------------------
    // (end)RenderText function 끝 오류코드
    // ------------------------------------------------------------------

    // ------------------------------------------------------------------
    // (start)RenderImage function 시작 오류코드(시작:-600 ~ 끝:-699)
    // ------------------------------------------
    final public static int RenderImage_Exception = -610;
    /**
     * RenderImage follows the same x10 start, with -610 and -620.
     */
    final public static int RenderImage_createImageFromFile = -620;
    // ------------------------------------------
    // (end)RenderImage function 끝 오류코드
    // ------------------------------------------------------------------

    // ------------------------------------------------------------------
    // (start)RenderControl function 시작 오류코드(시작:-700 ~ 끝:-799)
    // ------------------------------------------
    final public static int RenderControl_Edit_Exception = -700;
    /**
     * RenderControl starts at -700 and fills every 10-step slot through -790, ten codes in total.
     */
    final public static int RenderControl_Label_Exception = -710;
    final public static int RenderControl_Ecc_Exception = -720;
    final public static int RenderControl_Combo_Exception = -730;
    final public static int RenderControl_Check_Exception = -740;
    final public static int RenderControl_Image_Exception = -750;
    final public static int RenderControl_Image_imgFile = -760;
    final public static int RenderControl_PenImage_imgFile = -770;
    final public static int RenderControl_PenImage_Exception = -780;
    final public static int RenderControl_RedPen_Exception = -790;
    // ------------------------------------------
    // (end)RenderControl function 끝 오류코드
    // ------------------------------------------------------------------

    // ------------------------------------------------------------------
    // (start)RenderImage2 function 시작 오류코드(시작:-800 ~ 끝:-899)
    // ------------------------------------------
    final public static int RenderImage2_Exception = -800;
    /**
     * RenderImage2 starts at -800 and uses -810 as its second code.
     */
    final public static int RenderImage2_addImage = -810;
    // ------------------------------------------
    // (end)RenderImage2 function 끝 오류코드
    // ------------------------------------------------------------------
    
    // ------------------------------------------------------------------
    // (start)RenderControl4Page function 시작 오류코드(시작:-100 ~ 끝:-199)
    // ------------------------------------------
    final public static int RenderControl4Page = -101;
    /**
     * The codes -101 and -102 are offset by one from the LoadFrmInfo codes, so a new code near
     * here must be checked against both groups.
     */
    final public static int RenderControl4Page_default = -102;
    // ------------------------------------------
    // (end)RenderControl4Page function 끝 오류코드
    // ------------------------------------------------------------------
    
    // ------------------------------------------------------------------
    // (start)make function 시작 오류코드(시작:-200 ~ 끝:-299)
    // ------------------------------------------
    final public static int Make_Exception = -201;
    // ------------------------------------------
    // (end)make function 끝 오류코드
    // ------------------------------------------------------------------
    
}
