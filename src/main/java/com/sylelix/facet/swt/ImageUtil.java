/*
 * Loads SWT images from resources and caches them, keyed by each resource's string form, so
 * repeated requests for the same resource return the same Image. The static getImage asks REF for
 * an Actor and delegates to it; the Actor opens the resource's stream only when the cache misses,
 * closes it after decoding, and returns null on an EIOException.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalReference;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * 工具类
 * 
 * 
 */
public class ImageUtil {

    public static Image getImage(Resource resource) {
        return getActor().getImage(resource);
    }

    private static final LocalReference REF = new LocalReference() {

        @Override
        protected Object createInstance() {
            // Actor is an inner class, so an enclosing ImageUtil instance is created just to
            // construct it.
            return new ImageUtil().new Actor();
        }
    };

    private static Actor getActor() {
        return (Actor) REF.get();
    }

    private class Actor {

        private Map _cache = new HashMap();

        private Image getImage(Resource resource) {
            Assert.notNull(resource, "resource");
            try {
                return getCachedImage(resource);
            } catch (EIOException e) {
                return null;
            }
        }

        /**
         * Synchronized so concurrent misses for one name on the same Actor do not both decode and
         * store. A null stream returns null without caching anything, so that resource is tried
         * again on the next call.
         */
        private synchronized Image getCachedImage(Resource resource) throws EIOException {
            String name = resource.toString();
            Image image = (Image) _cache.get(name);
            if (image == null) {
                InputStream in = resource.createInputStream();
                if (in == null) {
                    return null;
                }
                try {
                    image = new Image(null, in);
                    _cache.put(name, image);
                } finally {
                    try {
                        in.close();
                    } catch (Throwable e) {}
                }
            }
            return image;
        }

        public void finalize() throws Throwable {
            _cache.clear();
            super.finalize();
        }
    }
}
