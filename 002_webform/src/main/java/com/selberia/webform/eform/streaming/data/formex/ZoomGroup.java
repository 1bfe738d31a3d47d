package com.selberia.webform.eform.streaming.data.formex;

import java.util.LinkedHashMap;

/**
 * FormEx 항목. 서버는 내용을 읽지 않으므로 izsv formInfo 의 내용을 그대로 보관하여 클라이언트에 전달한다.
 */
public class ZoomGroup extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
