/*
 * A file resource whose path is resolved under the directory named by the
 * com.sylelix.sys.web.rootpath system property. Its description is the path exactly as given.
 * Loading the class registers its converters.
 */
package com.sylelix.io;

import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

public class WebAppResource extends com.sylelix.io.FileResource {

    private java.lang.String _rpath;

    static {
        ConvertUtil.register(WebAppResource.class, new WebAppResourceConverter(null));
        ConvertUtil.register(WebAppResource[].class, new ArrayConverter(null));
    }

    public WebAppResource(java.lang.String path) {
        // The path is resolved under the system property com.sylelix.sys.web.rootpath.
        super(FileUtil.toFile(LocalSystem.getProperty("com.sylelix.sys.web.rootpath"), path));
        // Kept so that toDescription shows the caller's relative path rather than the resolved
        // file.
        _rpath = path;
    }

    public java.lang.String toDescription() {
        return _rpath;
    }

}
