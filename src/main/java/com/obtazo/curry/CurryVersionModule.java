/*
 * Registers a Jackson module that writes CurryVersion values as JSON strings and reads them back
 * from strings. The serializer emits the value's toString(), and the deserializer passes the token
 * text to CurryVersion.fromString, so values round-trip only as far as those two methods agree.
 */
package com.obtazo.curry;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

public class CurryVersionModule extends SimpleModule {

	public CurryVersionModule() {
        // Gives the module a name and version 1.0.0 with no snapshot info, which Jackson uses to
        // identify the registered module.
        super("CurryVersionModule", new Version(1, 0, 0, null));
    	addSerializer(CurryVersion.class, new CurryVersionSerializer());
    	addDeserializer(CurryVersion.class, new CurryVersionDeserializer());
    }

    private static final class CurryVersionSerializer extends JsonSerializer<CurryVersion> {

		@Override
    	public void serialize(CurryVersion value, JsonGenerator jgen, SerializerProvider provider)
    			throws IOException, JsonProcessingException {
    		jgen.writeString(value.toString());

    	}
    }

	private static final class CurryVersionDeserializer extends JsonDeserializer<CurryVersion> {
		@Override
		public CurryVersion deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
				JsonProcessingException {
			// getText() returns the current token's text, so a JSON number such as 2 would reach
			// fromString as "2".
			return CurryVersion.fromString(jp.getText());
		}
	}
}
