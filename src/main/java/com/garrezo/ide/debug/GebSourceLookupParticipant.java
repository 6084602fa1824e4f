/*
 * Adds a fallback to the standard lookup so that a search never comes back empty: the original
 * object is wrapped in a FallbackSourceElement. getSourceName supplies the name the base lookup
 * passes to source containers. For a GebSourceElement that name is its URI string, the form
 * GebSourceContainer parses.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.DebugContext;
import com.garrezo.debug.FallbackSourceElement;
import com.garrezo.debug.GebSourceElement;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;

/**
 * Source lookup participant that falls back to a placeholder element when nothing is found
 *
 */
public class GebSourceLookupParticipant extends AbstractSourceLookupParticipant
{

   @Override
   public Object[] findSourceElements(Object object) throws CoreException
   {
      Object[] ret = super.findSourceElements(object);
      // Both a null result and an empty array trigger the fallback, which is a one-element array.
      if (ret == null || ret.length == 0) {
         ret = new FallbackSourceElement[1];
         ret[0] = new FallbackSourceElement(object);
      }
      return ret;
   }

   @Override
   public void init(ISourceLookupDirector director)
   {
      super.init(director);
      DebugContext.trace("GebSourceLookupParticipant ", director);
   }

   @Override
   public String getSourceName(Object object) throws CoreException
   {
      if (object instanceof GebSourceElement)
      {
         URI uri = ((GebSourceElement) object).getUri();
         return uri == null ? null : uri.toString();
      }
      // Objects that are not GebSourceElement get an empty name; GebSourceContainer answers that
      // with no elements, so they end in the fallback.
      return "";
   }

}
