/*
 * Response listing form codes and, for each form code, a DataMap of input data. addInputData keeps
 * both in step by registering the code before storing its data. Both collections start null and
 * are created on first use, and null ones are omitted from the JSON.
 */
package com.selberia.webform.eform.streaming.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.eform.streaming.data.DataMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonAutoDetect
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class EformTxInfoResponse extends CommonResponse {
	private List<String> formCodeList;
	private Map<String, DataMap> inputDataMap;
	
	public List<String> getFormCodeList() {
		return this.formCodeList;
	}
	
	public void setFormCodeList(List<String> formCodeList) {
		this.formCodeList = formCodeList;
	}

	public Map<String, DataMap> getInputDataMap() {
		return this.inputDataMap;
	}
	
	public void setInputDataMap(Map<String, DataMap> inputDataMap) {
		this.inputDataMap = inputDataMap;
	}

	public void addFormCode(String formCode) {
		// Duplicates are dropped without regard to case, so after "AB" is added, adding "ab"
		// changes nothing.
		if(hasFormCode(formCode)) {
			return;
		}
		if(this.formCodeList == null) {
			this.formCodeList = new ArrayList<>();
		}
		this.formCodeList.add(formCode);
	}
	
	public boolean hasFormCode(String formCode) {
		if(this.formCodeList == null) {
			return false;
		}
		for (String item: this.formCodeList) {
			if(item.equalsIgnoreCase(formCode)) {
				return true;
			}
		}
		return false;
	}
	
	public void addInputData(String formCode, DataMap inputData) {
		addFormCode(formCode);
		
		if(this.inputDataMap == null) {
			this.inputDataMap = new HashMap<>();
		}
		
		// The map key is case-sensitive, and a repeated key replaces the earlier DataMap, so
		// adding "AB" then "ab" leaves one list entry but two map keys.
		this.inputDataMap.put(formCode, inputData);
	}
	
	@Override
	public String toString() {
		return "EformTxInfoResponse [formCodeList=" + formCodeList + ", inputDataMap=" + inputDataMap + "]";
	}
	
}
