/*
 * Requests a URL and prints each line of the reply to standard output prefixed with "count log: ",
 * printing the stack trace instead of throwing when the URL is malformed or the request fails.
 * fetchAndLog is static, so calling it needs no instance.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.support.PlatformSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class UrlHitCounter {
	private static UrlHitCounter instance = null;

	private UrlHitCounter() {
	}
	
	public static UrlHitCounter getInstance() {
		if (instance == null) {
			instance = new UrlHitCounter();
		}
		return instance;
	}
	
	public static void fetchAndLog(String action){
		String url = action;
		
		try{
			URL url_2 = new URL(url);
			URLConnection yc = url_2.openConnection();
			// Request properties must be set before getInputStream opens the connection.
			yc.setRequestProperty("user-agent", PlatformSupport.userAgent());
			BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
			
			String inputLine;
			
			while ((inputLine = in.readLine()) != null) {
				StringBuffer log_entry = new StringBuffer();
				log_entry.append("count log: ");
				log_entry.append(inputLine);
			    System.out.println(log_entry);
			}
			
			in.close();
		}catch(MalformedURLException ex){
			ex.printStackTrace();
		}catch(IOException ex2){
			ex2.printStackTrace();
		}
	}

}
