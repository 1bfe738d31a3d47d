/*
 * Builds transaction info from the stored sample form. The form's meta file id is resolved through
 * the form storage's own file storage. The meta XML and a fixed data XML are then parsed together
 * into a DataMap, which is added to the response under the form code sample.
 */
package com.selberia.webform.eform.streaming.service;

import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.eform.streaming.data.DataMap;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.formserver.LocalFormStorage;
import com.selberia.webform.eform.streaming.model.EformTxInfoResponse;
import com.selberia.webform.eform.streaming.pdf.DataXmlParser;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SampleTransactionBiz implements TransactionBiz {

    @Autowired
    private LocalFormStorage formStorage;

    @Override
    public EformTxInfoResponse getTxInfo(String txId) {
        EformTxInfoResponse response = new EformTxInfoResponse();

        // 샘플은 LocalFormStorage의 FileStorage를 직접 사용함.
        FileStorage fileStorage = formStorage.getFileStorage();

        Form form = formStorage.getForm("sample",0);
        String metaFileId = form.getMetaFileId();

        File metaXml = fileStorage.getFile(metaFileId);

        // The data path is fixed, so every call reads the same file.
        File dataXml = fileStorage.getFile("form/sample/data.xml");

        DataXmlParser xmlParser = new DataXmlParser();

        // XML 파싱하여 DataMap을 채움.
        DataMap dataMap = xmlParser.read(metaXml, dataXml);

        // EformTxInfoResponse에 서식ID와 입력 데이터를 추가
        response.addInputData("sample", dataMap);
        return response;
    }
}
