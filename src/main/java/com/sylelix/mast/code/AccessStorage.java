/*
 * Stores code-table items as rows of one table in an Access database file, reached through the
 * JDBC-ODBC bridge. Each public operation opens its own connection with auto-commit on and probes
 * for the table with a count query. When the table is missing, most operations create it.
 * Statements then run through an SQLBase, and the connection is closed in finally, where close
 * failures are only logged. Every SQL template carries the {table-name} placeholder, which is
 * replaced with the configured name before use. The select, insert and update column order
 * (positions 1 to 18) must stay matched by load, build, insertItem and updateItem.
 */
package com.sylelix.mast.code;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;
import com.sylelix.sql.ESQLException;
import com.sylelix.sql.SQLBase;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

public class AccessStorage implements Storage
{
	/**
	 * Records connection-close failures, which are logged rather than thrown so they do not
	 * replace the method's result or the exception already in flight.
	 */
	static protected Log LOG = LogFactory.getLog( AccessStorage.class.getName() );

	/**
	 * SQL语句中表名变量
	 */
	static final protected String VAR_TABLENAME = "{table-name}";

	/**
	 * 查询语句
	 */
	static final protected String SQL_SELECT =
		"select 代码, 解释, 备注, 显示, 废弃, 可选中, 可包含, 顺序码, 分组, 节点解释, 快速索引, 链接, " +
			"属性1, 属性2, 属性3, 属性4, 属性5, 属性6 " +
		"from " + VAR_TABLENAME;

	/**
	 * 创建表语句
	 */
	static final protected String SQL_CREATE =
		"create table " + VAR_TABLENAME + "( 代码 VARCHAR(64) NOT NULL, 解释 VARCHAR(128), 备注 VARCHAR(254), " +
			"显示 INTEGER, 废弃 INTEGER, 可选中 INTEGER, 可包含 INTEGER, 顺序码 VARCHAR(64), 分组 VARCHAR(254), " +
			"节点解释 VARCHAR(254), 快速索引 VARCHAR(128), 链接 VARCHAR(254), 属性1 VARCHAR(254), 属性2 VARCHAR(254), " +
			"属性3 VARCHAR(254), 属性4 INTEGER, 属性5 INTEGER, 属性6 INTEGER, PRIMARY KEY ( 代码 ) )";

	/**
	 * 插入语句
	 */
	static final protected String SQL_INSERT =
		"insert into " + VAR_TABLENAME + "( 代码, 解释, 备注, 显示, 废弃, 可选中, 可包含, 顺序码, 分组, " +
			"节点解释, 快速索引, 链接, 属性1, 属性2, 属性3, 属性4, 属性5, 属性6) " +
		" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 删除表语句
	 */
	static final protected String SQL_DROP = "drop table " + VAR_TABLENAME;

	/**
	 * Empties the table but keeps its structure; build relies on this to clear old rows before
	 * inserting the new set.
	 */
	static final protected String SQL_DELETE_ALL = "delete from " + VAR_TABLENAME;

	/**
	 * Deletes by 代码, which is the primary key, so at most one row is removed.
	 */
	static final protected String SQL_DELETE_ONE = "delete from " + VAR_TABLENAME + " where 代码=?";

	/**
	 * Parameters 1 to 18 carry the new values in insert order, and parameter 19 is the old code,
	 * so an update can also change the primary key itself.
	 */
	static final protected String SQL_UPDATE =
		"update " + VAR_TABLENAME + " set " +
			"代码=?, 解释=?, 备注=?, 显示=?, 废弃=?, 可选中=?, 可包含=?, 顺序码=?, 分组=?, 节点解释=?, 快速索引=?, 链接=?, " +
			"属性1=?, 属性2=?, 属性3=?, 属性4=?, 属性5=?, 属性6=? " +
		"where 代码=?";

	/**
	 * Yields 0 or 1, since 代码 is the primary key.
	 */
	static final protected String SQL_CODE_COUNT =
		"select count(*) from " + VAR_TABLENAME + " where 代码=?";

