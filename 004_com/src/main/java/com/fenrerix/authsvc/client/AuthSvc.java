/*
 * Remote authentication contract: login returns an AuthSvcLoginResult, and the other calls act on
 * a session named by its session id.
 */
package com.fenrerix.authsvc.client;

public abstract interface AuthSvc
{
    public abstract AuthSvcLoginResult login(String realm, String user, String password, String application, String version, String machineId);

    public abstract void logout(String sessionId);

    public abstract boolean checkSession(String sessionId);

    public abstract boolean unblockUser(String sessionId, String realm, String user);

    public abstract String getSessionInfo(String sessionId, String key);
}
