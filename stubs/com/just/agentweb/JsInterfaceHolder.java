/* Stand-in for AgentWeb (com.just.agentweb), which no registry serves: adds Java objects the page's JS can call. */
package com.just.agentweb;

public interface JsInterfaceHolder {

    JsInterfaceHolder addJavaObject(String name, Object object);
}
