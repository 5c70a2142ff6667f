/*
 * Wraps a WebServiceClient typed to AuthSvc: build it from a URL string or a URL object, then call
 * getAuthService to get a proxy for the remote calls.
 */
package com.fenrerix.authsvc.client;

import com.fenrerix.server.WebServiceClient;

import java.net.URL;

public class AuthSvcClient
{
    private WebServiceClient<AuthSvc> service;
    
    public AuthSvcClient(String url) {
        service = new WebServiceClient<AuthSvc>(AuthSvc.class, url, "AuthService", null);
    }
    
    public AuthSvcClient(URL u) {
        service = new WebServiceClient<AuthSvc>(AuthSvc.class, u, null);
    }
    
    public AuthSvc getAuthService() {
        return service.getWebService();
    }
}
