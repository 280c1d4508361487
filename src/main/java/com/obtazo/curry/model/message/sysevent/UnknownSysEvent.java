package com.obtazo.curry.model.message.sysevent;

/**
 * Stands for a system event that could not be decoded, e.g. one of a type this client does not
 * know.
 */
public class UnknownSysEvent implements SysEvent {
}
