/*
 * Hands out new JAXP TransformerFactory and DocumentBuilderFactory instances and SAX XMLReader
 * instances. The implementation class for each can be named in the properties loaded as
 * "prefs.XMLConfig". Those properties are read once, when REF builds an Actor. Each Actor call
 * then either instantiates the configured class or falls back to the JAXP default lookup. Document
 * builder factories and readers come back with external general and parameter entities switched
 * off, and builder factories also with XInclude off, while transformer factories are returned
 * without changes.
 */
package com.sylelix.xml;

import com.sylelix.lang.LocalReference;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.utils.PropertiesUtil;

import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

import org.apache.commons.logging.Log;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLUtil {
	
	public static TransformerFactory newTransformerFactory() throws XMLException {
		return getActor().newTransformerFactory();
    }
    
	public static DocumentBuilderFactory newDocumentBuilderFactory() throws XMLException {
		return getActor().newDocumentBuilderFactory();
	}
	
	public static XMLReader newXMLReader() throws XMLException {
		return getActor().newXMLReader();
	}
	
    /**
     * REF returns Object, so the cast relies on createInstance below always producing an Actor.
     */
    private static Actor getActor() {
    	return (Actor)REF.get();
    }

    /**
     * Standard SAX feature URIs; setting both to false asks the parser not to load external
     * general or parameter entities.
     */
    private final static String[] EXTERNAL_ENTITY_FEATURES = {
    	"http://xml.org/sax/features/external-general-entities",
    	"http://xml.org/sax/features/external-parameter-entities"
    };

    /**
     * Actor is a non-static inner class, so it needs an enclosing XMLUtil instance, hence new
     * XMLUtil().new Actor().
     */
    private final static LocalReference REF = new LocalReference() {
        protected Object createInstance() {
            return new XMLUtil().new Actor();
        }
    };

    private class Actor {

        private Log _log = LogFactory.getLog(Actor.class.getName()); // initialize log

    	/**
    	 * These hold the configured implementation classes, or null, which means the JAXP default
    	 * lookup is used. Only the setters below assign them.
    	 */
    	private Class _documentBuilderFactory; 
    	private Class _transformerFactory; 
    	private Class _xmlReader; 
    	
        /**
         * If the properties cannot be loaded, the constructor returns early with all three classes
         * null, so every factory comes from the system default. Otherwise each key is handled in
         * its own try. A bad class name for one key leaves only that field null and logs the
         * default together with the error.
         */
        private Actor() {
            // load preference
        	Properties prop = null;
            try {
                prop = PropertiesUtil.loadProperties("prefs.XMLConfig");
            } catch (Throwable t) {
            	_log.info("javax.xml.transform.TransformerFactory={System Default}");
            	_log.info("javax.xml.parsers.DocumentBuilderFactory={System Default}");
            	_log.info("org.xml.sax.driver={System Default}");
            	return;
            }
            try {
            	String cn = prop.getProperty("javax.xml.transform.TransformerFactory", null);
            	setTransformerFactory(cn);
            	if ( cn != null ) {
            		_log.info("javax.xml.transform.TransformerFactory=" + cn);
            	} else {
                	_log.info("javax.xml.transform.TransformerFactory={System Default}");
            	}
            } catch (XMLException e) {
            	_log.info("javax.xml.transform.TransformerFactory={System Default}" + "  " + e);
            }
            try {
            	String cn = prop.getProperty("javax.xml.parsers.DocumentBuilderFactory", null);
            	setDocumentBuilderFactory(cn);
            	if ( cn != null ) {
            		_log.info("javax.xml.parsers.DocumentBuilderFactory=" + cn);
            	} else {
                	_log.info("javax.xml.parsers.DocumentBuilderFactory={System Default}");
            	}
            } catch (XMLException e) {
            	_log.info("javax.xml.parsers.DocumentBuilderFactory={System Default}" + "  " + e);
            }
            try {
            	String cn = prop.getProperty("org.xml.sax.driver", null);
            	setXMLReader(cn);
            	if ( cn != null ) {
            		_log.info("org.xml.sax.driver=" + cn);
            	} else {
                	_log.info("org.xml.sax.driver={System Default}");
            	}
            } catch (XMLException e) {
            	_log.info("org.xml.sax.driver={System Default}" + "  " + e);
            }
        }

        /**
         * newInstance needs a public no-argument constructor, and any failure is wrapped with the
         * class name. The default branch puts the cause only into the message text.
         */
        private TransformerFactory newTransformerFactory() throws XMLException {
            if ( _transformerFactory != null) {
            	// class is already specified. create instance 
            	try {
    				return (TransformerFactory)_transformerFactory.newInstance();
            	} catch (Throwable e) {
					XMLException xe = new XMLException("Fail to create TransformerFactory", e);
					xe.context().add("TransformerFactory", _transformerFactory.getName());
					throw xe;
				}
            } else {
            	// class is not specified. 
            	try {
					return TransformerFactory.newInstance();
				} catch (Throwable e) {
					throw new XMLException("Fail to create TransformerFactory:" + e);
				}
            }
        }

        private DocumentBuilderFactory newDocumentBuilderFactory() throws XMLException {
            if ( _documentBuilderFactory != null) {
            	// class is already specified. create instance 
            	try {
    				// The cast cannot fail on type, because setDocumentBuilderFactory accepted
    				// only classes assignable to DocumentBuilderFactory.
    				return withoutExternalEntities((DocumentBuilderFactory)_documentBuilderFactory.newInstance());
            	} catch (Throwable e) {
					XMLException xe = new XMLException("Fail to create DocumentBuilderFactory", e);
					xe.context().add("DocumentBuilderFactory", _documentBuilderFactory.getName());
					throw xe;
				}
            } else {
            	// class is not specified. 
            	try {
					return withoutExternalEntities(DocumentBuilderFactory.newInstance());
				} catch (Throwable e) {
					throw new XMLException("Fail to create DocumentBuilderFactory:" + e);
				}
            }
        }

        /**
         * One try covers both branches, so the class name is added to the context only when a
         * class was configured.
         */
        private XMLReader newXMLReader() throws XMLException {
    		try {
    			if ( _xmlReader != null ) {
    				return withoutExternalEntities((XMLReader)_xmlReader.newInstance());
    			} else {
    				return withoutExternalEntities(XMLReaderFactory.createXMLReader());
    			}
			} catch (Throwable e) {
				XMLException xe = new XMLException("Fail to create XMLReader:" + e);
				if ( _xmlReader != null ) {
					xe.context().add("XMLReader", _xmlReader);
				}
				throw xe;
			}
        }

        /**
         * Each feature is tried on its own. A parser that rejects one keeps its own setting for
         * that feature, with the rejection logged at debug level, and the factory is returned
         * either way.
         */
        private DocumentBuilderFactory withoutExternalEntities(DocumentBuilderFactory factory) {
        	for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
        		try {
        			factory.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
        		} catch (Throwable e) {
        			_log.debug(EXTERNAL_ENTITY_FEATURES[i] + " not supported: " + e);
        		}
        	}
        	try {
        		// setXIncludeAware may throw UnsupportedOperationException on older JAXP
        		// implementations, hence its separate try.
        		factory.setXIncludeAware(false);
        	} catch (Throwable e) {
        		_log.debug("XIncludeAware not supported: " + e);
        	}
        	return factory;
        }

        private XMLReader withoutExternalEntities(XMLReader reader) {
        	for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
        		try {
        			reader.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
        		} catch (Throwable e) {
        			_log.debug(EXTERNAL_ENTITY_FEATURES[i] + " not supported: " + e);
        		}
        	}
        	return reader;
        }

        /**
         * The setters share one rule: null clears the field, and otherwise the class must both
         * load and be assignable to the expected type before it is stored. For example,
         * "java.lang.String" loads but fails the type check, so the exception leaves the field at
         * its earlier value.
         */
        private void setTransformerFactory(String name) throws XMLException {
        	if ( name == null ) {
        		_transformerFactory = null;
        		return;
        	}
        	Class clazz = null;
            try {
                clazz = SingletonClassLoader.getInstance().loadClass(name);
            } catch (Throwable e) {
				throw new XMLException("Invalid TransformerFactory class name:" + name, e);
            }
            if ( ! javax.xml.transform.TransformerFactory.class.isAssignableFrom(clazz) ) {
				throw new XMLException("Specified class is not type of TransformerFactory:" + name, null);
            }
            _transformerFactory = clazz;
        }

        /**
         * Same rule as setTransformerFactory, checked against DocumentBuilderFactory.
         */
        private void setDocumentBuilderFactory(String name) throws XMLException {
        	if ( name == null ) {
        		_documentBuilderFactory = null;
        		return;
        	}
        	Class clazz = null;
            try {
                clazz = SingletonClassLoader.getInstance().loadClass(name);
            } catch (Throwable e) {
				throw new XMLException("Invalid DocumentBuilderFactory class name:" + name, e);
            }
            if ( ! javax.xml.parsers.DocumentBuilderFactory.class.isAssignableFrom(clazz) ) {
				throw new XMLException("Specified class is not type of DocumentBuilderFactory:" + name, null);
            }
            _documentBuilderFactory = clazz;
        }

        /**
         * Same rule again, checked against org.xml.sax.XMLReader.
         */
        private void setXMLReader(String name) throws XMLException {
        	if ( name == null ) {
        		_xmlReader = null;
        		return;
        	}
        	Class clazz = null;
            try {
                clazz = SingletonClassLoader.getInstance().loadClass(name);
            } catch (Throwable e) {
				throw new XMLException("Invalid XMLReader class name:" + name, e);
            }
            if ( ! org.xml.sax.XMLReader.class.isAssignableFrom(clazz) ) {
				throw new XMLException("Specified class is not type of XMLReader:" + name, null);
            }
            _xmlReader = clazz;
        }
    }
    
}
