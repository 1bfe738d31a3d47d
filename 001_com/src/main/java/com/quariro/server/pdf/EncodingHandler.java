/*
 * On hosts whose os.name lacks "Windows", converts a string by reading its ISO-8859-1 bytes as
 * EUC-KR; otherwise it returns the string unchanged.
 */
package com.quariro.server.pdf;

import java.io.UnsupportedEncodingException;

public class EncodingHandler {
	
	
	public static String convert(String str){
		
		String result = str;		
		
		// Windows
		String os = System.getProperty("os.name"); 
		
		if( os.contains("Windows") ){
			
		}else {
			String enc = System.getProperty("file.encoding");
			
			try {
				// A null str throws here, while an unsupported charset prints the trace and
				// returns the input.
				result = new String(str.getBytes( "8859_1" ) , "euc-kr");
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}			 	 
		}
		
		return result; 
	}
}
