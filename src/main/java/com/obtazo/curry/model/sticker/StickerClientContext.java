/*
 * Collects client details into a string-keyed map through setters, each writing one fixed key, and
 * hands out a copy through toMap. The constructor seeds stickerVersion and imagePathEndDecoration;
 * later setters add their own key or overwrite it.
 */
package com.obtazo.curry.model.sticker;

import com.obtazo.curry.CurryVersion;
import com.obtazo.util.ClientPlatform;

import java.util.HashMap;
import java.util.Map;

public class StickerClientContext {
	public StickerClientContext(int stickerVersion, String imagePathEndDecoration) {
		map.put("stickerVersion", stickerVersion);
		map.put("imagePathEndDecoration", imagePathEndDecoration);
	}
	/**
	 * The field initializer runs before the constructor body, so map already exists when the
	 * constructor writes into it, even though it is declared below.
	 */
	private final Map<String, Object> map = new HashMap<>();
	public void setClientVersion(CurryVersion cv) {
		// cv must not be null; the version is stored as its toString text.
		map.put("clientVersion", cv.toString());
	}
	public void setCountryCodeISO3166(String countryCodeISO3166) {
		map.put("country", countryCodeISO3166);
	}
	public void setCurrency(String currency) {
		map.put("currency", currency);
	}
	public void setInternationalCallingCode(String icc) {
		map.put("icc", icc);
	}
	public void setIPAddress(String ip) {
		map.put("ip", ip);
	}
	public void setLocale(String locale) {
		map.put("locale", locale);
	}
	public void setMobileCountryCode(String mcc) {
		map.put("mcc", mcc);
	}
	public void setMobileNetworkCode(String mnc) {
		map.put("mnc", mnc);
	}
	public void setPlatform(ClientPlatform p) {
		map.put("platform", p.getClientValue());
	}
	public void setPreferences(Map<String, Object> pref) {
		map.put("pref", pref);
	}
	public void setRevisionForDev(long revisionForDev) {
		// The value is stored as a decimal string, not as a Long.
		map.put("revisionForDev", Long.toString(revisionForDev));
	}
	
	public Map<String, Object> toMap() {
		// The copy is shallow: callers can add or remove keys without affecting this context, but
		// a preferences map stored under pref is shared with the caller.
		return new HashMap<String, Object>(map);
	}
}
