/*
 * Keeps the in-memory registry of sync channels and the pin codes that lead to them. One map links
 * pin codes to channel ids and another links channel ids to SyncChannel objects, so a lookup by
 * pin code goes through getChannelId and then getChannel. Every 60 seconds after the previous run
 * ends, a scheduled job closes channels idle longer than expirePeriod and then drops them from
 * both maps. genPinCode may take over a pin code still held by an expired channel.
 */
package com.selberia.webform.sync.channel;

import com.selberia.webform.sync.utils.PinCodeGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service("channelManager")
public class ChannelManager
{
	private static final Logger logger = LoggerFactory.getLogger(ChannelManager.class);
	
	// pincode, channelId
	private ConcurrentMap<String, String> channelIdMap = new ConcurrentHashMap<String, String>();
	
	// channelId, SyncChannel
	private ConcurrentMap<String, SyncChannel> syncChannelMap = new ConcurrentHashMap<String, SyncChannel>();
	
	private int expirePeriod = 10 * 60 * 1000;	// 10분

	public int getExpirePeriod() {
		return expirePeriod;
	}

	/**
	 * The value is in milliseconds and is read on each expiry check, so a change applies to the
	 * next check.
	 */
	public void setExpirePeriod(int expirePeriod) {
		this.expirePeriod = expirePeriod;
	}
	/**
	 * Synchronized so that taking over an expired pin code, which is a remove followed by a put,
	 * cannot interleave with another call. A collision with a live channel retries with a fresh
	 * random code. The counter is tested before it is incremented, so with maxSize 3 the fourth
	 * live collision returns null.
	 */
	public synchronized String genPinCode(String channeId)
	{
		String pinCode = null;
		 int retryCount = 0;
		 int maxRetry = PinCodeGenerator.maxSize();
		 
		 while (true)
		 {
			 pinCode = PinCodeGenerator.newPincode();
			 
			 String existChannelId = channelIdMap.putIfAbsent(pinCode, channeId);
			 
			 if (existChannelId == null)
			 {
				 return pinCode;
			 }
			 
			 // This check closes the holder channel as a side effect when it has expired.
			 boolean channelExpired = checkChannelExpired(existChannelId);
			 if (channelExpired)
			 {
				 channelIdMap.remove(pinCode);
				 channelIdMap.put(pinCode, channeId);
				 return pinCode;
			 }
			 
			 if (retryCount++ >= maxRetry)
			 {
				 return null;
			 }
		 }
	}
	
	/**
	 * Only the pin-code mapping is dropped; the channel itself stays in syncChannelMap until it
	 * expires.
	 */
	public synchronized void releasePincode(String pincode)
	{
		if (channelIdMap.containsKey(pincode))
		{
			channelIdMap.remove(pincode);
		}
	}
	
	public String getChannelId(String pinCode)
	{
		return channelIdMap.get(pinCode);
	}

	public SyncChannel createChannel()
	{
		SyncChannel channel = new SyncChannel();
		syncChannelMap.put(channel.getChannelId(), channel);
		return channel;
	}
	
	/**
	 * A missing id is logged and returned as null rather than thrown, so callers must check the
	 * result.
	 */
	public SyncChannel getChannel(String channelId)
	{
		if (syncChannelMap.containsKey(channelId))
		{
			return syncChannelMap.get(channelId);
		}
		else
		{
			logger.info("{} channel is not exist.", channelId);
			return null;
		}
	}
	
	/**
	 * Only the first pin code found for the channel is removed, because of the break. The channel
	 * entry is removed afterwards.
	 */
	private void removeChannel(String channelId)
	{
		if (channelIdMap.containsValue(channelId))
		{
			Iterator<Map.Entry<String, String>> iter = channelIdMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, String> entry = iter.next();
				if (entry.getValue().equals(channelId))
				{
					logger.info("{} channel removed.", channelId);
					iter.remove();
					break;
				}
			}
		}
		
		if (syncChannelMap.containsKey(channelId))
		{
			syncChannelMap.remove(channelId);
		}
	}
	
	/**
	 * Collecting first and removing afterwards keeps syncChannelMap from being changed while its
	 * values are being iterated.
	 */
	@Scheduled(fixedDelay = 60000)
	public void removeExpiredChannel()
	{
		List<SyncChannel> list = closeExpiredChannel();
		
		for (SyncChannel channel : list)
		{
			removeChannel(channel.getChannelId());
		}
	}
	
	private List<SyncChannel> closeExpiredChannel()
	{
		List<SyncChannel> list = new ArrayList<SyncChannel>();
		
		Iterator<SyncChannel> iter = syncChannelMap.values().iterator();
		
		while (iter.hasNext())
		{
			SyncChannel channel = iter.next();
			if (checkChannelExpired(channel))
			{
				list.add(channel);
			}
		}
		
		return list;
	}
	
	public boolean checkChannelExpired(String channelId)
	{
		SyncChannel channel = syncChannelMap.get(channelId);
		return checkChannelExpired(channel);
	}
	
	/**
	 * A channel is expired when its last access is strictly earlier than now minus expirePeriod.
	 * For example, with 600000 ms, a channel last touched 601 s ago is closed and reported true,
	 * and one touched 599 s ago is left alone. Calling this method closes an expired channel; it
	 * does not only test it.
	 */
	public boolean checkChannelExpired(SyncChannel channel)
	{
		Date expireTime = new Date();
		expireTime = new Date((expireTime.getTime() - expirePeriod));
		
		if (channel.getLastAccessTime().before(expireTime))
		{
			logger.info("{} channel close.", channel.getChannelId());
			
			channel.close();
			return true;
		}
		return false;
	}
}
