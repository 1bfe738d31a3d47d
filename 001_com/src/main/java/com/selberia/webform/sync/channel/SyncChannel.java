/*
 * Holds the shared state of one sync session. That state is three field maps (form data, control
 * data and pen data), the participating clients and a status lifecycle. Status moves CREATED to
 * READY, then to ACTIVE on start and to END on end; ChannelManager sets CLOSED on expiry. sync
 * only works while the channel is ACTIVE. Each successful sync refreshes lastAccessTime, which is
 * the clock that ChannelManager's expiry check reads, and each write advances anchorTime.
 */
package com.selberia.webform.sync.channel;

import com.selberia.webform.sync.data.ChannelStatus;
import com.selberia.webform.sync.utils.IdGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyncChannel
{
	private String channelId;
	private String hostId;
	private String lastClientId;
	
	/**
	 * Time of the most recent write to the channel; clients pass back their own anchor so that
	 * only newer fields are sent to them.
	 */
	private Date anchorTime;
	private Date lastAccessTime;
	
	private String txId;
	private ChannelStatus status;
	
	private List<String> clientList;
	private String ctrlClient;
	
	private Map<String, Data> dataMap = new HashMap<String, Data>();
	private Map<String, Data> ctrlMap = new HashMap<String, Data>();
	private Map<String, Data> penMap = new HashMap<String, Data>();

	public SyncChannel()
	{
		this.channelId = IdGenerator.newChannelId();
		this.status = ChannelStatus.CREATED;
		this.lastAccessTime = new Date();
	}

	public String getChannelId()
	{
		return channelId;
	}

	public String getHostId()
	{
		return hostId;
	}
	
	public void setHostId(String hostId)
	{
		this.hostId = hostId;
	}
	
	public String getLastClientId()
	{
		return lastClientId;
	}

	public Date getAnchorTime()
	{
		return anchorTime;
	}

	public Date getLastAccessTime()
	{
		return lastAccessTime;
	}
	
	public String getTxId()
	{
		return txId;
	}
	
	public void setTxId(String txId)
	{
		this.txId = txId;
	}

	public ChannelStatus getStatus()
	{
		return status;
	}
	
	public String getCtrlClient()
	{
		return ctrlClient;
	}

	public void setCtrlClient(String ctrlClient)
	{
		this.ctrlClient = ctrlClient;
	}

	public List<String> getClientList()
	{
		return clientList;
	}

	public void setClientList(List<String> clientList)
	{
		this.clientList = clientList;
	}
	
	public void addClient(String clientId)
	{
		if (this.clientList == null)
		{
			this.clientList = new ArrayList<String>();
		}
		clientList.add(clientId);
	}

	public void ready()
	{
		status = ChannelStatus.READY;
		lastAccessTime = new Date();
	}

	/**
	 * The host becomes the first control client and the anchor is set here, so the anchor is
	 * non-null once the channel is active.
	 */
	public void start()
	{
		status = ChannelStatus.ACTIVE;
		anchorTime = new Date();
		ctrlClient = hostId;
		addClient(hostId);
		lastAccessTime = new Date();
	}
	
	/**
	 * Merges one client's input into the channel and returns what that client has not yet seen,
	 * under the channel lock. Control input is applied only from ctrlClient; any other client
	 * receives control values but its control input is ignored. The anchor and lastClientId move
	 * only when the input carried a value, so a read-only poll leaves the anchor unchanged.
	 */
	public synchronized SyncObject sync(String clientId, Date anchorTime, SyncObject input)
	{
		SyncObject output = new SyncObject();
		
		if (status != ChannelStatus.ACTIVE)
		{
			return null;
		}
		
		Date now = new Date();
		lastAccessTime = now;
		
		Map<String, String> dataOutput = sync(clientId, anchorTime, now, dataMap, input.getData());
		output.setData(dataOutput);
		
		if (ctrlClient.equals(clientId))
		{
			Map<String, String> ctrlOutput = sync(clientId, anchorTime, now, ctrlMap, input.getCtrl());
			output.setCtrl(ctrlOutput);
		}
		else
		{
			Map<String, String> ctrlOutput = sync(clientId, anchorTime, now, ctrlMap, null);
			output.setCtrl(ctrlOutput);
		}
		
		Map<String, String> penOutput = sync(clientId, anchorTime, now, penMap, input.getPen());
		output.setPen(penOutput);
		
		if (input.hasValue())
		{
			lastClientId = clientId;
			this.anchorTime = now;
		}
		
		return output;
	}
	
	/**
	 * Changed fields are collected before input is written back. A null client anchor returns
	 * every field. Otherwise fields are sent only if written after that anchor and not present in
	 * this client's own input. For example, suppose the client anchor is T1, a and b were written
	 * at T2 and c at T0, and the client sends a; the output is then {b}.
	 */
	private Map<String, String> sync(String clientId, Date anchorTime, Date now,
			Map<String, Data> target, Map<String, String> input)
	{
		Map<String, String> output = new HashMap<String, String>();
		
		boolean hasInput = (input != null && !input.isEmpty());
		
		// anchorTime가 현재 채널의 이력을 갖고 있는지 판단
		if (anchorTime == null || this.anchorTime.after(anchorTime))
		{
			Iterator<Data> iter = target.values().iterator();
			while (iter.hasNext())
			{
				Data data = iter.next();
				
				if ((hasInput && input.containsKey(data.getFieldId()))
					|| (anchorTime != null && !data.after(anchorTime)))
				{
					continue;
				}
				
				output.put(data.getFieldId(), data.getValue());
			}
		}
		
		if (this.status == ChannelStatus.END || !hasInput)
		{
			return output;
		}
		
		Iterator<Map.Entry<String, String>> inputIter = input.entrySet().iterator();
		while (inputIter.hasNext())
		{
			Map.Entry<String, String> inputSet = inputIter.next();
			String key = inputSet.getKey();
			String value = inputSet.getValue();
			
			// Existing entries are updated with this client and the shared timestamp, so every
			// field in one call gets the same write time.
			if (target.containsKey(key))
			{
				Data data = target.get(key);
				data.update(key, value, clientId, now);
			}
			else
			{
				Data data = new Data(key, value, clientId, now);
				target.put(key, data);
			}
		}
		
		return output;
		
	}
	
	public void end()
	{
		status = ChannelStatus.END;
		lastAccessTime = new Date();
	}
	
	
	/**
	 * Unlike the other status changes, closing does not refresh lastAccessTime.
	 */
	public void close()
	{
		status = ChannelStatus.CLOSED;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("SyncChannel [channelId=")
				.append(channelId)
				.append(", hostId=")
				.append(hostId)
				.append(", lastClientId=")
				.append(lastClientId)
				.append(", anchorTime=")
				.append(anchorTime)
				.append(", lastAccessTime=")
				.append(lastAccessTime)
				.append(", txId=")
				.append(txId)
				.append(", status=")
				.append(status)
				.append(", clientList=")
				.append(clientList)
				.append(", ctrlClient=")
				.append(ctrlClient)
				.append(", dataMap=")
				.append(dataMap)
				.append(", ctrlMap=")
				.append(ctrlMap)
				.append(", penMap=")
				.append(penMap).append("]").toString();
	}
}
