/*
 * Write callback that BaseDAO runs inside a transaction on the writable database.
 */
package com.zalvanex.lib.dao;

import android.database.sqlite.SQLiteDatabase;

public interface DBRunnable {

	public void onDBRunning(SQLiteDatabase db);
}
