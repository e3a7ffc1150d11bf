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
        // The catalog DN is baseDN, then ",cn=" and the catalog id, then "_" and the locale when
        // one is set. For example, baseDN "ou=codes", id "sex" and locale zh_CN give
        // "ou=codes,cn=sex_zh_CN". Without a locale the result is "ou=codes,cn=sex".
        LdapStorage storage = new LdapStorage(ldapContextPoolLocator, new StringBuffer().append(baseDN).append(",cn=")
                .append(catalog.getCatalogid()).append(locale == null ? "" : "_" + locale.toString()).toString());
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
