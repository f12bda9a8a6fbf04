/*
 * Lazily opens one SQLiteDatabase for a file path, caches it until close, and brings its schema to
 * the version given at construction. On each fresh open, openConnection calls onConfigure and
 * compares the stored user_version with the wanted version. On a mismatch it runs, inside one
 * transaction, onCreate for a new file, onUpgrade when the stored version is lower or onDowngrade
 * when it is higher, and then stamps the new version. onOpen is called last. Subclasses must
 * supply onCreate and onUpgrade, and mIsInitializing blocks both reentry from these callbacks and
 * closing while they run.
 */
package com.melderel.sqlite;

import java.sql.SQLException;

import org.sqlite.SQLiteConfig;

/**
 * SQLiteOpenHelper是管理数据库的创建和版本化的辅助类。它提供创建数据库方法onCreate(SQLiteDatabase)，
 * 当数据库需要更新时的方法onUpgrade(SQLiteDatabase, int, int)，和降级时的方法onDowngrade(SQLiteDatabase, int, int)
 */
public abstract class SQLiteOpenHelper
{
	// JDBC SQLITE的访问URL常量
	private final String URL = "jdbc:sqlite:";
	// 数据库实例
	private SQLiteDatabase mDatabase;
	// 是否处于初始化状态
	private boolean mIsInitializing;
	// 数据库版本号
	private int mNewVersion;
	// 数据库文件路径
	private String mPath;

	/**
	 * 创建一个辅助类来管理数据库的创建和版本化
	 * 
	 * @param path 数据库文件路径
	 * @param version 数据库版本号(必须 >= 1)
	 */
	public SQLiteOpenHelper(String path, int version)
	{
		if (path == null)
		{
			throw new IllegalArgumentException("Path cannot be null.");
		}

		if (version < 1)
		{
			throw new IllegalArgumentException(
					"Version must be >= 1, was " + version);
		}

		mDatabase = null;
		mIsInitializing = false;
		mNewVersion = version;
		// Backslashes become forward slashes before the path is used for connections; e.g.
		// C:\data\app.db becomes C:/data/app.db.
		mPath = path.replaceAll("\\\\", "/");
	}

	/**
	 * 数据库连接关闭。只有完成对数据库的所有操作之后才能调用该方法
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException
	{
		if (mIsInitializing)
		{
			// Closing from inside a callback would close the connection that openConnection is
			// still setting up.
			throw new IllegalStateException("Closed during initialization");
		}

		if (mDatabase != null && mDatabase.isOpen())
		{
			mDatabase.close();
			// Clearing the cache makes the next getReadableDatabase or getWritableDatabase call
			// open a fresh connection.
			mDatabase = null;
		}
	}

	/**
	 * 创建或打开一个SqliteDatabase数据库对象。返回的数据库对象是持久化的，数据库连接
	 * 在您调用close()之前一直缓存和重用
	 * 
	 * @return SqliteDatabase数据库对象
	 * @throws SQLException
	 */
	public SQLiteDatabase getReadableDatabase() throws SQLException
	{
		return openConnection(false);
	}

	/**
	 * 创建或打开一个SqliteDatabase数据库对象。返回的数据库对象是持久化的，数据库连接
	 * 在您调用close()之前一直缓存和重用
	 * 
	 * @return SqliteDatabase数据库对象
	 * @throws SQLException
	 */
	public SQLiteDatabase getWritableDatabase() throws SQLException
	{
		return openConnection(true);
	}

	/**
	 * 在数据库连接打开之后、检查版本号之前调用
	 * 
	 * @param db 数据库对象
	 * @throws SQLException
	 */
	public void onConfigure(SQLiteDatabase db) throws SQLException
	{
	}

	/**
	 * 创建一个新的数据库。数据库第一次创建时调用，在onOpen(SQLiteDatabase)之前执行。
	 * 操作以事务方式执行。如果此方法抛出异常，数据库将被回滚。
	 * 
	 * @param db 数据库实例
	 * @throws SQLException 
	 */
	public abstract void onCreate(SQLiteDatabase db) throws SQLException;

