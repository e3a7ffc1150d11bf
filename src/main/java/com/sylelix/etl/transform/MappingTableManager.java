/*
 * Keeps mapping tables in two database tables: LS_MAPPING_TABLES holds one row per table (id,
 * remark, linked code catalog), and LS_MAPPINGS holds each table's entries with newline-joined
 * system and user keywords. The shared instance comes from instance(), and its data source locator
 * must be set before init(). init() creates missing tables, seeds a mapping table for each code
 * catalog that lacks one, then calls reload() to fill the in-memory cache. Lookups read only that
 * cache. The mutating methods each open a fresh auto-commit connection, log failures instead of
 * throwing, and then patch the cache or reload the affected entries.
 */
package com.sylelix.etl.transform;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LocalReference;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.code.Catalog;
import com.sylelix.mast.code.CodeLibraryLocator;
import com.sylelix.mast.code.Item;
import com.sylelix.mast.code.Items;
import com.sylelix.sql.DataSourceLocator;
import com.sylelix.sql.Database;
import com.sylelix.sql.SQLBase;

import java.sql.Connection;
import java.util.Iterator;

import org.apache.commons.logging.Log;

public class MappingTableManager {

	/**
	 * Supplies the object returned by instance(); createInstance builds a manager whose locators
	 * are unset, so they must be injected before init() or any database call.
	 */
	private static final LocalReference REF = new LocalReference() {
		protected Object createInstance() {
			return new MappingTableManager();
		}
	};

	private static Log LOG = LogFactory
			.getLog(MappingTableManager.class.getName());

	// 映射表
	private static final String SQL_CREATE_M = "create table LS_MAPPINGS("
			+ " tableid VARCHAR(512),"
			+ " entryid VARCHAR(512) NOT NULL,"
			+ " syskeys VARCHAR(2048),"
			+ " userkeys VARCHAR(2048),"
			+ " PRIMARY KEY ( tableid, entryid )"
			+ " )";

	// 映射表索引
	private static final String SQL_CREATE_T = "create table LS_MAPPING_TABLES("
			+ " tableid VARCHAR(512),"
			+ " remark VARCHAR(512) NOT NULL,"
			+ " codecatalog VARCHAR(512),"
			+ " PRIMARY KEY ( tableid )"
			+ " )";

	private DataSourceLocator dataSourceLocator;

	private CodeLibraryLocator codeLibraryLocator;

	/**
	 * Stays null until reload() or getAll() assigns it. Lookups treat null as empty; reload()
	 * replaces it wholesale, while addTable and removeTable edit it in place of a reload.
	 */
	private GenericMappingTable[] cache;

	public static MappingTableManager instance() {
		return (MappingTableManager) REF.get();
	}

	/**
	 * Swaps a null cache for an empty array so callers never receive null; the live cache array is
	 * returned, not a copy.
	 */
	public MappingTable[] getAll() {
		if (cache == null) {
			cache = new GenericMappingTable[0];
		}
		return cache;
	}

	/**
	 * Linear scan of the cache only, never the database; the first table whose id matches wins,
	 * and a null id returns null.
	 */
	public MappingTable getMappingTableById(String tableid) {
		if (tableid == null) {
			return null;
		}

		int len = (cache == null) ? 0 : cache.length;
		for (int i = 0; i < len; i++) {
			if (tableid.equals(cache[i].getTableId())) {
				return cache[i];
			}
		}

		return null;
	}

	/**
	 * Matches on the code catalog id stored in each table's definition, so a table created without
	 * a catalog is never found here.
	 */
	public MappingTable getMappingTableByCatalog(String catalogid) {
		if (catalogid == null) {
			return null;
		}

		int len = (cache == null) ? 0 : cache.length;
		for (int i = 0; i < len; i++) {
			if (catalogid.equals(cache[i].getDefine().getCodeCatalogid()
					)) {
				return cache[i];
			}
		}

		return null;
	}

	public CodeLibraryLocator getCodeLibraryLocator() {
		return codeLibraryLocator;
	}

	public void setCodeLibraryLocator(CodeLibraryLocator codeLibraryLocator) {
		this.codeLibraryLocator = codeLibraryLocator;
	}

	public DataSourceLocator getDataSourceLocator() {
		return dataSourceLocator;
	}

