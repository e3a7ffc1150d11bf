/*
 * Keeps two separate lookup tables of items, each pairing a unified type name with a
 * java.sql.Types code. One table is searched by name to get a SQL code, and the other is searched
 * by code to get a name. The put methods replace an item that has an equal key, or else append a
 * new one, so each table filled through them holds one item per key. The setters replace a whole
 * array without that check. The static DEFAULT instance is filled once when the class loads.
 * Several codes share one name there, so the reverse table is not the inverse of the forward one.
 */
package com.sylelix.sql;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.endec.xml.XMLEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.sql.Types;

/**
 * Unified And SQL Mapping Bean
 * <br>
 * @see com.sylelix.sql.UnifiedAndSqlMapping
 * @see java.io.Serializable
 * @see java.lang.Cloneable
 * @see java.lang.Object
 */
public class UnifiedAndSqlMappingBean implements UnifiedAndSqlMapping , Serializable , Cloneable {

	/**
	 * Forward table keyed by unified name; it is null until the first put or set, and lookups
	 * treat null as empty.
	 */
	private UnifiedAndSqlMappingBeanItem[] utosItems;
	/**
	 * Reverse table keyed by SQL code; in DEFAULT both REAL and FLOAT map to "FLOAT", while the
	 * forward lookup of "FLOAT" gives only Types.FLOAT.
	 */
	private UnifiedAndSqlMappingBeanItem[] stouItems;
	
	/**
	 * Get type of SQL according to unified type.
	 * @param unifiedType Unified type;
	 * @return SQL type ({@link java.sql.Types})
	 */
	public Integer unifiedToSql(String unifiedType){
		Assert.notNull(unifiedType,"unifiedType");
		if(utosItems==null) return null;
		int len = utosItems.length;
		// Linear scan where the first equal name wins; arrays passed to setUtosItems may hold
		// duplicates, and then the earliest one is returned.
		for(int i=0;i<len;i++){
			if(unifiedType.equals(utosItems[i].getUnifiedType()))
				return utosItems[i].getSqlType();
		}
		// An unknown name yields null rather than an error, so callers must check for it.
		return null;
	}
	
	/**
	 * Get unified type according to type of SQL
	 * @param sqlType SQL type ({@link java.sql.Types})
	 * @return Unified type;
	 */
	public String sqlToUnified(Integer sqlType){
		Assert.notNull(sqlType,"sqlType");
		
		if(stouItems==null) return null;
		int len = stouItems.length;
		for(int i=0;i<len;i++){
			// Integer.equals compares values, so a separately boxed code still matches.
			if(sqlType.equals(stouItems[i].getSqlType()))
				return stouItems[i].getUnifiedType();
		}
		return null;
	}
	
	/**
	 * @return Returns the utosItems.
	 */
	public UnifiedAndSqlMappingBeanItem[] getUtosItems() {
		return utosItems;
	}
	
	/**
	 * @param utosItems The utosItems to set.
	 */
	public void setUtosItems(UnifiedAndSqlMappingBeanItem[] utosItems) {
		this.utosItems = utosItems;
	}
	
	/**
	 * Put(Add or set) the item to the UTOS(Unified To SQL) item collection.<br>
	 * If the unified type of the item already exists,
	 * the old item will be replaced by new one.
	 * @param utosItem UTOS item.
	 */
	public void putUtosItem(UnifiedAndSqlMappingBeanItem utosItem){
		// Items without a key are ignored, so every entry added here has a unified name.
		if(utosItem==null||utosItem.getUnifiedType()==null) return;
		if(this.utosItems!=null){
			int len = this.utosItems.length;
			for(int i=0;i<len;i++){
				// Matching is by name only, so putting ("INT", BIGINT) after ("INT", INTEGER)
				// replaces the item, and "INT" then maps to BIGINT.
				if(utosItem.getUnifiedType().equals(this.utosItems[i].getUnifiedType())) {
					// Replacement in place keeps the array length and the item's position.
					this.utosItems[i] = utosItem;
					return;
				}
			}
		}
		// Appends through ArrayUtil.addElement and stores the returned array; the item class is
		// resolved on first use and cached in itemClass, so later calls skip Class.forName.
		this.utosItems = (UnifiedAndSqlMappingBeanItem[])
			ArrayUtil.addElement(utosItems,utosItem,itemClass==null?(itemClass=loadClass("com.sylelix.sql.UnifiedAndSqlMappingBeanItem")):itemClass);
	}
	
