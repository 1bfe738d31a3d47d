/*
 * Contract for looking up transaction info by id, implemented by SampleTransactionBiz.
 */
package com.selberia.webform.eform.streaming.service;

import com.selberia.webform.eform.streaming.model.EformTxInfoResponse;

public interface TransactionBiz {

    public EformTxInfoResponse getTxInfo(String txId);

}
