/*
 * Lists four RPC error categories, each tied to a fixed integer code that getValue returns.
 */
package com.obtazo.curry.rpc;

public enum RpcErrorCode {
		PLATFORM_ERROR(0),
		SYNTAX_ERROR(2),
		DOMAIN_ERROR(4),
		SECURITY_ERROR(5);
		
		private final int value;

		private RpcErrorCode(int value){
			this.value = value;
		}
		
		public int getValue (){
			return this.value;
		}
};
