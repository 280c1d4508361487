/*
 * Pairs a uid with a ThumbnailUrl, as AccountDto.toAccountThumbnail does; both fields decide
 * equals and hashCode.
 */
package com.obtazo.curry.model.account;

import com.obtazo.curry.model.thumbor.ThumbnailUrl;

import java.io.Serializable;

public class AccountThumbnail implements Serializable {
	private final String uid;

	private final ThumbnailUrl thumbnailUrl;

	public AccountThumbnail(String uid, ThumbnailUrl thumbnailUrl) {
		this.uid = uid;
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public String toString() {
		return "AccountThumbnail{" +
						"uid='" + uid + '\'' +
						", thumbnailUrl=" + thumbnailUrl +
						'}';
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (this == o) result = true;
		else if (o == null || getClass() != o.getClass()) result = false;
		else {
			AccountThumbnail that = (AccountThumbnail) o;

			// Compares the thumbnail first and then the uid, each null-safely; the result is true
			// only if both match.
			result = !(thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null) &&
							!(uid != null ? !uid.equals(that.uid) : that.uid != null);

		}
		return result;
	}

	@Override
	public int hashCode() {
		// Mixes the uid hash with the thumbnail hash using 31, counting either one as 0 when it is
		// null.
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
		return result;
	}

	public String getUid() {
		return uid;
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}
}
