/*
 * Builds at startup one Switch for each server listed in the service properties, works out which
 * of them is this host, and then answers whether a server id is remote and which Switch reaches
 * it. Server ids are list positions counted from 1. init also passes the current id to IdGenerator
 * and PinCodeGenerator, and the server count to PinCodeGenerator.
 */
package com.selberia.webform.sync.switching;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sync.utils.IdGenerator;
import com.selberia.webform.sync.utils.PinCodeGenerator;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("switchManager")
public class ServerSwitchManager {

	private static final Logger logger = LoggerFactory.getLogger(ServerSwitchManager.class);	
	
	/**
	 * Maps server id to Switch, and includes an entry for this server too.
	 */
	private Map<String, Switch> switchMap;
	
	@Autowired
	private Properties service;	
	
	private String currentServerId;
	
	@PostConstruct
	public void init() throws UnknownHostException{
		InetAddress ip = Inet4Address.getLocalHost(); 
		// This host name is matched exactly against the entries of server.info.host.
		String currentHost = ip.getHostName();
        
		switchMap = new HashMap<String, Switch>();
		
		String apiType = service.getProperty("server.api.type" ,"SOCKET");
		
		// The lists are parallel by index. With hosts "a,b", ips "x,y" and ports "80,81", running
		// on host "b" gives current id "2". An empty host property still splits into one empty
		// entry.
		String[] hostNameList = service.getProperty("server.info.host" , "").split(",");
		String[] ipList = service.getProperty("server.info.ip" , "").split(",");
		String[] portList = service.getProperty("server.info.port" , "").split(",");
		String[] contextList = service.getProperty("server.info.context" , "").split(",");
		
		for (int i=0;i<hostNameList.length;i++) {			
			
			String hostName = hostNameList[i];
			String serverId = String.valueOf(i + 1);
			
			if(currentHost.equals(hostName)){
				currentServerId = serverId;
			}
			
			// The ip and port lists need at least as many entries as the host list; a shorter one
			// makes init fail with an index exception.
			String serverIp = ipList[i];
			String serverPort = portList[i];
			// context 는 HTTP 에서만 쓰이므로 빠지거나 모자라면 없는 것("")으로 둔다.
			String serverContext = i < contextList.length ? contextList[i] : "";
			
			Switch s = null;
			// Any api type other than SOCKET, in any letter case, selects HTTP.
			if(apiType.equalsIgnoreCase("SOCKET")){
				s = new SocketSwitch();
			}
			else{
				s = new HttpSwitch();
			}
			
			s.init(serverId , serverIp, serverPort ,serverContext , service);
			switchMap.put(serverId, s);
			
			logger.info("Server registed.");
			logger.info("Server Id : {}" , serverId);
			logger.info("Server Host : {}" , hostName);
			logger.info("Server Ip : {}" , serverIp);
			logger.info("Server Port : {}" , serverPort);
			logger.info("Server Context : {}" , serverContext);
		}
		
		// With one listed host, this server is id "1" even when the host name does not match.
		if(hostNameList.length == 1){
			currentServerId = "1";
		}
		
		// With several hosts and no match, startup fails, because routing cannot tell local
		// channels from remote ones.
		if(currentServerId == null){
		        throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, currentHost + " info not registed in properties.");
        	}
		
		// The server count comes from the port list, not the host list.
		PinCodeGenerator.setServerCount(portList.length);
		PinCodeGenerator.setServerId(Integer.parseInt(currentServerId));
        IdGenerator.setServerId(currentServerId);
        logger.info("Current server({}) serverId : {}", currentHost, currentServerId);
	}
	
	@PreDestroy
	public void destroy(){
		for (Switch s : switchMap.values()) {
			// Only socket switches are shut down; the HTTP switch opens a new connection on each
			// request.
			if (s instanceof SocketSwitch) {
				((SocketSwitch) s).shutdown();
			}
		}
		logger.info("Server switches shutdown.");
	}
	
	public String getCurrentServerId(){
		return currentServerId;
	}
	
	public boolean needSwith(String serverId){		
		// Any other id, null included, counts as remote. currentServerId is never null once init
		// has succeeded.
		if(currentServerId.equals(serverId)){
			return false;
		}
		
		return true;
	}
	
	public Switch getSwitch(String serverId){
		// Returns null for an id that is not in the configured list.
		return switchMap.get(serverId);
	}		
}
