/*
 * Creates a Completer for a result type the caller chooses at each call.
 */
package com.obtazo.future;

public interface CompleterFactory {

	<R> Completer<R> createCompleter();
}
