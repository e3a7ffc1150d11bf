/*
 * Mutable JNDI Control whose ID, criticality and encoded value are set through setters, starting
 * as null, false and null.
 */
package com.sylelix.naming.ldap;

import javax.naming.ldap.Control;

public class ControlBean implements Control
{
   protected String id = null;
   protected boolean critical = false;
   protected byte[] encodedValue = null;

   public ControlBean()
   {
      super();
   }

   public byte[] getEncodedValue()
   {
      return encodedValue;
   }

   public String getID()
   {
      return id;
   }

   public boolean isCritical()
   {
      return critical;
   }

   public void setID(String id)
   {
      this.id = id;
   }

   public void setCritical(boolean critical)
   {
      this.critical = critical;
   }

   public void setEncodedValue(byte[] encodedValue)
   {
      // Stores the array reference as given; getEncodedValue returns that same array.
      this.encodedValue = encodedValue;
   }
}