	/**
	 * Its absolute path becomes the DBQ part of the ODBC connection URL.
	 */
	private File _file;
	/**
	 * Concatenated into SQL text in place of {table-name} and in the existence probe; it is never
	 * bound as a parameter.
	 */
	private String _tableName;

	/**
	 * Opens no connection; each operation connects on demand.
	 */
	public AccessStorage( File file, String tableName )
	{
		_file = file;
		_tableName = tableName;
	}

	/**
	 * 加载代码表的内容
	 *
	 * <p>数据文件存在的话，返回值应大于NULL条目数组
	 *
	 * @return 一组代码表条目的对象的数组
	 */
	public Item[] load() throws StorageException
	{
		Connection conn = null;

		try
		{
			conn = createConnection();
			conn.setAutoCommit( true );

			SQLBase base = new SQLBase( conn );
			// A missing table is created so later calls find it, and load then returns an empty
			// array rather than null.
			if( ! tableExsits( conn ) )
			{
				createTable( base );
				return new Item[0];
			}

			base.startStatement( StringUtil.replace( SQL_SELECT, VAR_TABLENAME, _tableName ), true );
			base.executeQuery();

			Item[] items = new Item[0];
			Item ni;
			while( base.next() )
			{
				ni = new Item();

				ni.setCode( base.getString( 1 ) );
				ni.setInfo( base.getString( 2 ) );
				ni.setNote( base.getString( 3 ) );
				// Flags are stored as integers, and only a stored 1 reads as true; any other value
				// reads as false.
				ni.setDisplay( base.getInt( 4 ) == 1 );
				ni.setDeprecated( base.getInt( 5 ) == 1 );
				ni.setSelectable( base.getInt( 6 ) == 1 );
				ni.setIncludable( base.getInt( 7 ) == 1 );
				ni.setSequence( base.getString( 8 ) );
				ni.setGroups( base.getString( 9 ) );
				ni.setComposite( base.getString( 10 ) );
				ni.setHint( base.getString( 11 ) );
				ni.setLink( base.getString( 12 ) );

				ni.setResv1( base.getString( 13 ) );
				ni.setResv2( base.getString( 14 ) );
				ni.setResv3( base.getString( 15 ) );
				// The last three reserved fields are INTEGER columns in SQL_CREATE, while the
				// first three are VARCHAR.
				ni.setResv4( base.getInt( 16 ) );
				ni.setResv5( base.getInt( 17 ) );
				ni.setResv6( base.getInt( 18 ) );

				// The returned array is reassigned because addElement hands back the array to use
				// from then on.
				items = (Item[])ArrayUtil.addElement( items, ni, Item.class );
			}
			base.close();

			return items;
		}
		catch( Throwable t )
		{
			// Any Throwable, errors included, is wrapped with the table name.
			throw new StorageException( _tableName, t );
		}
		finally
		{
			// conn stays null when createConnection itself failed, so there is nothing to close.
			if( conn != null )
			{
				try
				{
					conn.close();
				}
				catch( SQLException e )
				{
					LOG.error( e );
				}
			}
		}
	}

