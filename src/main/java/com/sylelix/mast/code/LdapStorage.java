/*
 * Keeps one code catalog in an LDAP directory. The catalog is an entry at the configured DN, and
 * each item is a child entry "cn=<code>,<catalog DN>" with object classes code_item and top,
 * carrying 18 attributes written as strings. Each public method gets its own context from the pool
 * locator, drives an LdapBase through start, attribute calls and executeUpdate, and closes the
 * context in finally. load reads every child entry back into an Item and sorts the result; build
 * replaces all children; add, remove and store change one entry.
 */
package com.sylelix.mast.code;

import com.sylelix.beans.GenericPropertyComparator;
import com.sylelix.beans.SimpleBeanComparator;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.converters.Converter;
import com.sylelix.naming.ldap.LdapBase;
import com.sylelix.naming.ldap.LdapContextPoolLocator;
import com.sylelix.naming.ldap.LdapUtil;

import java.util.Arrays;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

public class LdapStorage implements Storage
{
    protected static Log LOG = LogFactory.getLog(LdapStorage.class.getName());
    /**
     * Orders loaded items by their sequence property, with case sensitivity and descent both
     * turned off; it is built once in the static block and shared by all instances.
     */
    private static final SimpleBeanComparator COMPARATOR;

    static
    {
        COMPARATOR = new SimpleBeanComparator();

        GenericPropertyComparator gpc = new GenericPropertyComparator();
        gpc.setName("sequence");
        gpc.setCaseSensitive(false);
        gpc.setDescent(false);
        COMPARATOR.addPropertyComparator(gpc);
    }

    /**
     * Source of the context pool; every method asks it for a fresh context instead of holding one
     * between calls.
     */
    private LdapContextPoolLocator _locator;
    /**
     * DN of the catalog entry; each item's DN is built by putting "cn=<code>," in front of it.
     */
    private String _dn;

    public LdapStorage(LdapContextPoolLocator locator, String dn)
    {
        _locator = locator;
        _dn = dn;
    }

