/*
 * Wraps a real LdapContext as a poolable entry. Callers use the proxy from getLdapContext, whose
 * close calls logicalClose instead of closing the real context, while every other call is
 * forwarded to the real context. isHealth probes the connection with the request controls captured
 * at construction, and physicalClose really closes it. Each instance gets an id of #0, #1 and so
 * on from a shared counter.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.ProxyUtil;
import com.sylelix.pool.AbstractPoolable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

public class JLdapContext
extends AbstractPoolable implements JPooledLdapContext
{
   protected static Log LOG =
      LogFactory.getLog(JLdapContext.class.getName());

   protected static Object LOCK = new Object();
   /**
    * Guarded by LOCK so concurrent constructors never draw the same number.
    */
   protected static int COUNTER = 0;

   private String _id;
   private LdapContext _ctx;
   private LdapContext _proxy;
   private Control[] _requestControls;

   public JLdapContext(LdapContext ctx) throws LdapException
   {
      if ( ctx == null )
      {
         throw new LdapException("Parameter ctx must not be null", null);
      }

      try {
         // Snapshot of the controls at wrap time, restored before each health probe so the probe
         // does not run with controls later set through the proxy.
         _requestControls = ctx.getRequestControls();
      } catch (NamingException e)
      {
         throw new LdapException(e);
      }

      _ctx = ctx;

      synchronized (LOCK)
      {
         _id = new StringBuffer("#").append(COUNTER++).toString();
      }
   }

   public Log getLog()
   {
      return LOG;
   }

   public String getId()
   {
      return _id;
   }

   public LdapContext getLdapContext()
   {
      if ( _proxy == null )
      {
         // Created on first use and reused afterwards.
         _proxy =
            (LdapContext)ProxyUtil.createProxy(
               LdapContext.class,
               new ContextHandler()
            );
      }

      return _proxy;
   }

   public boolean isHealth()
   {
      try {
         _ctx.setRequestControls(_requestControls);
         Object probe = _ctx.lookup("cn=root");
         if ( probe instanceof Context )
         {
            ((Context)probe).close();
         }

         return true;
      } catch (NameNotFoundException e)
      {
         // the server answered, so the connection is still usable
         return true;
      } catch (Throwable t)
      {
         _unhealthCause = t;

         return false;
      }
   }

   public void physicalClose()
   {
      try {
         _ctx.close();

         // Cleared only when close succeeds; a failed close is logged under this entry's id.
         _ctx = null;
      } catch (Throwable t) 
      {
         getLog().warn(getId(), t);
      }
   }

   private class ContextHandler implements InvocationHandler
   {
      public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable
      {
         String name = method.getName();

         if ( "close".equals(name) )
         {
            logicalClose();

            return null;
         }

         try {
            return method.invoke(_ctx, args);
         } catch (InvocationTargetException e)
         {
            // Unwraps the reflection wrapper so callers receive the real context's exception, such
            // as a NamingException.
            throw e.getTargetException();
         }
      }
   }
}