	/**
	 * 根据条目数组创建数据结构，保存条目信息
	 *
	 * @param items 条目数组，条目数组允许为NULL
	 * @throws StorageException 持久化异常
	 */
	public void build( final Item[] items ) throws StorageException
	{
		Connection conn = null;
		try
		{
			conn = createConnection();
			// With auto-commit, the delete and each insert commit on their own, so build does not
			// run as one transaction.
			conn.setAutoCommit( true );

			SQLBase base = new SQLBase( conn );

			// An existing table is emptied, not dropped, so its column layout is kept.
			if( tableExsits( conn ) )
			{
				deleteAllItems( base );
			}
			else
			{
				createTable( base );
			}

			// A null or empty array leaves an empty table.
			if( items == null || items.length == 0 )
				return;

			Item item;
			int count = items.length;

			// The placeholder is replaced once, outside the loop, and the same SQL text serves
			// every row.
			final String sql = StringUtil.replace( SQL_INSERT, VAR_TABLENAME, _tableName );
			for( int i = 0; i < count; i ++ )
			{
				item = items[i];

				base.startStatement( sql, true );

				base.setString( 1, item.getCode() );
				base.setString( 2, item.getInfo() );
				base.setString( 3, item.getNote() );
				// Booleans are written as 1 or 0, matching the == 1 test in load.
				base.setInt( 4, item.isDisplay() ? 1:0 );
				base.setInt( 5, item.isDeprecated() ? 1:0 );
				base.setInt( 6, item.isSelectable() ? 1:0 );
				base.setInt( 7, item.isIncludable() ? 1:0 );
				base.setString( 8, item.getSequence() );
				base.setString( 9, item.getGroups() );
				base.setString( 10, item.getComposite() );
				base.setString( 11, item.getHint() );
				base.setString( 12, item.getLink() );

				base.setString( 13, item.getResv1() );
				base.setString( 14, item.getResv2() );
				base.setString( 15, item.getResv3() );
				base.setInt( 16, item.getResv4() );
				base.setInt( 17, item.getResv5() );
				base.setInt( 18, item.getResv6() );

				// Two items with the same code break the primary key on the second insert, and the
				// rows inserted before it stay committed.
				base.executeUpdate();
			}
			base.close();
		}
		catch( Throwable t )
		{
			throw new StorageException( _tableName, t );
		}
		finally
		{
			if( conn != null )
			{
				try
				{
					conn.close();
				}
				catch( SQLException e )
				{
					LOG.error( e );
				}
			}
		}
	}

	/**
	 * 销毁代码表的数据结构
	 *
	 * @throws StorageException 持久化异常
	 */
	public void destroy() throws StorageException
	{
		Connection conn = null;
		try
		{
			conn = createConnection();
			conn.setAutoCommit( true );

			SQLBase base = new SQLBase( conn );

			// 删除表
			if( tableExsits( conn ) )
			{
				// The table is dropped only when the probe finds it, so with no table destroy does
				// nothing.
				base.startStatement( StringUtil.replace( SQL_DROP, VAR_TABLENAME, _tableName ), true );
				base.executeUpdate();
				base.close();
			}
		}
		catch( Throwable t )
		{
			// Here the table name goes into the exception context instead of the constructor.
			StorageException e = new StorageException( t );
			e.context().add( "tableName", _tableName );

			throw e;
		}
		finally
		{
			if( conn != null )
			{
				try
				{
					conn.close();
				}
				catch( SQLException e )
				{
					LOG.error( e );
				}
			}
		}
	}

	/**
	 * 修改指定码表条目
	 *
	 * @param oldcode 要修改条目的原始代码
	 * @param item    新的条目对象
	 * @throws StorageException          数据持久化时异常
	 */
	public boolean store( final String oldcode, Item item ) throws StorageException
	{
		// A null or empty old code returns false without connecting.
		if( oldcode == null || oldcode.length() == 0 )
			return false;

		Connection conn = null;
		try
		{
			conn = createConnection();
			conn.setAutoCommit( true );

			SQLBase base = new SQLBase( conn );
			// With no table there is no row to update, so the table is created and false is
			// returned.
			if( ! tableExsits( conn ) )
			{
				createTable( base );
				return false;
			}

			// 如果修改了代码，要严格判断是否有相同代码的条目存在
			if( oldcode.equals( item.getCode() ) || ! otherItemWithSameCode( base, item ) )
				return updateItem( base, oldcode, item );
			else
				throw new ItemAlreadyExistException( new StringBuffer()
					.append( "A item with code '" )
					.append( item.getCode() )
					.append( "' has already exists." ).toString() );
		}
		catch( Throwable t )
		{
			// ItemAlreadyExistException thrown above is also caught here, so callers receive it as
			// the cause of a StorageException.
			StorageException e = new StorageException( _tableName, t );
			e.context().add( "item", item );

			throw e;
		}
		finally
		{
			if( conn != null )
			{
				try
				{
					conn.close();
				}
				catch( SQLException e )
				{
					LOG.error( e );
				}
			}
		}
	}

