package com.obtazo.future;

/**
 * map and flatMap pass the result along, with flatMap's function returning another future. The
 * error variants act only on the given exception type and keep T. A FutureSession calls skipAll on
 * it.
 */
public interface IFuture<T> extends Skippable {

	/**
	 * perform Consumer on the result of current future.
	 */
	IFuture<Void> consume(Consumer<? super T> onDoneConsumer);


	/**
	 * perform Consumer only on errors of the given Exception type.
	 */
	<E extends Exception> IFuture<T> consumeError(Class<E> classE, Consumer<E> onErrorConsumer);

	<R> IFuture<R> flatMap(FunctionWait<? super T, ? extends R> onDone);

	/**
	 * perform FunctionWait only on errors of the given Exception type.
	 */
	<E extends Exception> IFuture<T> flatMapError(Class<E> classType, FunctionWait<E, ? extends T> onError);

	/**
	 * perform Function on the result of current future.
	 */
	<R> IFuture<R> map(Function<? super T, ? extends R> onDone);

	/**
	 * perform Function only on errors of the given Exception type.
	 */
	<E extends Exception> IFuture<T> mapError(Class<E> classType, Function<E, ? extends T> onError);

	/**
	 * Perform Task and return IFuture
	 */
	IFuture<Void> run(Runnable task);

	/**
	 * call Runnable when done
	 */
	IFuture<T> whenComplete(Runnable task);
}
