package com.obtazo.curry.endpoint.frame;

import java.io.Serializable;

/**
 * any classes be able to serialize JSON-ly through an IEpFrameMapper
 * 
 * Note that the inherited class should be public and provide constructor(no-arg or annotated with JsonCreator)
 * or the deserialization will fail
 *
 */
public interface IEpFrame extends Serializable {

}
