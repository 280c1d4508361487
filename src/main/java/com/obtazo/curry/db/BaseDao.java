/*
 * Base class for DAOs that run database work off the caller's thread and return results as
 * futures. Reads go to a shared pool of one to two threads, while all writes from every subclass
 * go to a single shared thread, so writes run one at a time in submission order. Each write runs
 * inside its own transaction; it commits when the callback returns normally. If the callback
 * throws, the transaction is ended without success and the exception completes the future as an
 * error.
 */
package com.obtazo.curry.db;

import android.database.sqlite.SQLiteDatabase;

import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.future.Completer;
import com.obtazo.future.Consumer;
import com.obtazo.future.Function;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseDao {
	private static final ExecutorService readExecutorService = ExecutorFactory.newRangeThreadPool("base-dao-read", 1, 2);
	private static final ExecutorService writeExecutorService = ExecutorFactory.newRangeThreadPool("base-dao-write", 1, 1);

	protected final SQLiteDatabase sqLiteDatabase;
	
	protected BaseDao(SQLiteDatabase sqLiteDatabase) {
		this.sqLiteDatabase = sqLiteDatabase;
	}
	
	/**
	 * Reads are not wrapped in a transaction. Any exception from the query completes the future
	 * with an error instead of reaching the caller directly.
	 */
	protected final <T> IFuture<T> executeQuery(final Function<SQLiteDatabase, T> query) {
		final Completer<T> completer = Futures.createCompleter();
		readExecutorService.submit(() -> {
			try {
				T result = query.apply(sqLiteDatabase);
				completer.complete(result);
			} catch (Exception e) {
				completer.completeError(e);
			}
		});
		return completer.getFuture();
	}

	protected final <T> IFuture<T> executeWriteWithResult(final Function<SQLiteDatabase, T> write) {
		final Completer<T> completer = Futures.createCompleter();
		writeExecutorService.submit(() -> {
			sqLiteDatabase.beginTransaction();
			try {
				T result = write.apply(sqLiteDatabase);
				sqLiteDatabase.setTransactionSuccessful();
				// endTransaction runs before the future completes, so anyone waiting on the result
				// sees the write already committed.
				sqLiteDatabase.endTransaction();
				completer.complete(result);
			} catch (Exception e) {
				sqLiteDatabase.endTransaction();
				completer.completeError(e);
			}
		});
		return completer.getFuture();
	}

	protected final IFuture<Void> executeWrite(final Consumer<SQLiteDatabase> task) {
		// A null task is rejected immediately on the caller's thread rather than through the
		// future.
		if (task == null) {
			throw new IllegalArgumentException("at least one task required");
		}

		final Completer<Void> completer = Futures.createCompleter();
		writeExecutorService.submit(() -> {
			sqLiteDatabase.beginTransaction();
			try {
				task.accept(sqLiteDatabase);
				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();
				completer.complete(null);
			} catch (Exception e) {
				sqLiteDatabase.endTransaction();
				completer.completeError(e);
			}
		});
		return completer.getFuture();
	}

	/**
	 * Builds SQL placeholders for an IN clause; for example, size 3 gives "?, ?, ?".
	 */
	protected final String buildQuestions(final int size) {
		return StringUtils.repeat("?", ", ", size);
	}

}