	/**
	 * 需要降级数据库时调用。如果调用了super.onDowngrade(SQLiteDatabase, int, int)将抛出异常。
	 * 此方法执行完将成功提交，否则对数据库的更改将被回滚。操作以事务方式提交。
	 * 
	 * @param db 数据库实例
	 * @param oldVersion 数据库旧版本号
	 * @param newVersion 数据库新版本号
	 * 
	 * @throws SQLException 
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
			throws SQLException
	{
		// The default refuses downgrades. Because the throw comes before setTransactionSuccessful
		// in openConnection, the transaction is rolled back and the stored version stays as it
		// was.
		throw new SQLException(
				"Can't downgrade database from version " + oldVersion + " to "
						+ newVersion);
	}

	/**
	 * 在数据库打开并完成版本处理之后调用
	 * 
	 * @param db 数据库实例
	 * @throws SQLException 
	 */
	public void onOpen(SQLiteDatabase db) throws SQLException
	{
	}

	/**
	 * 需要升级数据库时调用。执行ALTER TABLE操作可以添加新的列，但是无法重命名或移除列。如果需要这样做，
	 * 必须将数据迁移到新的表中，然后复制它。此方法执行完毕后，将提交执行更改的事务。操作以事务方式提交。
	 * 
	 * @param db 数据库实例
	 * @param oldVersion 旧数据库版本
	 * @param newVersion 新数据库版本
	 * 
	 * @throws SQLException 
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) throws SQLException;

	/**
	 * 创建或打开一个SqliteDatabase数据库对象。返回的数据库对象是持久化的，
	 * 数据库连接在您调用close()之前一直缓存和重用
	 * 
	 * @param writable 需要可写数据库则为true，只读则为false
	 * @return 数据库对象
	 * 
	 * @throws SQLException 
	 */
	private SQLiteDatabase openConnection(boolean writable)
			throws SQLException
	{
		// A cached connection is reused when it is still open and either only reading is needed or
		// it is writable. A closed one is dropped, and a read-only one asked for writing falls
		// through to be reopened.
		if (mDatabase != null)
		{
			if (!mDatabase.isOpen())
			{
				mDatabase = null;
			}
			else if (!writable || !mDatabase.isReadOnly())
			{
				return mDatabase;
			}
		}

		if (mIsInitializing)
		{
			// Reached when onConfigure, onCreate, onUpgrade, onDowngrade or onOpen asks for the
			// database again before the first open finishes.
			throw new IllegalStateException("getDatabase called recursively");
		}

		SQLiteDatabase db = mDatabase;

		try
		{
			mIsInitializing = true;

			if (db != null)
			{
				// A cached read-only connection is replaced with a normally opened one when
				// writing is requested.
				if (writable && db.isReadOnly())
				{
					db.close();
					db = new SQLiteDatabase(URL, mPath);
				}
			}
			else
			{
				try
				{
					db = new SQLiteDatabase(URL, mPath);
				}
				catch (SQLException e)
				{
					// Only a readable request falls back to opening the file read-only after a
					// normal open fails; a writable request passes the error on.
					if (writable)
					{
						throw e;
					}
					else
					{
						SQLiteConfig config = new SQLiteConfig();

						config.setReadOnly(true);
						db = new SQLiteDatabase(URL, mPath, config.toProperties());
					}
				}
			}

			onConfigure(db);

			// user_version is 0 in a file whose version was never set, and that case is treated
			// below as a new database.
			final int version = db.getVersion();

			if (version != mNewVersion)
			{
				// A read-only connection cannot run create, upgrade or downgrade, so any version
				// mismatch fails here.
				if (db.isReadOnly())
				{
					throw new SQLException(
							"Can't upgrade read-only database from version "
									+ version + " to " + mNewVersion + ": "
									+ mPath);
				}

				db.beginTransaction();

				try
				{
					if (version == 0)
					{
						onCreate(db);
					}
					else
					{
						// E.g. with wanted version 3, a stored 2 calls onUpgrade(db, 2, 3) and a
						// stored 4 calls onDowngrade(db, 4, 3).
						if (version > mNewVersion)
						{
							onDowngrade(db, version, mNewVersion);
						}
						else
						{
							onUpgrade(db, version, mNewVersion);
						}
					}

					// The version is written inside the transaction, so it is committed or rolled
					// back together with the schema changes.
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}

			onOpen(db);
			// The connection is cached only after every step has succeeded, and the finally block
			// relies on this to tell success from failure.
			mDatabase = db;

			return db;
		}
		finally
		{
			mIsInitializing = false;

			// If any step threw, db was never stored in mDatabase, so the partly set-up connection
			// is closed here instead of being left open.
			if (db != null && db != mDatabase)
			{
				db.close();
			}
		}
	}

}
