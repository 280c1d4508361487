/*
 * Wraps a reference that may be missing, as the ImageUtils decoders return it; every way of
 * building one without a value ends in the single shared absent instance.
 */
package com.obtazo.curry.util;

/**
 * An immutable holder of a value that may be absent. of rejects null; fromNullable turns null into
 * absent.
 */
public final class Optional<T> {

	/**
	 * One shared instance serves every type parameter; the unchecked cast in absent is sound
	 * because this instance holds no value.
	 */
	private static final Optional<Object> ABSENT = new Optional<Object>(null);

	private final T reference;

	private Optional(T reference) {
		this.reference = reference;
	}

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> absent() {
		return (Optional<T>) ABSENT;
	}

	public static <T> Optional<T> of(T reference) {
		if (reference == null) {
			throw new NullPointerException("Optional.of(null)");
		}
		return new Optional<T>(reference);
	}

	public static <T> Optional<T> fromNullable(T nullableReference) {
		return nullableReference == null ? Optional.<T>absent() : new Optional<T>(nullableReference);
	}

	public boolean isPresent() {
		// A null check is enough because no present instance holds null: of throws on null, and
		// fromNullable returns ABSENT instead.
		return reference != null;
	}

	/**
	 * Throws IllegalStateException when absent.
	 */
	public T get() {
		if (reference == null) {
			throw new IllegalStateException("Optional.get() cannot be called on an absent value");
		}
		return reference;
	}

	public T orNull() {
		return reference;
	}

	@Override
	public String toString() {
		return reference == null ? "Optional.absent()" : "Optional.of(" + reference + ")";
	}
}
