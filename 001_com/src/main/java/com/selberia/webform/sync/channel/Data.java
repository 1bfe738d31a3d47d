/*
 * Holds one synced field value together with the id of the client that last wrote it and the time
 * of that write. SyncChannel keeps these per field so it can send a client only the fields changed
 * after that client's anchor time.
 */
package com.selberia.webform.sync.channel;

import java.util.Date;

public class Data
{
	private String fieldId;
	private String value;
	private String clientId;
	
	private Date lastUpdateTime;
	
	public Data(String fieldId, String value, String clientId, Date lastUpdateTime)
	{
		super();
		this.fieldId = fieldId;
		this.value = value;
		this.clientId = clientId;
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public String getValue()
	{
		return value;
	}

	public String getClientId()
	{
		return clientId;
	}

	public Date getLastUpdateTime()
	{
		return lastUpdateTime;
	}
	
	/**
	 * Changes the entry in place, so the instance held in a channel map is updated without being
	 * replaced.
	 */
	public void update(String fieldId, String value, String clientId, Date time)
	{
		this.fieldId = fieldId;
		this.value = value;
		this.clientId = clientId;
		this.lastUpdateTime = time;
	}

	/**
	 * The comparison is strict, so a field written exactly at the given time does not count as
	 * newer.
	 */
	public boolean after(Date date)
	{
		return lastUpdateTime.after(date);
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("Data [fieldId=")
				.append(fieldId)
				.append(", value=")
				.append(value)
				.append(", clientId=")
				.append(clientId)
				.append(", lastUpdateTime=")
				.append(lastUpdateTime).append("]").toString();
	}
}
