package com.obtazo.future;

/**
 * Ignores its input and always answers the value given at construction.
 */
class FunctionValue<R> implements Function<Object, R> {

	private final R value;

	public FunctionValue(R value) {
		this.value = value;
	}

	@Override
	public R apply(Object input) {
		return value;
	}
}
