/*
 * A file resource whose path is resolved under the directory named by the
 * com.sylelix.sys.web.webinfopath system property. Its description is the path exactly as given.
 * Loading the class registers its converters.
 */
package com.sylelix.io;

import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

public class WebInfoResource extends com.sylelix.io.FileResource {

    private java.lang.String _rpath;

    static {
        ConvertUtil.register(WebInfoResource.class, new WebInfoResourceConverter(null));
        ConvertUtil.register(WebInfoResource[].class, new ArrayConverter(null));
    }

    public WebInfoResource(java.lang.String path) {
        // The path is resolved under the system property com.sylelix.sys.web.webinfopath.
        super(FileUtil.toFile(LocalSystem.getProperty("com.sylelix.sys.web.webinfopath"), path));
        // Kept so that toDescription shows the caller's relative path rather than the resolved
        // file.
        _rpath = path;
    }

    public java.lang.String toDescription() {
        return _rpath;
    }

}
