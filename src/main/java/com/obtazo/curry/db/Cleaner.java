/*
 * Forwards cleanup of old unknown messages to the message DAO held by dao.
 */
package com.obtazo.curry.db;

public class Cleaner {

	private final Dao dao;

	public Cleaner(Dao dao) {
		super();
		this.dao = dao;
	}

	public void cleanOldUnknownMessage() {
		dao.messageDao.cleanOldUnknownMessage();
	}

}
