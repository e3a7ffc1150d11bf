/*
 * Creates one SQLStorage for each catalog, sharing the configured locator and schema. The table
 * name is the catalog id plus an optional locale suffix. Fields that are never set are passed on
 * as null.
 */
package com.sylelix.mast.code;

import com.sylelix.lang.LogFactory;
import com.sylelix.sql.DataSourceLocator;

import java.util.Locale;

import org.apache.commons.logging.Log;

public class SQLStorageFactory implements StorageFactory {
   protected static Log LOG = LogFactory.getLog(SQLStorageFactory.class.getName());
   private DataSourceLocator dataSourceLocator;
   private String schema;
   private Locale locale;
   
   public Storage createStorage(Catalog catalog) {
      // Id "42" with locale zh_CN gives table "42_zh_CN"; with no locale it gives "42".
      String tablename = catalog.getCatalogid()+(locale == null ? "" : "_"+locale.toString()); 
      return new SQLStorage(dataSourceLocator, tablename, schema);
   }

   public DataSourceLocator getDataSourceLocator() {
      return dataSourceLocator;
   }

   public void setDataSourceLocator(DataSourceLocator dataSourceLocator) {
      this.dataSourceLocator = dataSourceLocator;
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }
   
   public String getSchema() {
      return schema;
   }

   public void setSchema(String schema) {
      this.schema = schema;
   }

}
