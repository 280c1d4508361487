package com.obtazo.curry.regist;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtazo.curry.facebook.FacebookUser;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the data registration reads: the calling code of the network country (for sign-up and the
 * sticker client context) and the Facebook "me" answer.
 */
public class RegistrationDataRulesTest {

	@Test
	public void countryDataGivesCallingCodeAndNameForKnownCodesOnly() {
		Map<String, String> korea = CountryNameRegionCodeUtils.getInstance().getData("KR");
		assertEquals("82", korea.get("countryCode"));
		assertEquals("South Korea", korea.get("countryName"));
		assertEquals("1", CountryNameRegionCodeUtils.getInstance().getData("US").get("countryCode"));
		assertEquals("886", CountryNameRegionCodeUtils.getInstance().getData("TW").get("countryCode"));
		// Callers upper-case the ISO code first; an unknown or lower-case code finds nothing.
		assertTrue(CountryNameRegionCodeUtils.getInstance().getData("ZZ").isEmpty());
		assertNull(CountryNameRegionCodeUtils.getInstance().getData("kr").get("countryCode"));
	}

	@Test
	public void facebookMeAnswerIsReadWithItsNestedPictureSkipped() throws Exception {
		String me = "{\"id\":\"10001\",\"name\":\"Pat\",\"gender\":\"female\",\"locale\":\"en_US\","
				+ "\"picture\":{\"data\":{\"url\":\"https://graph.example/p.jpg\",\"is_silhouette\":false}}}";
		FacebookUser user = new ObjectMapper().readValue(me, FacebookUser.class);
		assertEquals("10001", user.getId());
		assertNull(user.getPictureUrl());
	}
}
