package com.obtazo.curry.model.message.sysevent;

/**
 * 系统事件的基本类型
 */
public interface SysEvent {
}
