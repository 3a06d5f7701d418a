/*
 * An Apache HttpClient request that reports POST as its method and can carry an entity body; its
 * URI comes from a string, a URI, or is set later.
 */
package com.minotec.ortobotanicopd.model;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpPostWithBody extends HttpEntityEnclosingRequestBase {
    public static final String METHOD_NAME = "POST";

    public HttpPostWithBody(final String url) {
        super();
        setURI(URI.create(url));
    }

    public HttpPostWithBody(final URI uri) {
        super();
        setURI(uri);
    }

    public HttpPostWithBody() {
        super();
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
