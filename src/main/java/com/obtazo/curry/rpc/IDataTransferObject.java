/*
 * Marker interface that makes transfer objects Java-serializable; it declares no methods.
 */
package com.obtazo.curry.rpc;

import java.io.Serializable;

public interface IDataTransferObject extends Serializable {
	
}