	/**
	 * Remove the UTOS(Unified To SQL) item put before.
	 * @param utosItem UTOS item.
	 * @see #putUtosItem(UnifiedAndSqlMappingBeanItem)
	 */
	public void removeUtosItem(UnifiedAndSqlMappingBeanItem utosItem){
		if(utosItem==null||this.utosItems==null) return;
		int len = this.utosItems.length;
		for(int i=0;i<len;i++){
			// Removal matches by name, not identity, so any item with the same name removes the
			// stored one.
			if(utosItem.getUnifiedType().equals(this.utosItems[i].getUnifiedType())) {
				this.utosItems = (UnifiedAndSqlMappingBeanItem[])
				ArrayUtil.removeElement(utosItems,i,itemClass==null?(itemClass=loadClass("com.sylelix.sql.UnifiedAndSqlMappingBeanItem")):itemClass);
				return;
			}
		}
	}
	
	/**
	 * @return Returns the stouItems.
	 */
	public UnifiedAndSqlMappingBeanItem[] getStouItems() {
		return stouItems;
	}

	/**
	 * @param stouItems The stouItems to set.
	 */
	public void setStouItems(UnifiedAndSqlMappingBeanItem[] stouItems) {
		this.stouItems = stouItems;
	}
	
	/**
	 * Put(Add or set) the item to the STOU(SQL To Unified) item collection.<br>
	 * If the SQL type of the item already exists,
	 * the old item will be replaced by new one.
	 * @param stouItem STOU item.
	 */
	public void putStouItem(UnifiedAndSqlMappingBeanItem stouItem){
		if(stouItem==null||stouItem.getSqlType()==null) return;
		if(this.stouItems!=null){
			int len = this.stouItems.length;
			for(int i=0;i<len;i++){
				// Keyed by SQL code, so putting (INTEGER, "LONG") replaces (INTEGER, "INT").
				if(stouItem.getSqlType().equals(this.stouItems[i].getSqlType())) {
					this.stouItems[i] = stouItem;
					return;
				}
			}
		}
		this.stouItems = (UnifiedAndSqlMappingBeanItem[])
			ArrayUtil.addElement(stouItems,stouItem,itemClass==null?(itemClass=loadClass("com.sylelix.sql.UnifiedAndSqlMappingBeanItem")):itemClass);
	}
	
	/**
	 * Remove the STOU(SQL To Unified) item put before.
	 * @param stouItem STOU item.
	 * @see #putStouItem(UnifiedAndSqlMappingBeanItem)
	 */
	public void removeStouItem(UnifiedAndSqlMappingBeanItem stouItem){
		if(stouItem==null||stouItems==null) return;
		int len = this.stouItems.length;
		for(int i=0;i<len;i++){
			// Any item with an equal SQL code removes the stored one, whatever its name.
			if(stouItem.getSqlType().equals(this.stouItems[i].getSqlType())) {
				this.stouItems = (UnifiedAndSqlMappingBeanItem[])
				ArrayUtil.removeElement(stouItems,i,itemClass==null?(itemClass=loadClass("com.sylelix.sql.UnifiedAndSqlMappingBeanItem")):itemClass);
				return;
			}
		}
	}

	/**
	 * Makes a deep copy: new arrays are built and each item is cloned, so changing items in the
	 * copy leaves this instance untouched; a null array stays null.
	 */
	protected Object clone() {
		UnifiedAndSqlMappingBean usmb = new UnifiedAndSqlMappingBean();
		if(getStouItems()!=null){
			int len = getStouItems().length;
			UnifiedAndSqlMappingBeanItem[] arr = new UnifiedAndSqlMappingBeanItem[len];
			for(int i=0;i<len;i++){
				arr[i]=(UnifiedAndSqlMappingBeanItem)getStouItems()[i].clone();
			}
			usmb.setStouItems(arr);
		}
		if(getUtosItems()!=null){
			int len = getUtosItems().length;
			UnifiedAndSqlMappingBeanItem[] arr = new UnifiedAndSqlMappingBeanItem[len];
			for(int i=0;i<len;i++){
				arr[i]=(UnifiedAndSqlMappingBeanItem)getUtosItems()[i].clone();
			}
			usmb.setUtosItems(arr);
		}
		return usmb;
	}

