package com.taldelin.dralevia.core.util;

/**
 * Address of a web service: scheme, host and versioned base path, and full URLs of its services.
 */
public interface UrlProvider {

	/**
	 * @return the scheme, for example "https".
	 */
	String getScheme();

	/**
	 * @return the host name, with ":port" when the port is not the scheme's default.
	 */
	String getHost();

	/**
	 * @return the path that starts every service path, for example "/api/v2"; "" if none.
	 */
	String getVersionPathPart();

	/**
	 * @param servicePath the path of a service, starting with "/".
	 * @return the full URL: scheme, host, version path part and service path.
	 */
	String getFullServiceUrl(String servicePath);
}
