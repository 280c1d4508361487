package com.obtazo.curry.flake;

/**
 * Time-ordered 64-bit id: the high bits hold the milliseconds since EPOCH, the low SEQUENCE_BITS
 * tell apart ids of the same millisecond. Ids made later compare greater as plain longs.
 */
public final class FlakeId {

	/**
	 * 2013-01-01T00:00:00Z. With 22 low bits, ids stay positive until the year 2082.
	 */
	private static final long EPOCH = 1356998400000L;

	private static final int SEQUENCE_BITS = 22;

	public static FlakeId valueOf(long value) {
		return new FlakeId(value);
	}

	/**
	 * The smallest id of the given millisecond: every id made at timestampMillis or later is at
	 * least this value, every id made earlier is smaller.
	 */
	public static FlakeId startOf(long timestampMillis) {
		return new FlakeId((timestampMillis - EPOCH) << SEQUENCE_BITS);
	}

	private final long value;

	private FlakeId(long value) {
		this.value = value;
	}

	public long value() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return value == ((FlakeId) o).value;
	}

	@Override
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