	/**
	 * Shared instance filled by the static block below in insertion order, giving 19 forward and
	 * 22 reverse items.
	 */
	public final static UnifiedAndSqlMappingBean DEFAULT= new UnifiedAndSqlMappingBean();
	static{
		//Putting the utos items:
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("BOOLEAN",		new Integer(Types.BIT		)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("BYTE",		new Integer(Types.TINYINT	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("FIXED_BYTES",	new Integer(Types.BINARY	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("VAR_BYTES",	new Integer(Types.VARBINARY	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("LONG_BYTES",	new Integer(Types.LONGVARBINARY	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("SHORT",		new Integer(Types.SMALLINT	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("INT",		new Integer(Types.INTEGER	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("LONG",		new Integer(Types.BIGINT	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("FLOAT",		new Integer(Types.FLOAT		)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("DOUBLE",		new Integer(Types.DOUBLE	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("BIGDECIMAL",	new Integer(Types.NUMERIC	)));
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("FIXED_CHARS",	new Integer(Types.CHAR		)));		
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("VAR_CHARS",	new Integer(Types.VARCHAR	)));		
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("LONG_CHARS",	new Integer(Types.LONGVARCHAR	)));		
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("DATE",		new Integer(Types.DATE		)));		
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("TIME",		new Integer(Types.TIME		)));		
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("TIMESTAMP",	new Integer(Types.TIMESTAMP	)));		
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("BLOB",		new Integer(Types.BLOB		)));		
		DEFAULT.putUtosItem(new UnifiedAndSqlMappingBeanItem("CLOB",		new Integer(Types.CLOB		)));		

		//Putting the stou items:
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.BOOLEAN	),		"BOOLEAN"	));
		// BOOLEAN and BIT are distinct keys, so both stay and both map to "BOOLEAN"; the forward
		// lookup of "BOOLEAN" gives BIT.
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.BIT	),		"BOOLEAN"	));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.TINYINT	),		"BYTE"		));	
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.BINARY	),		"FIXED_BYTES"));	
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.VARBINARY),		"VAR_BYTES"	));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.LONGVARBINARY),	"LONG_BYTES"	));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.SMALLINT	),		"SHORT"));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.INTEGER	),		"INT"));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.BIGINT	),		"LONG"));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.REAL	),		"FLOAT"));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.FLOAT		),		"FLOAT"));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.DOUBLE	),		"DOUBLE"	));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.NUMERIC	),		"BIGDECIMAL"));
		// NUMERIC and DECIMAL both map to "BIGDECIMAL"; the forward lookup of "BIGDECIMAL" gives
		// NUMERIC.
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.DECIMAL	),		"BIGDECIMAL"));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.CHAR		),		"FIXED_CHARS")); 
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.VARCHAR	),		"VAR_CHARS"	)); 
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.LONGVARCHAR),	"LONG_CHARS"));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.DATE		),		"DATE"	));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.TIME		),		"TIME"	));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.TIMESTAMP),		"TIMESTAMP"	));	
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.BLOB		),		"BLOB"	));
		DEFAULT.putStouItem(new UnifiedAndSqlMappingBeanItem(new Integer(Types.CLOB		),		"CLOB"	));
		
		
	}
	
	/**
	 * Cache for the item class, shared by all instances and filled by the first put or remove that
	 * reaches ArrayUtil.
	 */
	static Class itemClass;
	// Resolves the item class lazily, mapping a missing class to NoClassDefFoundError.
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			// Wrapping the checked exception in an Error lets loadClass be called inside
			// expressions without a throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
	/**
	 * Writes DEFAULT as XML under the root name "mapping" to the path in args[0], or to a fixed
	 * path when no argument is given.
	 */
	public static void main(String[] args){
		FileOutputStream sss = null;
		try{
			sss = new FileOutputStream(new File(args.length > 0 ? args[0] : "d:\\sss.xml"));
			XMLEncoder enc = new XMLEncoder(sss,"mapping",null);
			enc.encode(DEFAULT);
		}catch(Throwable e){
			// Failures are printed and not rethrown, so the process still exits normally.
			e.printStackTrace();
		}finally{
			
			// Closing happens in finally, so the stream is released even when encoding fails.
			try{
				if(sss!=null) sss.close();
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

}
