/*
 * Collects every resource whose name ends in .metadata, compared ignoring case, from a root
 * resource and all its descendants, and turns each into an XMLRepository on demand. The
 * constructor walks the tree once through getChildren and keeps the matches in _ress. Each call to
 * create parses them anew, logging and skipping any resource that fails.
 */
package com.sylelix.metadata;

import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class XMLRepositoryFactory implements RepositoryFactory
{
   private static Log LOG =
      LogFactory.getLog(XMLRepositoryFactory.class.getName());

   /**
    * Stays empty when the walk throws, so create then returns an empty array.
    */
   private Resource[] _ress = new Resource[0];

   public XMLRepositoryFactory(Resource resource)
   {
      List buf = new ArrayList();

      try {
         String name = resource.name();

         if ( (name != null)
         && StringUtil.endsWithIgnoreCase(name, ".metadata") )
         {
            buf.add(resource);
         }

         getChildren(resource, buf);

         _ress = (Resource[])buf.toArray(new Resource[0]);
      } catch (Throwable t)
      {
         LOG.warn(resource.toDescription(), t);
      } finally
      {
         // Runs after toArray has copied the matches out, so clearing the list leaves _ress
         // intact.
         Cleaner.clean(buf);
      }
   }

   public Repository[] create() 
   {
      int len = _ress.length;

      Repository[] ars = new Repository[0];

      for ( int i=0; i<len; i++ )
      {
         try {
            ars = (Repository[])ArrayUtil.addElement(
               ars,
               new XMLRepository(_ress[i]),
               Repository.class
            );
         } catch (Throwable t)
         {
            LOG.warn(_ress[i].toDescription(), t);
         }
      }

      return ars;
   }

   private void getChildren(Resource parent, List buf)
   {
      if ( parent == null )
      {
         return;
      }

      Resource[] children = null;

      try {
         children = parent.children();
      } catch (Throwable t)
      {
         // A resource whose children cannot be read is logged and treated as a leaf.
         LOG.warn(parent.toDescription(), t);
      }

      if ( children == null )
      {
         return;
      }

      int len = children.length;

      for ( int i=0; i<len; i++ )
      {
         String name = children[i].name();

         if ( (name != null)
         && StringUtil.endsWithIgnoreCase(name, ".metadata") )
         {
            buf.add(children[i]);
         }

         // Recursion goes into every child whether or not it matched, giving a depth-first,
         // parent-before-child order.
         getChildren(children[i], buf);
      }
   }
}
