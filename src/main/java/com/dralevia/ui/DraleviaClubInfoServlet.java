/*
 * Reports the active cloud account's club status as JSON with the keys member, credits, signupurl,
 * display and premiummember. Membership comes from the usage-metrics service. Credits and a login
 * link are filled in only for members, while signed-in non-members get the link and display=true.
 * The lifecycle methods do nothing, and any exception gives a general error response.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.json.JsonObject;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class DraleviaClubInfoServlet implements Servlet {
	
	@Override
	public void destroy() {
	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public String getServletInfo() {
		return null;
	}

	@Override
	public void init(ServletConfig arg0) {
	}

	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			JsonObject json = new JsonObject();
			SyncService syncService = ServiceFactory.getInstance().getSyncService();
			CloudAccount ca = syncService.findActiveCloudAccount();
		
			// These defaults are what the JSON reports when there is no account or no account id:
			// false, 0, an empty link, false, false.
			boolean member = false;
			boolean displaySplash = false;
			boolean premiumMember = false;
			int credits = 0;
			String signupurl = "";
			if(ca != null && ca.getAccountId() != null) {
				UsageMetricsService ums = ServiceFactory.getInstance().getUsageMetricsService();
				member = ums.isDraleviaClubActiveMember(ca, AppFileUtils.hasSamplerFile());
				if(member) {
					credits = syncService.getCookbookCredits(ca.getAccountId()); 
					signupurl = CaptureLimits.buildLoginUrl(ca); //link for signup
				}
				// This is checked whether or not member is true, so its value does not depend on
				// the first membership check.
				premiumMember = ums.isDraleviaClubStandardOrPremiumMember(ca, AppFileUtils.hasSamplerFile());
			}
			// show the signup link to signed-in non-members
			if(!member && ca != null && ca.getEmailAddress() != null && ca.getPasswordPlainText() != null) {
				// Reached only for a non-member account that has both an email address and a
				// plain-text password; for example, an account with no id but both set still gets
				// the splash and the link.
				displaySplash = true;
				signupurl = CaptureLimits.buildLoginUrl(ca);
			}
			
			json.put("member", member);
			json.put("credits", credits);
			json.put("signupurl", signupurl);
			json.put("display", displaySplash);
			json.put("premiummember", premiumMember);
			
			// Type and encoding are set before getWriter, because the writer's charset is fixed
			// once it is obtained.
			aResponse.setContentType("application/json");
			aResponse.setCharacterEncoding("UTF-8");
			aResponse.getWriter().write(json.toString());
		} catch (Exception e) {
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
