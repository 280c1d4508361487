/*
 * Checks the two mappers that ClientObjectMappers hands out, plus JacksonDomainExceptionMapper.
 * Payload has one @JsonProperty getter and one plain getter, which tells the annotation-only
 * mapper apart from the simple one. The other tests decode and encode a domain exception by its
 * @type name, and round-trip CurryVersion as a bare JSON string.
 */
package com.obtazo.curry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.CurryVersion;
import com.obtazo.curry.model.InAppBillingSignatureException;
import com.obtazo.curry.model.JacksonDomainExceptionMapper;

import org.junit.Test;

import java.util.Collections;

/**
 * The two shared mappers: every RPC body, and the stored or sent domain payloads.
 */
public class ClientObjectMappersTest {

	/**
	 * getText is annotated and getHelper is not. The annotation-only mapper must therefore write
	 * exactly {"text":"t"}, while the simple mapper also writes helper.
	 */
	public static class Payload {
		@JsonProperty
		public String getText() {
			return "t";
		}

		public String getHelper() {
			return "h";
		}
	}

	@Test
	public void annotationOnlyWritesOnlyAnnotatedPropertiesWhileSimpleWritesAllGetters() throws Exception {
		String annotated = ClientObjectMappers.getAnnotationOnly().writeValueAsString(new Payload());
		assertEquals("{\"text\":\"t\"}", annotated);
		String simple = ClientObjectMappers.getSimple().writeValueAsString(new Payload());
		assertTrue(simple.contains("\"helper\":\"h\""));
	}

	@Test
	public void domainExceptionsDecodeByTypeIgnoringUnknownProperties() throws Exception {
		// addedLater is not a property of the exception, so decoding must skip it rather than
		// fail.
		String json = "{\"@type\":\"InAppBillingSignatureException\",\"productIdsByPurchaseId\":{\"p1\":\"gold\"},\"addedLater\":1}";
		// The comparison relies on InAppBillingSignatureException's equals, with the decoded map
		// p1 to gold.
		assertEquals(new InAppBillingSignatureException(Collections.singletonMap("p1", "gold")),
				JacksonDomainExceptionMapper.getInstance().decode(json));
		String encoded = JacksonDomainExceptionMapper.getInstance().encode(new InAppBillingSignatureException(null));
		assertTrue(encoded.contains("\"@type\":\"InAppBillingSignatureException\""));
		// No stackTrace in the output means getters inherited from Throwable are not written.
		assertFalse(encoded.contains("stackTrace"));
	}

	@Test
	public void curryVersionIsAPlainString() throws Exception {
		// The version is written as the JSON string "2.10.0", not as an object, and reads back
		// equal.
		assertEquals("\"2.10.0\"", ClientObjectMappers.getSimple().writeValueAsString(CurryVersion.fromString("2.10.0")));
		assertEquals(CurryVersion.fromString("2.10.0"), ClientObjectMappers.getAnnotationOnly().readValue("\"2.10.0\"", CurryVersion.class));
	}
}
