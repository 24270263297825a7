/*
 * Base for data-access classes: each instance takes the helper from the shared DBManager and runs
 * caller code inside a transaction on the writable database, either a DBRunnable for writes or a
 * DBResult for reads that return a list. The transaction commits only when the callback returns
 * without throwing; an exception rolls it back and propagates to the caller.
 */
package com.zalvanex.lib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class BaseDAO {

	protected Context mContext;

	/**
	 * Per-instance lock, so it serializes callbacks only among calls made on the same DAO object.
	 */
	private Object mLocker = new Object();

	private DBManager mdbManager;
	private DBManager.SQLHelper mSQLHelper;

	public BaseDAO(Context context) {

		mContext = context;
		mdbManager = DBManager.getInstance(context);
		mSQLHelper = mdbManager.getSQLHelper();
	}

	public void runDBRunableWithTransaction(DBRunnable runnable) {
		SQLiteDatabase db = mSQLHelper.getWritableDatabase();

		// The transaction is committed once the runnable returns normally, and ended either way.
		db.beginTransaction();
		try {
			synchronized (mLocker) {
				runnable.onDBRunning(db);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public <T> List<T> queryResults(DBResult<T> factory) {

		SQLiteDatabase db = mSQLHelper.getWritableDatabase();

		db.beginTransaction();

		List<T> results = null;

		try {
			synchronized (mLocker) {
				results = factory.resultFromQuery(db);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return results;
	}
}