    /**
     * Returns the items sorted by COMPARATOR, or an empty array when the catalog entry is missing
     * or the item search gives null. Any failure, including a bad attribute on a single entry,
     * becomes a StorageException, so a partly filled array is never returned.
     */
    public Item[] load() throws StorageException
    {
        LdapContext ctx = null;
        try
        {
            ctx = _locator.getLdapContextPool().getLdapContext();
            LdapBase ldap = new LdapBase(ctx);
            // A missing catalog is created through build with an empty array, which adds the
            // code_catalog entry and finds no items to destroy; build takes its own pooled context
            // for this.
            if (!ldap.isExists(_dn))
            {
                build(new Item[0]);
                ldap.close();
                return new Item[0];
            }

            LdapUtil util = new LdapUtil(ctx);

            String[] dns = util.search(_dn, "(objectclass=code_item)", null);
            // A null search result is treated like a catalog with no items.
            if (dns == null)
            {
                return new Item[0];
            }
            int count = dns.length;
            Item[] items = new Item[count];

            // Both converters are looked up once and reused for the boolean and int attributes of
            // every entry.
            Converter bc = ConvertUtil.lookup(boolean.class);
            Converter ic = ConvertUtil.lookup(int.class);

            for (int i = 0; i < count; i++)
            {
                items[i] = new Item();
                // Positions the LdapBase on this item's entry so that the following getAttribute
                // calls read from it.
                ldap.start(dns[i], LdapBase.MODIFY);

                Attribute attr = null;

                attr = ldap.getAttribute("code");
                // An attribute with no values maps to null; otherwise one value is read through
                // get() and cast to String.
                items[i].setCode(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("info");
                items[i].setInfo(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("note");
                items[i].setNote(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("display");
                // build, add and store write this as the text "true" or "false". An absent value
                // is passed to the converter as null, so the boolean produced then is up to the
                // converter.
                items[i].setDisplay(((Boolean) bc.convert(boolean.class, (String) (attr.size() > 0 ? attr.get() : null))).booleanValue());

                attr = ldap.getAttribute("deprecated");
                items[i].setDeprecated(((Boolean) bc.convert(boolean.class, (String) (attr.size() > 0 ? attr.get() : null))).booleanValue());

                attr = ldap.getAttribute("selectable");
                items[i].setSelectable(((Boolean) bc.convert(boolean.class, (String) (attr.size() > 0 ? attr.get() : null))).booleanValue());

                attr = ldap.getAttribute("includable");
                items[i].setIncludable(((Boolean) bc.convert(boolean.class, (String) (attr.size() > 0 ? attr.get() : null))).booleanValue());

                attr = ldap.getAttribute("sequence");
                items[i].setSequence(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("groups");
                items[i].setGroups(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("composite");
                items[i].setComposite(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("hint");
                items[i].setHint(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("link");
                items[i].setLink(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("resv1");
                items[i].setResv1(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("resv2");
                items[i].setResv2(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("resv3");
                items[i].setResv3(attr.size() > 0 ? (String) attr.get() : null);

                attr = ldap.getAttribute("resv4");
                // Written as decimal text, so 42 is stored as "42" and converted back to 42 here;
                // an absent value goes to the converter as null, as with the booleans.
                items[i].setResv4(((Integer) ic.convert(int.class, (String) (attr.size() > 0 ? attr.get() : null))).intValue());

                attr = ldap.getAttribute("resv5");
                items[i].setResv5(((Integer) ic.convert(int.class, (String) (attr.size() > 0 ? attr.get() : null))).intValue());

                attr = ldap.getAttribute("resv6");
                items[i].setResv6(((Integer) ic.convert(int.class, (String) (attr.size() > 0 ? attr.get() : null))).intValue());
            }
            ldap.close();

            // Sorts in place, so callers get sequence order rather than the order in which the
            // search returned the entries.
            Arrays.sort(items, COMPARATOR);
            return items;
        }
        catch (Throwable t)
        {
            // Every failure, checked or not, is rethrown with the catalog DN attached; the finally
            // block still closes the context.
            throw new StorageException(_dn, t);
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    // A close failure is only logged, so it never replaces the method's result or
                    // a StorageException already on its way out.
                    LOG.error(e);
                }
            }
        }
    }

    /**
     * Replaces the catalog's contents with items. It makes sure the catalog entry exists, applies
     * DESTORY to every code_item child the search finds, then creates one child per item in array
     * order. A null array returns before any context is taken; an empty array leaves the catalog
     * with no item entries.
     */
    public void build(Item[] items) throws StorageException
    {
        LdapContext ctx = null;
        if (items == null)
        {
            return;
        }

        try
        {
            ctx = _locator.getLdapContextPool().getLdapContext();
            LdapBase ldap = new LdapBase(ctx);
            // The catalog entry must exist before child entries can be created beneath it.
            if (!ldap.isExists(_dn))
            {
                ldap.start(_dn, LdapBase.CREATE);
                ldap.addObjectClass("code_catalog");
                ldap.addObjectClass("top");
                ldap.executeUpdate();
            }
            LdapUtil util = new LdapUtil(ctx);

            // The search runs before any creates, so only entries that were already present are
            // destroyed.
            String[] dns = util.search(_dn, "(objectclass=code_item)", null);
            if (dns != null)
            {
                // 先删除所有代码表项
                int count = dns.length;
                for (int i = 0; i < count; i++)
                {
                    ldap.start(dns[i], LdapBase.DESTORY);
                    ldap.executeUpdate();
                }
            }

            int count = items.length;
            for (int i = 0; i < count; i++)
            {
                // The code becomes the entry's RDN. For example, code "M" under "cn=sex,ou=codes"
                // gives "cn=M,cn=sex,ou=codes", so two items with the same code target the same
                // DN.
                ldap.start("cn=" + items[i].getCode() + "," + _dn, LdapBase.CREATE);
                ldap.addObjectClass("code_item");
                ldap.addObjectClass("top");

                ldap.addAttribute("code", items[i].getCode());
                ldap.addAttribute("info", items[i].getInfo());
                ldap.addAttribute("note", items[i].getNote());
                // Concatenating with "" turns the boolean into "true" or "false", the text that
                // load converts back.
                ldap.addAttribute("display", "" + items[i].isDisplay());
                ldap.addAttribute("deprecated", "" + items[i].isDeprecated());
                ldap.addAttribute("selectable", "" + items[i].isSelectable());
                ldap.addAttribute("includable", "" + items[i].isIncludable());
                ldap.addAttribute("sequence", items[i].getSequence());
                ldap.addAttribute("groups", items[i].getGroups());
                ldap.addAttribute("composite", items[i].getComposite());
                ldap.addAttribute("hint", items[i].getHint());
                ldap.addAttribute("link", items[i].getLink());
                ldap.addAttribute("resv1", items[i].getResv1());
                ldap.addAttribute("resv2", items[i].getResv2());
                ldap.addAttribute("resv3", items[i].getResv3());
                // The int is written as its decimal text, for example 7 as "7".
                ldap.addAttribute("resv4", "" + items[i].getResv4());
                ldap.addAttribute("resv5", "" + items[i].getResv5());
                ldap.addAttribute("resv6", "" + items[i].getResv6());

                ldap.executeUpdate();
            }
            ldap.close();
        }
        catch (Throwable t)
        {
            throw new StorageException(_dn, t);
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    LOG.error(e);
                }
            }
        }
    }

    /**
     * Applies DESTORY to the catalog entry itself only when it exists, so calling this on a
     * missing catalog just opens and closes a context.
     */
    public void destroy() throws StorageException
    {
        LdapContext ctx = null;
        try
        {
            ctx = _locator.getLdapContextPool().getLdapContext();
            LdapBase ldap = new LdapBase(ctx);
            if (ldap.isExists(_dn))
            {
                ldap.start(_dn, LdapBase.DESTORY);
                ldap.executeUpdate();
            }
            ldap.close();
        }
        catch (Throwable t)
        {
            throw new StorageException(_dn, t);
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    LOG.error(e);
                }
            }
        }
    }

    /**
     * 更新指定映射，如代码已经修改，则先删除旧代码项，然后添加新代码。
     * 
     * @param oldcode 旧代码
     */
    public boolean store(String oldcode, Item item) throws StorageException
    {
        // A null or empty old code returns false before any directory access.
        if (oldcode == null || oldcode.length() == 0)
        {
            return false;
        }

        LdapContext ctx = null;
        try
        {
            ctx = _locator.getLdapContextPool().getLdapContext();
            LdapBase ldap = new LdapBase(ctx);
            // When the catalog entry is missing there is nothing to update, so the catalog is
            // created and false is returned without writing the item.
            if (!ldap.isExists(_dn))
            {
                ldap.start(_dn, LdapBase.CREATE);
                ldap.addObjectClass("code_catalog");
                ldap.addObjectClass("top");
                ldap.executeUpdate();
                ldap.close();
                return false;
            }

            String dn = "cn=" + item.getCode() + "," + _dn;
            // Worked case: with oldcode "01" and item code "02", false is returned if cn=02
            // already exists; otherwise cn=01 is destroyed and add creates cn=02, and add's result
            // is returned.
            if (!oldcode.equals(item.getCode()))
            {
                // 代码发生改变
                if (ldap.isExists(dn))
                {
                    // 新代码已经存在
                    ldap.close();
                    return false;
                }
                // The old entry is destroyed before add runs. add takes a second pooled context
                // while this one stays open until finally.
                ldap.start("cn=" + oldcode + "," + _dn, LdapBase.DESTORY);
                ldap.executeUpdate();
                ldap.close();
                return add(item);
            }
            else
            {
                // For an unchanged code, all 18 attributes of the existing entry are rewritten in
                // MODIFY mode, and the object classes are left as they are.
                ldap.start(dn, LdapBase.MODIFY);
                ldap.addAttribute("code", item.getCode());
                ldap.addAttribute("info", item.getInfo());
                ldap.addAttribute("note", item.getNote());
                ldap.addAttribute("display", "" + item.isDisplay());
                ldap.addAttribute("deprecated", "" + item.isDeprecated());
                ldap.addAttribute("selectable", "" + item.isSelectable());
                ldap.addAttribute("includable", "" + item.isIncludable());
                ldap.addAttribute("sequence", item.getSequence());
                ldap.addAttribute("groups", item.getGroups());
                ldap.addAttribute("composite", item.getComposite());
                ldap.addAttribute("hint", item.getHint());
                ldap.addAttribute("link", item.getLink());
                ldap.addAttribute("resv1", item.getResv1());
                ldap.addAttribute("resv2", item.getResv2());
                ldap.addAttribute("resv3", item.getResv3());
                ldap.addAttribute("resv4", "" + item.getResv4());
                ldap.addAttribute("resv5", "" + item.getResv5());
                ldap.addAttribute("resv6", "" + item.getResv6());

                ldap.executeUpdate();
                ldap.close();
            }
        }
        catch (Throwable t)
        {
            // The item is attached to the exception context under "item", so the data that failed
            // goes along with the error.
            StorageException e = new StorageException(_dn, t);
            e.context().add("item", item);
            throw e;
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    LOG.error(e);
                }
            }
        }

        // Only the in-place update path reaches this line; every other path has already returned.
        return true;
    }

    /**
     * 添加代码项
     * 
     * @param item 要添加的代码项
     */
    public boolean add(Item item) throws StorageException
    {
        LdapContext ctx = null;
        try
        {
            ctx = _locator.getLdapContextPool().getLdapContext();
            LdapBase ldap = new LdapBase(ctx);

            // Only the item's code is used to form the DN.
            String dn = "cn=" + item.getCode() + "," + _dn;
            // When an entry for this code already exists, add returns false and leaves that entry
            // unchanged.
            if (ldap.isExists(dn))
            {
                ldap.close();
                return false;
            }

            // The new entry gets the same object classes and attribute encoding that build writes,
            // so load reads it back the same way.
            ldap.start(dn, LdapBase.CREATE);
            ldap.addObjectClass("code_item");
            ldap.addObjectClass("top");

            ldap.addAttribute("code", item.getCode());
            ldap.addAttribute("info", item.getInfo());
            ldap.addAttribute("note", item.getNote());
            ldap.addAttribute("display", "" + item.isDisplay());
            ldap.addAttribute("deprecated", "" + item.isDeprecated());
            ldap.addAttribute("selectable", "" + item.isSelectable());
            ldap.addAttribute("includable", "" + item.isIncludable());
            ldap.addAttribute("sequence", item.getSequence());
            ldap.addAttribute("groups", item.getGroups());
            ldap.addAttribute("composite", item.getComposite());
            ldap.addAttribute("hint", item.getHint());
            ldap.addAttribute("link", item.getLink());
            ldap.addAttribute("resv1", item.getResv1());
            ldap.addAttribute("resv2", item.getResv2());
            ldap.addAttribute("resv3", item.getResv3());
            ldap.addAttribute("resv4", "" + item.getResv4());
            ldap.addAttribute("resv5", "" + item.getResv5());
            ldap.addAttribute("resv6", "" + item.getResv6());

            ldap.executeUpdate();
            ldap.close();
        }
        catch (Throwable t)
        {
            StorageException e = new StorageException(_dn, t);
            e.context().add("item", item);
            throw e;
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    LOG.error(e);
                }
            }
        }

        // true means the create update ran without throwing.
        return true;
    }

    /**
     * 删除指定的代码项
     * 
     * @param item 要删除的代码项
     */
    public boolean remove(Item item) throws StorageException
    {
        LdapContext ctx = null;
        try
        {
            ctx = _locator.getLdapContextPool().getLdapContext();
            LdapBase ldap = new LdapBase(ctx);

            // The entry is located by code alone; the item's other fields play no part in removal.
            String dn = "cn=" + item.getCode() + "," + _dn;
            // A missing entry makes remove return false instead of throwing.
            if (!ldap.isExists(dn))
            {
                ldap.close();
                return false;
            }

            ldap.start(dn, LdapBase.DESTORY);
            ldap.executeUpdate();
            ldap.close();
        }
        catch (Throwable t)
        {
            StorageException e = new StorageException(_dn, t);
            e.context().add("item", item);
            throw e;
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    LOG.error(e);
                }
            }
        }

        return true;
    }
}