	/**
	 * 新增指定代码表条目
	 *
	 * @param item 要新增的条目
	 * @return true 如果数据库中新建一个条目，否则false
	 * @throws StorageException          数据持久化时异常
	 */
	public boolean add( Item item ) throws StorageException
	{
		Connection conn = null;
		try
		{
			conn = createConnection();
			conn.setAutoCommit( true );

			SQLBase base = new SQLBase( conn );
			if( ! tableExsits( conn ) )
			{
				// Unlike store, add goes on to insert after creating the table.
				createTable( base );
			}

			boolean ret;

			// 如果代码表中已经存在同码的条目，抛出相应异常
			if( otherItemWithSameCode( base, item ) )
			{
				throw new ItemAlreadyExistException( new StringBuffer()
					.append( "A item with code '" )
					.append( item.getCode() )
					.append( "' has already exists." ).toString() );
			}
			else
			{
				// True when the insert reported at least one affected row.
				ret = insertItem( base, item );
				return ret;
			}
		}
		catch( Throwable t )
		{
			StorageException e = new StorageException( _tableName, t );
			e.context().add( "item", item );

			throw e;
		}
		finally
		{
			if( conn != null )
			{
				try
				{
					conn.close();
				}
				catch( SQLException e )
				{
					LOG.error( e );
				}
			}
		}
	}

	/**
	 * 删除指定代码表条目
	 *
	 * @param item 要删除条目
	 * @return true 如果数据库中删除一个条目，否则false
	 * @throws StorageException 数据持久化时异常
	 */
	public boolean remove( Item item ) throws StorageException
	{
		Connection conn = null;
		try
		{
			conn = createConnection();
			conn.setAutoCommit( true );

			SQLBase base = new SQLBase( conn );
			// Unlike the other operations, remove does not create a missing table.
			if( ! tableExsits( conn ) )
			{
				return false;
			}

			// Rows are matched by the item's code only; its other fields are ignored.
			return deleteItem( base, item );
		}
		catch( Throwable t )
		{
			StorageException e = new StorageException( t );
			e.context().add( "tableName", _tableName );
			e.context().add( "item", item );

			throw e;
		}
		finally
		{
			if( conn != null )
			{
				try
				{
					conn.close();
				}
				catch( SQLException e )
				{
					LOG.error( e );
				}
			}
		}
	}

	/**
	 * Builds a URL naming the Access ODBC driver with DBQ set to the file's absolute path, and
	 * loads the JDBC-ODBC bridge driver class by name so DriverManager can resolve it. It is
	 * declared to throw Throwable, so callers catch broadly.
	 */
	protected Connection createConnection() throws Throwable
	{
		String url = new StringBuffer()
			.append( "jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};" )
			.append( "DBQ=" )
			.append( _file.getAbsoluteFile().getPath() ).toString();

		Class.forName( "sun.jdbc.odbc.JdbcOdbcDriver" );

		Connection conn = DriverManager.getConnection( url );

		return conn;
	}

	/**
	 * 判断代码表表是否已经存在
	 *
	 * @param conn 数据库连接
	 * @return true, 如果已经存在，否则false
	 */
	protected boolean tableExsits( Connection conn ) throws ESQLException
	{
		// Existence is inferred by running a count query on the table: any failure, for any
		// reason, yields false, which leads several callers to try creating the table.
		SQLBase base = new SQLBase( conn );

		try
		{
			base.startStatement( new StringBuffer()
				.append( "select count(*) from " )
				.append( _tableName ).toString(), true );
			base.executeQuery();
			base.close();

			return true;
		}
		catch( Throwable t )
		{
			return false;
		}
	}

	/**
	 * 使用SQL语句删除代码表中全部条目
	 *
	 * @param base 执行SQL语句的SQLBase对象
	 */
	protected void deleteAllItems( SQLBase base ) throws ESQLException
	{
		// Runs on the caller's SQLBase and closes the statement afterwards, so the same SQLBase
		// can start the next one.
		base.startStatement( StringUtil.replace( SQL_DELETE_ALL, VAR_TABLENAME, _tableName ), true );
		base.executeUpdate();
		base.close();
	}

