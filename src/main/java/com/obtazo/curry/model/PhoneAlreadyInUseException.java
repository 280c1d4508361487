/*
 * Reports that a phone number is already taken and keeps the phone along with the uid, username
 * and nickname found for it. Jackson rebuilds it from the four named properties. equals and
 * hashCode compare all four fields, each null-safe, so two instances match only when every field
 * matches.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

@JsonTypeInfo(use = Id.NAME)
public final class PhoneAlreadyInUseException extends DomainException {

	private static final long serialVersionUID = 8605556196009097075L;

	private final String phone;

	private final String uid;

	private final String username;

	private final String nickname;

	/**
	 * Each argument is bound by property name rather than by position, so the JSON may list them
	 * in any order.
	 */
	@JsonCreator
	public PhoneAlreadyInUseException(@JsonProperty("phone") String phone, @JsonProperty("uid") String uid,
			@JsonProperty("username") String username, @JsonProperty("nickname") String nickname) {
		this.phone = phone;
		this.uid = uid;
		this.username = username;
		this.nickname = nickname;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PhoneAlreadyInUseException other = (PhoneAlreadyInUseException) obj;
		// Fields are compared in the order nickname, phone, uid, username, and the method returns
		// false at the first mismatch.
		if (nickname == null) {
			if (other.nickname != null) {
				return false;
			}
		} else if (!nickname.equals(other.nickname)) {
			return false;
		}
		if (phone == null) {
			if (other.phone != null) {
				return false;
			}
		} else if (!phone.equals(other.phone)) {
			return false;
		}
		if (uid == null) {
			if (other.uid != null) {
				return false;
			}
		} else if (!uid.equals(other.uid)) {
			return false;
		}
		if (username == null) {
			if (other.username != null) {
				return false;
			}
		} else if (!username.equals(other.username)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		return "phone_already_in_use";
	}

	@JsonProperty
	public String getNickname() {
		return nickname;
	}

	@JsonProperty
	public String getPhone() {
		return phone;
	}

	@JsonProperty
	public String getUid() {
		return uid;
	}

	@JsonProperty
	public String getUsername() {
		return username;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each step multiplies by 31 and then adds the next field. With all four fields null: 31,
		// then 961, then 29791, then 923521.
		result = prime * result + ((nickname == null) ? 0 : nickname.hashCode());
		result = prime * result + ((phone == null) ? 0 : phone.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// For the phone 123 with all other fields null, this prints PhoneAlreadyInUseException
		// [phone=123, uid=null, username=null, nickname=null].
		return "PhoneAlreadyInUseException [phone=" + phone + ", uid=" + uid + ", username=" + username + ", nickname="
				+ nickname + "]";
	}

}
