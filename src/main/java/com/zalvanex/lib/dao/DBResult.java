/*
 * Read callback for BaseDAO.queryResults, which runs it inside a transaction and returns its list.
 */
package com.zalvanex.lib.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface DBResult<T> {

	public List<T> resultFromQuery(SQLiteDatabase db);

	public static interface DBCallBack<T> {

		public void onResultCallBack(T t);
	}

}
