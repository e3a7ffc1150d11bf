/*
 * Loads one XML metadata resource into a repository while the object is built: the stream is
 * parsed to a DOM, the first metadata element names the target class through its for attribute,
 * and each attributes element below it goes to parseAttributes. There each attr element's script
 * runs in one interpreter shared across the whole resource, and the variable named by the attr id
 * becomes that slot's value. Groups are stored through putAttributes by target-type and target,
 * and failures surface as IllegalResourceException carrying the resource description.
 */
package com.sylelix.metadata;

import bsh.EvalError;
import bsh.Interpreter;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.xml.DocumentUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLRepository extends AbstractRepository
{
   private static Log LOG =
      LogFactory.getLog(XMLRepository.class.getName());

   private String _className;

   public XMLRepository(Resource resource)
   throws IllegalResourceException
   {
      Assert.notNull(resource, "resource");

      parseMetadata(resource);
   }

   public String getTarget()
   {
      return _className;
   }

   private void parseMetadata(Resource resource)
   throws IllegalResourceException
   {
      InputStream is = null;

      try {
         is = resource.createInputStream();

         Document doc = new DocumentUtil().parse(is, false, null);

         NodeList nl = doc.getElementsByTagName("metadata");

         if ( nl.getLength() == 0 )
         {
            throw new IllegalResourceException("Missing <metadata>");
         }

         // Only the first metadata element in document order is used.
         Element top = (Element)nl.item(0);

         if ( !top.hasAttribute("for") )
         {
            throw new IllegalResourceException(
               "<metadata> missing attribute:for"
            );
         }

         _className = top.getAttribute("for");
         // Matches descendants at any depth, so nested attributes elements are collected too.
         nl = top.getElementsByTagName("attributes");

         int len = nl.getLength();

         // Shared across groups, so variables set by one script remain visible to later ones.
         Interpreter ipr = InterpreterUtil.newInterpreter();

         for ( int i=0; i<len; i++ )
         {
            parseAttributes((Element)nl.item(i), ipr);
         }
      } catch (IllegalResourceException e)
      {
         e.context().add("resouce", resource.toDescription());

         throw e;
      } catch (Throwable t)
      {
         IllegalResourceException e = new IllegalResourceException(t);

         e.context().add("resouce", resource.toDescription());

         throw e;
      } finally
      {
         try {
            if ( is != null )
            {
               is.close();
            }
         } catch (IOException e)
         {
            // A close failure is only logged, so it never replaces the result or the exception in
            // flight.
            LOG.error(e.getLocalizedMessage(), e);
         }
      }
   }

   private void parseAttributes(Element element, Interpreter ipr)
   throws IllegalResourceException
   {
      if ( !element.hasAttribute("target-type") )
      {
         throw new IllegalResourceException(
            "<attributes> missing attribute:target-type"
         );
      }

      String targetType = element.getAttribute("target-type");

      // A missing target is accepted only when target-type is class.
      if ( (!element.hasAttribute("target"))
         && (!"class".equals(targetType)) )
      {
         throw new IllegalResourceException(
            "<attributes> missing attribute:target"
         );
      }

      String target = element.getAttribute("target");

      NodeList nl = element.getElementsByTagName("attr");

      int len = nl.getLength();

      // One slot per attr in order; a slot stays null when the attr has no child or an empty
      // script.
      Object[] attrs = new Object[len];

      for (int i=0; i<len; i++ )
      {
         Element e = (Element)nl.item(i);

         if ( !e.hasAttribute("id") )
         {
            throw new IllegalResourceException(
               "<attr> missing attribute:id"
            );
         }

         String id = e.getAttribute("id");

         if ( e.getLastChild() != null )
         {
            String script = e.getLastChild().getNodeValue();

            if ( (script != null) && (script.length() > 0) )
            {
               try {
                  ipr.eval(script);

                  // The value is the interpreter variable named by id: script x = 5; with id x
                  // stores 5.
                  attrs[i] = ipr.get(id);
               } catch (EvalError e1)
               {
                  throw new IllegalResourceException(script, e1);
               }
            }
         }
      }

      putAttributes(targetType, target, new AttributesImpl(attrs));
   }
}