	public void setDataSourceLocator(DataSourceLocator dataSourceLocator) {
		this.dataSourceLocator = dataSourceLocator;
	}

	/**
	 * Steps run in a fixed order: ensure both tables exist, seed tables for new catalogs, then
	 * rebuild the cache.
	 */
	public void init() {
		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);
			Database db = new Database(conn);
			SQLBase base = new SQLBase(conn);

			// Each CREATE runs only when the table is absent, so calling init() again leaves
			// stored rows untouched.
			if (!db.entityExists(null, "LS_MAPPINGS")) {
				base.startStatement(SQL_CREATE_M, true);
				base.execute();
				base.close();
			}

			if (!db.entityExists(null, "LS_MAPPING_TABLES")) {
				base.startStatement(SQL_CREATE_T, true);
				base.execute();
				base.close();
			}
			// 同步代码库
			if (codeLibraryLocator != null) {
				// Passes init=true, so catalogs that already have a mapping table are skipped;
				// only catalogs without one get a table and entries created.
				Catalog[] cats = codeLibraryLocator.getCodeLibrary()
						.getCatalogs().getCatalogs();
				for (int i = 0, len = (cats == null) ? 0 : cats.length; i < len;  i++) {
					syncMappingForCodes(cats[i].getCatalogid(), conn, true);
				}
			}
		} catch (Throwable t) {
			// A failure here is only logged; reload() below still runs and loads whatever the
			// database holds.
			LOG.error(t.getLocalizedMessage(), t);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}

		reload();
	}

	/**
	 * Uses init=false, so an existing table gets its system keywords refreshed and new codes
	 * inserted. The whole cache is then rebuilt rather than just this table.
	 */
	public void syncMappingForCodes(String catalogid) {
		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);

			syncMappingForCodes(catalogid, conn, false);
		} catch (Throwable t) {
			LOG.error(t.getLocalizedMessage(), t);

			// do not throw
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}

		reload();
	}

	/**
	 * Builds a fresh array and assigns it to cache only after every row and its entries have
	 * loaded; on any failure the previous cache stays in place.
	 */
	public void reload() {
		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);
			SQLBase base = new SQLBase(conn);

			base
					.startStatement(
							"select tableid, remark, codecatalog from LS_MAPPING_TABLES ",
							false);
			base.execute();

			GenericMappingTable[] tables = new GenericMappingTable[0];
			while (base.next()) {
				MappingTableDefine define = new MappingTableDefine();

				define.setTableId(base.getString(1));
				define.setRemark(base.getString(2));
				define.setCodeCatalogid(base.getString(3));

				GenericMappingTable table = new GenericMappingTable();
				table.setDefine(define);

				// Entries are read with a separate statement on the same connection while the
				// outer result set is still being iterated.
				table.setEntries(loadEntries(define.getTableId(), conn));

				tables = (GenericMappingTable[]) ArrayUtil.addElement(tables,
						table, GenericMappingTable.class);
			}
			base.close();

			cache = tables;
		} catch (Throwable t) {
			LOG.error(t.getLocalizedMessage(), t);

			// do not throw
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}
	}

	/**
	 * Inserts the definition and appends a table with no entries to the cache. A duplicate tableid
	 * violates the primary key, which is logged and leaves the cache unchanged.
	 */
	public void addTable(MappingTableDefine define) {
		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);
			SQLBase base = new SQLBase(conn);

			base
					.startStatement(
							"insert into LS_MAPPING_TABLES( tableid, remark, codecatalog ) values( ?, ?, ? )",
							true);
			base.setString(1, define.getTableId());
			base.setString(2, define.getRemark());
			base.setString(3, define.getCodeCatalogid());
			base.execute();
			base.close();

			GenericMappingTable table = new GenericMappingTable();
			table.setDefine(define);

			cache = (GenericMappingTable[]) ArrayUtil.addElement(cache, table,
					GenericMappingTable.class);
		} catch (Throwable t) {
			LOG.error(t.getLocalizedMessage(), t);

			// do not throw
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}
	}

	/**
	 * Deletes the definition first and then its entries, as two separate auto-committed
	 * statements, before dropping the table from the cache.
	 */
	public void removeTable(String tableid) {
		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);
			SQLBase base = new SQLBase(conn);

			base.startStatement("delete from LS_MAPPING_TABLES "
					+ "where tableid = ?", true);
			base.setString(1, tableid);
			base.execute();

			base.startStatement("delete from LS_MAPPINGS " + "where tableid = ?",
					true);
			base.setString(1, tableid);
			base.execute();

			base.close();

			// Only the first match is removed. The break is needed because removeElement returns a
			// shorter array, so continuing with the old length would read past its end.
			for (int i = 0, len = (cache == null) ? 0 : cache.length; i < len; 
					i++) {
				if (tableid.equals(cache[i].getTableId())) {
					cache = (GenericMappingTable[]) ArrayUtil.removeElement(
							cache, i, GenericMappingTable.class);
					break;
				}
			}
		} catch (Throwable t) {
			LOG.error(t.getLocalizedMessage(), t);

			// do not throw
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}
	}

	/**
	 * Does nothing unless the table is already cached. After a successful insert, the table's
	 * entries are reloaded from the database so the cache mirrors stored rows.
	 */
	public void addEntry(String tableid, MappingTableEntry entry) {
		GenericMappingTable table = (GenericMappingTable) getMappingTableById(tableid);
		if (table == null) {
			return;
		}

		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);
			SQLBase base = new SQLBase(conn);

			base
					.startStatement(
							"insert into LS_MAPPINGS(tableid, entryid, syskeys, userkeys ) "
									+ "values( ?, ?, ?, ? )", false);
			base.setString(1, tableid);
			base.setString(2, entry.getEntryid());
			// Keywords are joined with CRLF; loadEntries turns the stored text back into keywords
			// with stringToKeywords.
			base.setString(3, MappingTableEntry.keywordsToString(entry
					.getSystemKeywords(), "\r\n"));
			base.setString(4, MappingTableEntry.keywordsToString(entry
					.getUserKeywords(), "\r\n"));
			if (base.executeUpdate() > 0) {
				base.close();
				table.setEntries(loadEntries(tableid, conn));
			} else {
				base.close();
			}
		} catch (Throwable t) {
			LOG.error(t.getLocalizedMessage(), t);

			// do not throw
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}
	}

	/**
	 * Reloads the table's entries only when a row was actually deleted; an unknown entryid leaves
	 * the cache as it is.
	 */
	public void removeEntry(String tableid, String entryid) {
		GenericMappingTable table = (GenericMappingTable) getMappingTableById(tableid);
		if (table == null) {
			return;
		}

		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);
			SQLBase base = new SQLBase(conn);

			base.startStatement("delete from LS_MAPPINGS "
					+ "where tableid = ? and entryid = ?", false);
			base.setString(1, tableid);
			base.setString(2, entryid);
			if (base.executeUpdate() > 0) {
				base.close();
				table.setEntries(loadEntries(tableid, conn));
			} else {
				base.close();
			}
		} catch (Throwable t) {
			LOG.error(t.getLocalizedMessage(), t);

			// do not throw
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}
	}

	/**
	 * 更新映射条目
	 * 
	 * @param tableid
	 * @param entry
	 */
	public void modifyEntry(String tableid, MappingTableEntry entry) {
		// Only userkeys is written here; syskeys is left to the code-library sync, which never
		// overwrites user keywords.
		GenericMappingTable table = (GenericMappingTable) getMappingTableById(tableid);
		if (table == null) {
			return;
		}

		Connection conn = null;

		try {
			conn = dataSourceLocator.getDataSource().getConnection();
			conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(true);
			SQLBase base = new SQLBase(conn);

			base
					.startStatement(
							"update LS_MAPPINGS set userkeys=? where tableid=? and entryid=?",
							false);
			base.setString(1, MappingTableEntry.keywordsToString(entry
					.getUserKeywords(), "\r\n"));
			base.setString(2, tableid);
			base.setString(3, entry.getEntryid());
			if (base.executeUpdate() > 0) {
				base.close();
				table.setEntries(loadEntries(tableid, conn));
			} else {
				base.close();
			}
		} catch (Throwable t) {
			LOG.error(t.getLocalizedMessage(), t);

			// do not throw
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("close connection", t);
				}
			}
		}
	}

	/**
	 * Uses the caller's connection without closing it, and lets exceptions propagate to the
	 * caller's catch block.
	 */
	private MappingTableEntry[] loadEntries(String tableid, Connection conn)
			throws Throwable {
		SQLBase base = new SQLBase(conn);

		base
				.startStatement(
						"select entryid, syskeys, userkeys from LS_MAPPINGS where tableid = ?",
						false);
		base.setString(1, tableid);
		base.execute();

		MappingTableEntry[] entries = new MappingTableEntry[0];
		while (base.next()) {
			MappingTableEntry entry = new MappingTableEntry();
			entry.setEntryid(base.getString(1));
			entry.setSystemKeywords(MappingTableEntry
					.stringToKeywords(base.getString(2)));
			entry.setUserKeywords(MappingTableEntry.stringToKeywords(base
					.getString(3)));
			entries = (MappingTableEntry[]) ArrayUtil.addElement(entries, entry, MappingTableEntry.class);
		}
		base.close();

		return entries;
	}

	/**
	 * Finds the mapping table linked to the catalog. If none exists, it creates one and inserts an
	 * entry per code item with empty user keywords. If one exists, an init call returns at once;
	 * otherwise each item's system keywords are updated or the item is inserted.
	 */
	private void syncMappingForCodes(String catalogid, Connection conn,
			boolean init) throws Throwable {
		Items items = codeLibraryLocator.getCodeLibrary().getItems(catalogid);
		SQLBase base = new SQLBase(conn);

		base
				.startStatement(
						"select tableid, remark from LS_MAPPING_TABLES where codecatalog = ?",
						true);
		base.setString(1, items.getCatalog().getCatalogid());
		base.executeQuery();

		String tableid = null;

		// If several tables share the catalog, only the first returned row is used.
		if (base.next()) {
			tableid = base.getString(1);
		}

		base.close();

		// The new tableid is the catalog name plus a fixed suffix, e.g. name Region gives
		// Region的映射表; two catalogs with the same name would collide on the primary key.
		if (tableid == null) {

			// 创建映射表
			tableid = new StringBuffer(String.valueOf(items.getCatalog()
					.getName())).append("的映射表").toString();
			base
					.startStatement(
							"insert into LS_MAPPING_TABLES( tableid, remark, codecatalog ) values( ?, ?, ? )",
							true);
			base.setString(1, tableid);
			base.setString(2, "系统自动生成");
			base.setString(3, catalogid);
			base.execute();
			base.close();

			// 创建映射条目
			for (Iterator it = items.iterator(); it.hasNext();) {
				Item item = (Item) it.next();

				base
						.startStatement(
								"insert into LS_MAPPINGS( tableid, entryid, syskeys, userkeys ) values( ?, ?, ?, ? )",
								false);
				base.setString(1, tableid);
				base.setString(2, item.getCode());
				base.setString(3, buildSystemKeywords(item));
				base.setString(4, "");
				base.execute();
				base.close();
			}
		} else {
			if (init) {
				return;
			}

			for (Iterator it = items.iterator(); it.hasNext();) {
				Item item = (Item) it.next();

				base.startStatement(
						"select count(*) from LS_MAPPINGS where tableid=? "
								+ "and entryid=?", false);
				base.setString(1, tableid);
				base.setString(2, item.getCode());
				base.execute();

				// count(*) always yields one row, so the result of next() is not checked.
				base.next();
				if (base.getInt(1) > 0) {

					// exists then update
					base.startStatement(
							"update LS_MAPPINGS set syskeys=? where tableid=? "
									+ "and entryid=?", false);
					base.setString(1, buildSystemKeywords(item));
					base.setString(2, tableid);
					base.setString(3, item.getCode());

					base.execute();
					base.close();
				} else {
					// else insert
					base
							.startStatement(
									"insert into LS_MAPPINGS( tableid, entryid, syskeys, userkeys ) values( ?, ?, ?, ? )",
									false);
					base.setString(1, tableid);
					base.setString(2, item.getCode());
					base.setString(3, buildSystemKeywords(item));
					base.setString(4, "");
					base.execute();
					base.close();
				}
			}
		}
	}

	/**
	 * Prefers the item's composite text when it is non-empty; otherwise it returns getInfo() as
	 * is, which may be empty or null.
	 */
	private String buildSystemKeywords(Item item) {
		String out = "";
		if (item.getComposite() != null && item.getComposite().length() > 0) {
			out = item.getComposite();
		} else {
			out = item.getInfo();
		}

		return out;
	}
}
