/*
 * Reads the cloud address once, when the object is built, from the system property or the default.
 * It splits the address with java.net.URI into a scheme (https when none is given), a host that
 * keeps any explicit port, and a version path without a trailing slash. getFullServiceUrl joins
 * those parts back together with a service path.
 */
package com.taldelin.dralevia.core.service.impl;

import java.net.URI;

import com.taldelin.dralevia.core.util.UrlProvider;

/**
 * The address of the cloud services: the system property {@value #URL_PROPERTY} (scheme, host and
 * version path, e.g. {@code http://cloud.recipe-app.example/v1}), else {@value #DEFAULT_URL}.
 */
public final class CloudServiceUrlProvider implements UrlProvider {

    public static final String URL_PROPERTY = "dralevia.cloud.url";

    public static final String DEFAULT_URL = "http://cloud.recipe-app.example/v1";

    private final String scheme;
    private final String host;
    private final String versionPathPart;

    public CloudServiceUrlProvider() {
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL).trim();
        URI uri = URI.create(url);
        scheme = uri.getScheme() == null ? "https" : uri.getScheme();
        host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Only one trailing slash is cut: "/v1/" becomes "/v1", and a bare "/" becomes "".
        versionPathPart = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getVersionPathPart() {
        return versionPathPart;
    }

    public String getFullServiceUrl(String servicePath) {
        String p = servicePath == null ? "" : servicePath;
        if (!p.isEmpty() && !p.startsWith("/")) {
            p = "/" + p;
        }
        return scheme + "://" + host + versionPathPart + p;
    }
}
