package com.sylelix.mast.code;

import com.sylelix.lang.LogFactory;
import com.sylelix.naming.ldap.LdapContextPoolLocator;

import java.util.Locale;

import org.apache.commons.logging.Log;

public class LdapStorageFactory implements StorageFactory
{
    protected static Log LOG = LogFactory.getLog(LdapStorageFactory.class.getName());
    private LdapContextPoolLocator ldapContextPoolLocator;
    private Locale locale;
    private String baseDN;

    /**
     * 创建存储器
     */
    public Storage createStorage(Catalog catalog)
    {
        // The catalog DN is "cn=" and the catalog id, then "_" and the locale when one is set,
        // then "," and baseDN. For example, baseDN "ou=codes", id "sex" and locale zh_CN give
        // "cn=sex_zh_CN,ou=codes". Without a locale the result is "cn=sex,ou=codes".
        LdapStorage storage = new LdapStorage(ldapContextPoolLocator, new StringBuffer().append("cn=")
                .append(catalog.getCatalogid()).append(locale == null ? "" : "_" + locale.toString()).append(",").append(baseDN).toString());
        return storage;
    }

    public String getBaseDN()
    {
        return baseDN;
    }

    public void setBaseDN(String baseDN)
    {
        this.baseDN = baseDN;
    }

    public LdapContextPoolLocator getLdapContextPoolLocator()
    {
        return ldapContextPoolLocator;
    }

    public void setLdapContextPoolLocator(LdapContextPoolLocator ldapContextPoolLocator)
    {
        this.ldapContextPoolLocator = ldapContextPoolLocator;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }
}
