/*
 * Turns LDAP schema entries into AttributeDefinition beans and empties JNDI attribute sets.
 * getDefinition starts from an Attribute's own schema definition context, while parseAttribute
 * looks an attribute type up by name under a DirContext's schema tree. Both copy raw values with
 * fillDefinition, then resolve the syntax description and three matching rules, and close only the
 * schema context they opened. Failures are rethrown as LdapException carrying the partial
 * definition or the attribute name.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LogFactory;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;

public class AttributeUtil
{
   private static Log LOG = LogFactory.getLog(AttributeUtil.class.getName());

   public static void clean(Attribute attr)
   {
      if ( attr != null )
      {
         attr.clear();
      }
   }

   public static void clean(Attributes attrs, boolean cleanAttribute)
   {
      if ( (attrs == null) || (attrs.size() == 0) )
      {
         return;
      }

      // IDs are copied out first so removal does not run while the ID enumeration is still being
      // walked.
      String[] ids = new String[attrs.size()];
      NamingEnumeration em = attrs.getIDs();
      int i = 0;

      while ( em.hasMoreElements() )
      {
         ids[i++] = (String)em.nextElement();
      }

      for ( i=0; i<ids.length; i++ )
      {
         // With cleanAttribute each removed attribute is also emptied, which affects any other
         // holder of that attribute object.
         if ( cleanAttribute )
         {
            clean(attrs.remove(ids[i]));
         } else
         {
            attrs.remove(ids[i]);
         }
      }
   }

   public static AttributeDefinition getDefinition(Attribute attr)
   throws LdapException
   {
      if ( attr == null )
      {
         return null;
      }

      AttributeDefinition def = new AttributeDefinition();

      DirContext ctx = null;

      Attributes attrs = null;

      try {
         def.setId(attr.getID());

         // The attribute's schema definition context; getAttributes with the empty name reads that
         // entry's own attributes.
         ctx = attr.getAttributeDefinition();

         attrs = ctx.getAttributes("");

         fillDefinition(attrs, def);

         // Resolution runs before the finally block closes ctx, because SyntaxUtil and
         // MatachingRuleUtil are given ctx to query.
         def.setSyntaxDesc(
            SyntaxUtil.getDescription(def.getSyntax(), ctx)
         );

         def.setEqualityRule(
            MatachingRuleUtil.getMatachingRule(
               def.getEquality(),
               ctx
            )
         );

         def.setOrderingRule(
            MatachingRuleUtil.getMatachingRule(
               def.getOrdering(),
               ctx
            )
         );

         def.setSubstrRule(
            MatachingRuleUtil.getMatachingRule(
               def.getSubstr(),
               ctx
            )
         );
      } catch (LdapException e)
      {
         // An LdapException from fillDefinition passes through unwrapped, keeping its own context.
         throw e;
      } catch (Throwable t) 
      {
         // Other failures carry the definition as filled so far, showing how far parsing got.
         LdapException e = new LdapException(t);

         e.context().add("def", def);

         throw e;
      } finally
      {
         if ( ctx != null )
         {
            try {
               ctx.close();
            } catch (Throwable t) 
            {
               LOG.error("Fail to close context", t);
            }
         }
      }

      return def;
   }

   public static AttributeDefinition parseAttribute(
      String attrName, DirContext ctx
   ) throws LdapException
   {
      DirContext attrDef = null;

      Attributes attrs = null;

      try {
         // Schema root of ctx; it is closed in the finally block while ctx itself stays open for
         // the caller.
         attrDef = ctx.getSchema("");

         NameParser p = attrDef.getNameParser("AttributeDefinition");

         Name name = p.parse("AttributeDefinition");

         // Yields the two components AttributeDefinition and attrName, for example
         // AttributeDefinition and cn, naming that attribute type's schema entry.
         name.add(attrName);

         // A null attribute-ID array asks for all attributes of the entry.
         attrs = attrDef.getAttributes(name, null);

         AttributeDefinition def = new AttributeDefinition();

         def.setId(attrName);

         fillDefinition(attrs, def);

         // These lookups use the caller's ctx, not the schema context.
         def.setSyntaxDesc(
            SyntaxUtil.getDescription(def.getSyntax(), ctx)
         );

         def.setEqualityRule(
            MatachingRuleUtil.getMatachingRule(
               def.getEquality(),
               ctx
            )
         );

         def.setOrderingRule(
            MatachingRuleUtil.getMatachingRule(
               def.getOrdering(),
               ctx
            )
         );

         def.setSubstrRule(
            MatachingRuleUtil.getMatachingRule(
               def.getSubstr(),
               ctx
            )
         );

         return def;
      } catch (Throwable t) 
      {
         // Unlike getDefinition, every failure here, an LdapException included, is wrapped anew
         // with attrName in its context.
         LdapException e = new LdapException(t);

         e.context().add("attrName", attrName);

         throw e;
      } finally
      {
         if ( attrDef != null )
         {
            try {
               attrDef.close();
            } catch (Throwable t) 
            {
               LOG.error("Fail to close context", t);
            }
         }
      }
   }

   public static void fillDefinition(
      Attributes attrs, AttributeDefinition def
   ) throws LdapException
   {
      try {
         if ( attrs.get("name") != null )
         {
            // The name attribute can hold several values; they are appended one by one to an array
            // that starts as null.
            NamingEnumeration em = attrs.get("name").getAll();

            String[] names = null;

            while ( em.hasMoreElements() )
            {
               names = 
                  (String[])ArrayUtil.addElement(
                     names,
                     em.nextElement(),
                     String.class
                  );
            }

            def.setNames(names);
         }

         if ( attrs.get("syntax") != null )
         {
            // get returns the first value only, and a value that is not a String fails the cast
            // and is reported as LdapException.
            def.setSyntax((String)attrs.get("syntax").get());
         }

         if ( attrs.get("desc") != null )
         {
            def.setDescription((String)attrs.get("desc").get());
         }

         if ( attrs.get("usage") != null )
         {
            def.setUsage((String)attrs.get("usage").get());
         }

         if ( attrs.get("numericoid") != null )
         {
            def.setNumericoid((String)attrs.get("numericoid").get());
         }

         if ( attrs.get("equality") != null )
         {
            def.setEquality((String)attrs.get("equality").get());
         }

         if ( attrs.get("ordering") != null )
         {
            def.setOrdering((String)attrs.get("ordering").get());
         }

         if ( attrs.get("substr") != null )
         {
            def.setSubstr((String)attrs.get("substr").get());
         }

         if ( attrs.get("sup") != null )
         {
            def.setSuperior((String)attrs.get("sup").get());
         }

         if ( attrs.get("optional") != null )
         {
            // Boolean.valueOf yields true only for the text true in any case: TRUE gives true, yes
            // or 1 gives false.
            def.setOptional(
               Boolean.valueOf((String)attrs.get("optional").get()).booleanValue()
            );
         }

         if ( attrs.get("single-value") != null )
         {
            def.setSingleValue(
               Boolean.valueOf((String)attrs.get("single-value").get()).booleanValue()
            );
         }

         if ( attrs.get("no-user-modification") != null )
         {
            def.setNoUserModification(
               Boolean.valueOf((String)attrs.get("no-user-modification").get()).booleanValue()
            );
         }

         if ( attrs.get("obsolete") != null )
         {
            def
            .setObsolete(
               Boolean.valueOf((String)attrs.get("obsolete").get()).booleanValue()
            );
         }

         if ( attrs.get("collective") != null )
         {
            def
            .setCollective(
               Boolean.valueOf((String)attrs.get("collective").get()).booleanValue()
            );
         }
      } catch (Throwable t) 
      {
         // Any failure, including a null attrs at the first get, is wrapped with the partially
         // filled definition.
         LdapException e = new LdapException(t);

         e.context().add("def", def);

         throw e;
      }
   }
}
