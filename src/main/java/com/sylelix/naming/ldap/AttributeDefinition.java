/*
 * Holds one LDAP schema attribute type definition as plain bean properties, filled by
 * AttributeUtil from schema entries. Text fields keep the raw schema values, while syntaxDesc and
 * the three MatachingRule fields hold what AttributeUtil resolves from the syntax, equality,
 * ordering and substr names through the directory. Setters store references as given, the names
 * array included, so callers share it with the bean.
 */
package com.sylelix.naming.ldap;

import java.io.Serializable;

public class AttributeDefinition implements Serializable
{
   /**
    * Not assigned by any AttributeUtil method.
    */
   private String objectClass;
   private String id;
   /**
    * All values of the multi-valued name schema attribute in enumeration order; null when the
    * entry has no name.
    */
   private String[] names;
   /**
    * Syntax identifier from the schema; syntaxDesc is its description looked up separately through
    * SyntaxUtil.
    */
   private String syntax;
   private String syntaxDesc;
   /**
    * Filled from the schema attribute desc.
    */
   private String description;
   private String usage;
   private String numericoid;
   /**
    * Filled from the schema attribute sup.
    */
   private String superior;
   /**
    * Matching rule name for equality; equalityRule is the rule object resolved from it, and
    * ordering and substr pair with their rule fields the same way.
    */
   private String equality;
   private MatachingRule equalityRule;
   private String ordering;
   private MatachingRule orderingRule;
   private String substr;
   private MatachingRule substrRule;
   /**
    * Starts true while the other flags start false, so a schema entry lacking a flag keeps these
    * defaults; fillDefinition only overwrites flags that are present.
    */
   private boolean optional = true;
   private boolean singleValue = false;
   private boolean noUserModification = false;
   private boolean obsolete = false;
   private boolean collective = false;

   public boolean isCollective()
   {
      return collective;
   }

   public String getDescription()
   {
      return description;
   }

   public String getEquality()
   {
      return equality;
   }

   public MatachingRule getEqualityRule()
   {
      return equalityRule;
   }

   public String getId()
   {
      return id;
   }

   /**
    * Returns the stored array itself, so changing its elements changes this definition.
    */
   public String[] getNames()
   {
      return names;
   }

   public boolean isNoUserModification()
   {
      return noUserModification;
   }

   public String getNumericoid()
   {
      return numericoid;
   }

   public String getObjectClass()
   {
      return objectClass;
   }

   public boolean isObsolete()
   {
      return obsolete;
   }

   public boolean isOptional()
   {
      return optional;
   }

   public String getOrdering()
   {
      return ordering;
   }

   public MatachingRule getOrderingRule()
   {
      return orderingRule;
   }

   public boolean isSingleValue()
   {
      return singleValue;
   }

   public String getSubstr()
   {
      return substr;
   }

   public MatachingRule getSubstrRule()
   {
      return substrRule;
   }

   public String getSuperior()
   {
      return superior;
   }

   public String getSyntax()
   {
      return syntax;
   }

   public String getSyntaxDesc()
   {
      return syntaxDesc;
   }

   public String getUsage()
   {
      return usage;
   }

   public void setCollective(boolean collective)
   {
      this.collective = collective;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public void setEquality(String equality)
   {
      this.equality = equality;
   }

   public void setEqualityRule(MatachingRule equalityRule)
   {
      this.equalityRule = equalityRule;
   }

   public void setId(String id)
   {
      this.id = id;
   }

   public void setNames(String[] names)
   {
      this.names = names;
   }

   public void setNoUserModification(boolean noUserModification)
   {
      this.noUserModification = noUserModification;
   }

   public void setNumericoid(String numericoid)
   {
      this.numericoid = numericoid;
   }

   public void setObjectClass(String objectClass)
   {
      this.objectClass = objectClass;
   }

   public void setObsolete(boolean obsolete)
   {
      this.obsolete = obsolete;
   }

   public void setOptional(boolean optional)
   {
      this.optional = optional;
   }

   public void setOrdering(String ordering)
   {
      this.ordering = ordering;
   }

   public void setOrderingRule(MatachingRule orderingRule)
   {
      this.orderingRule = orderingRule;
   }

   public void setSingleValue(boolean singleValue)
   {
      this.singleValue = singleValue;
   }

   public void setSubstr(String substr)
   {
      this.substr = substr;
   }

   public void setSubstrRule(MatachingRule substrRule)
   {
      this.substrRule = substrRule;
   }

   public void setSuperior(String superior)
   {
      this.superior = superior;
   }

   public void setSyntax(String syntax)
   {
      this.syntax = syntax;
   }

   public void setSyntaxDesc(String syntaxDesc)
   {
      this.syntaxDesc = syntaxDesc;
   }

   public void setUsage(String usage)
   {
      this.usage = usage;
   }
}
