/*
 * Single-constant enum naming the remote-service call type; it carries no data.
 */
package com.bramelio.plugin.core.type;

/**
 * sdk远程调用类型
 * 
 */
public enum RemoteType {
	
	/**
	 * 远程服务
	 */
	REMOTE_SERVICE;

	;

	private RemoteType() {
	}

}
