/* Stand-in for AgentWeb (com.just.agentweb), which no registry serves: may refuse permissions a page action needs. */
package com.just.agentweb;

public interface PermissionInterceptor {

    /** True stops the action (e.g. a download) that needs the permissions. */
    boolean intercept(String url, String[] permissions, String action);
}
