/*
 * Opens watch_history.db at schema version 1 and creates two tables on first use. history_entries
 * holds one payload row per account and record key. history_sync holds one row of bootstrap flag
 * and view-time cursors per account.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WatchHistoryDb extends SQLiteOpenHelper {
	public WatchHistoryDb(Context context) {
		super(context, "watch_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		UtilsKt.checkNotNullParam("db", db);
		// The composite primary key makes record_key unique only within an account, so the same
		// key under two accounts gives two rows.
		db.execSQL("CREATE TABLE history_entries (\n                    account_mid INTEGER NOT NULL,\n                    record_key TEXT NOT NULL,\n                    business TEXT NOT NULL,\n                    view_at INTEGER NOT NULL,\n                    payload TEXT NOT NULL,\n                    PRIMARY KEY (account_mid, record_key)\n                )");
		// Column order fits per-account listing by view_at, then record_key, both newest first.
		db.execSQL("CREATE INDEX history_entries_account_time ON history_entries(account_mid, view_at DESC, record_key DESC)");
		db.execSQL("CREATE TABLE history_sync (\n                    account_mid INTEGER PRIMARY KEY,\n                    bootstrap_complete INTEGER NOT NULL,\n                    cursor_view_at INTEGER NOT NULL,\n                    cursor_max INTEGER NOT NULL,\n                    newest_view_at INTEGER NOT NULL\n                )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		UtilsKt.checkNotNullParam("db", db);
	}
}
