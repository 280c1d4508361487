/*
 * Contract for converting frames to JSON text or streams and back, with every failure reported as
 * the unchecked FrameMappingException.
 */
package com.obtazo.curry.endpoint.frame;

import java.io.InputStream;
import java.io.OutputStream;

public interface IEpFrameMapper {
	
	IEpFrame decode(String raw) throws FrameMappingException;
	
	IEpFrame decode(InputStream is) throws FrameMappingException;
	
	String encode(IEpFrame frame) throws FrameMappingException;
	
	void encodeInto(IEpFrame frame, OutputStream os) throws FrameMappingException;
	
}
