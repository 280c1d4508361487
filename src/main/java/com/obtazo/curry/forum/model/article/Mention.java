/*
 * Serializable value pairing a uid with a name. equals and hashCode use exactly these two fields
 * and tolerate nulls, so equal mentions hash alike; the getClass check means a subclass instance
 * never equals a plain Mention.
 */
package com.obtazo.curry.forum.model.article;

import java.io.Serializable;

public class Mention implements Serializable {

	private final String uid;
	private final String name;

	public Mention (String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUid () {
		return uid;
	}

	public String getName () {
		return name;
	}

	@Override
	public boolean equals (Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Mention mention = (Mention) o;

		return !(uid != null ? !uid.equals(mention.uid) : mention.uid != null) && !(name != null ? !name.equals(mention.name) : mention.name != null);

	}

	@Override
	public int hashCode () {
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