	/**
	 * 代码 is VARCHAR(64) and the primary key, which is what makes duplicate codes fail on insert.
	 */
	private void createTable( SQLBase base ) throws ESQLException
	{
		base.startStatement( StringUtil.replace( SQL_CREATE, VAR_TABLENAME, _tableName ), true );
		base.executeUpdate();
		base.close();
	}

	private boolean deleteItem( SQLBase base, Item item ) throws ESQLException
	{
		base.startStatement( StringUtil.replace( SQL_DELETE_ONE, VAR_TABLENAME, _tableName ), true );
		base.setString( 1, item.getCode() );
		int count = base.executeUpdate();
		base.close();

		// True when at least one row was deleted, false when no row had that code.
		if( count > 0 )
			return true;
		else
			return false;
	}

	/**
	 * Counts every row whose code equals the item's code, the item's own row included, and returns
	 * whether that count is above zero.
	 */
	private boolean otherItemWithSameCode( SQLBase base, Item item ) throws ESQLException
	{
		base.startStatement( StringUtil.replace( SQL_CODE_COUNT, VAR_TABLENAME, _tableName ), true );
		base.setString( 1, item.getCode() );
		base.executeQuery();
		// A count query always returns one row, so the result of next is not needed.
		base.next();

		boolean ret = base.getInt( 1 ) > 0;

		base.close();

		return ret;
	}

	private boolean insertItem( SQLBase base, Item item ) throws ESQLException
	{
		// Binds the same eighteen values in the same order as the loop in build.
		base.startStatement( StringUtil.replace( SQL_INSERT, VAR_TABLENAME, _tableName ), true );
		base.setString( 1, item.getCode() );
		base.setString( 2, item.getInfo() );
		base.setString( 3, item.getNote() );
		base.setInt( 4, item.isDisplay() ? 1:0 );
		base.setInt( 5, item.isDeprecated() ? 1:0 );
		base.setInt( 6, item.isSelectable() ? 1:0 );
		base.setInt( 7, item.isIncludable() ? 1:0 );
		base.setString( 8, item.getSequence() );
		base.setString( 9, item.getGroups() );
		base.setString( 10, item.getComposite() );
		base.setString( 11, item.getHint() );
		base.setString( 12, item.getLink() );

		base.setString( 13, item.getResv1() );
		base.setString( 14, item.getResv2() );
		base.setString( 15, item.getResv3() );
		base.setInt( 16, item.getResv4() );
		base.setInt( 17, item.getResv5() );
		base.setInt( 18, item.getResv6() );
		int count = base.executeUpdate();
		base.close();

		if( count > 0 )
			return true;
		else
			return false;

	}

	private boolean updateItem( SQLBase base, final String oldcode, Item item ) throws ESQLException
	{
		base.startStatement( StringUtil.replace( SQL_UPDATE, VAR_TABLENAME, _tableName ), true );
		base.setString( 1, item.getCode() );
		base.setString( 2, item.getInfo() );
		base.setString( 3, item.getNote() );
		base.setInt( 4, item.isDisplay() ? 1:0 );
		base.setInt( 5, item.isDeprecated() ? 1:0 );
		base.setInt( 6, item.isSelectable() ? 1:0 );
		base.setInt( 7, item.isIncludable() ? 1:0 );
		base.setString( 8, item.getSequence() );
		base.setString( 9, item.getGroups() );
		base.setString( 10, item.getComposite() );
		base.setString( 11, item.getHint() );
		base.setString( 12, item.getLink() );

		base.setString( 13, item.getResv1() );
		base.setString( 14, item.getResv2() );
		base.setString( 15, item.getResv3() );
		base.setInt( 16, item.getResv4() );
		base.setInt( 17, item.getResv5() );
		base.setInt( 18, item.getResv6() );
		// The old code selects the row, so an item whose code changed is still found.
		base.setString( 19, oldcode );
		int count = base.executeUpdate();
		base.close();

		// False when no row had the old code, for example after it was removed.
		if( count > 0 )
			return true;
		else
			return false;
	}
}
