/*
 * Carries the three field-id-to-value maps (data, control and pen) of one sync exchange, both as
 * client input and as the channel's reply. SyncChannel fills each map of its reply separately
 * through the setters. It reads hasValue on the input to decide whether the call counts as a
 * write.
 */
package com.selberia.webform.sync.channel;

import java.util.Map;

public class SyncObject
{
	private Map<String, String> data;
	private Map<String, String> ctrl;
	private Map<String, String> pen;
	
	public SyncObject()
	{
		
	}
	
	public SyncObject(Map<String, String> data, Map<String, String> ctrl, Map<String, String> pen)
	{
		this.data = data;
		this.ctrl = ctrl;
		this.pen = pen;
	}

	public Map<String, String> getData()
	{
		return data;
	}
	
	public void setData(Map<String, String> data)
	{
		this.data = data;
	}
	
	public Map<String, String> getCtrl()
	{
		return ctrl;
	}
	
	public void setCtrl(Map<String, String> ctrl)
	{
		this.ctrl = ctrl;
	}
	
	public Map<String, String> getPen()
	{
		return pen;
	}
	
	public void setPen(Map<String, String> pen)
	{
		this.pen = pen;
	}
	
	/**
	 * A null map and an empty map both count as no value. The result is true as soon as any one of
	 * the three maps holds at least one entry.
	 */
	public boolean hasValue()
	{
		if (data != null && !data.isEmpty())
		{
			return true;
		}
		if (ctrl != null && !ctrl.isEmpty())
		{
			return true;
		}
		if (pen != null && !pen.isEmpty())
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("SyncObject [data=")
				.append(data)
				.append(", ctrl=")
				.append(ctrl)
				.append(", pen=")
				.append(pen).append("]").toString();
	}	
}
