package com.obtazo.curry.model.group;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * Whether the user may join a chat group. The state arrives as the name of a ResultState and is
 * kept raw, so a state this client does not know resolves to UNKNOWN.
 */
public class JoinCheckDto implements IDataTransferObject {

	private static final long serialVersionUID = -5106283472231970316L;

	public enum ResultState {
		JOINED, MEMBER_FULL, REQUIRE_CONSENT, ALLOW_JOIN, BLOCKED, DENY_ANY, UNKNOWN
	}

	private final String resultState;

	@JsonCreator
	public JoinCheckDto(@JsonProperty("resultState") String resultState) {
		this.resultState = resultState;
	}

	public static JoinCheckDto createState(ResultState resultState) {
		return new JoinCheckDto(resultState.name());
	}

	public String getResultState() {
		return resultState;
	}

	public ResultState resolveResultState() {
		try {
			return ResultState.valueOf(resultState);
		} catch (IllegalArgumentException | NullPointerException e) {
			return ResultState.UNKNOWN;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		JoinCheckDto that = (JoinCheckDto) o;

		return resultState != null ? resultState.equals(that.resultState) : that.resultState == null;
	}

	@Override
	public int hashCode() {
		return resultState != null ? resultState.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "JoinCheckDto{" +
				"resultState='" + resultState + '\'' +
				'}';
	}
}
