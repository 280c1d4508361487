package backend;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the stand-in for the app's backend (see Backend): the one Jackson mapper of its RPC
 * answers and chat frames. Null properties are left out, as the app's frame mapper does. Fields are
 * written too, so a property that an app class reads in its creator but has no public getter for
 * (an article deletion notice's reason, a medal's type) reaches the app.
 */
final class Json {

	static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

	/**
	 * {"@type": type}, the start of every chat frame and domain exception.
	 */
	static ObjectNode typed(String type) {
		ObjectNode node = MAPPER.createObjectNode();
		node.put("@type", type);
		return node;
	}

	/**
	 * {"data": value}, the shape the app's SingleWrapperMapper reads.
	 */
	static ObjectNode data(Object value) {
		ObjectNode node = MAPPER.createObjectNode();
		node.set("data", MAPPER.valueToTree(value));
		return node;
	}

	private Json() {
	}
}
