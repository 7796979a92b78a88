/* Stand-in for the LangTao push SDK (com.langtao.ltpushtwo), which no registry serves: the result of a push-service call. */
package com.langtao.ltpushtwo.main;

public interface LTCallbackAliPushServicesDelegate {
	void callbackExcute_failed(String code, String msg);

	void callbackExcute_succeed(String code, String result);
}
