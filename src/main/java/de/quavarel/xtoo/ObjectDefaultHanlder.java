/*
 * Builds an object graph from SAX events by mapping child elements onto superObject through the
 * Mapper, choosing by the type its getter reports. A plain element's text and attributes are set
 * directly, a collection gets a CollectionDefaultHandler, and any other type is instantiated and
 * given a nested handler of this class. While a delegate is held in handler, every event is
 * forwarded to it until the end tag matching currentTag. At that point the built object is set on
 * superObject and the delegate is dropped.
 */
package de.quavarel.xtoo;

import de.quavarel.utils.SystemUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ObjectDefaultHanlder extends DefaultHandler {
	
	/**
	 * Delegate for the child element named by currentTag; null while this handler maps events
	 * itself.
	 */
	protected DefaultHandler handler;
	protected final Object superObject;
	protected final Mapper defaultMapper;
	
	protected String uri;
	protected String currentTag;
	protected String lastUri;
	// The current element's text so far; the parser may hand it over in several chunks.
	protected final StringBuilder text = new StringBuilder();
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (handler == null) {
			// The whole text so far is passed each time, so a value split into chunks is set again
			// with each longer prefix that is valid.
			String value = text.append(ch, start, length).toString();
			if (defaultMapper.isValidValue(value)) {
				defaultMapper.setValue(value, superObject, currentTag, lastUri);
				
				applyAttributes();
			}
		} else {
			handler.characters(ch, start, length);
		}
	}
	
	public String normelizeUri(String uri, String qName) {
		// Example: with this.uri "/item" and qName "name" this yields "/item/name"; until a
		// same-named nested tag sets this.uri, the caller's uri passes through unchanged.
		return this.uri != null ? this.uri + "/" + qName : uri;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (SystemUtils.isAndroidProject()) {
			qName = localName;
		}
		
		String childUri = normelizeUri(uri, currentTag);
		// Cleared so the next element's text does not append to this one's.
		text.setLength(0);
		if (qName.equals(currentTag)) {
			if (handler != null) {
				if (!(handler instanceof CollectionDefaultHandler)) {
					((ObjectDefaultHanlder) handler).applyAttributes();
					Object object = handler.getObject();
					defaultMapper.setValue(object, superObject, qName, childUri);
				}
				handler = null;
				currentTag = null;
			} else {
				applyAttributes();
			}
		} else {
			if (handler != null)
				handler.endElement(childUri, localName, qName);
		}
	}
	
	/**
	 * Maps the pending attributes onto superObject once: with the element's first valid text, or at
	 * its end tag when it had none.
	 */
	protected void applyAttributes() {
		if (attributes != null) {
			for (String key : attributes.keySet())
				defaultMapper.setValue(attributes.get(key), superObject, key, lastUri);
			attributes = null;
		}
	}
	
	@Override
	public Class getType(Object superObject, String name, String uri) {
		return defaultMapper.getTypeFromGetter(superObject, name, uri);
	}
	
	@Override
	public void startElement(String uri,
	                         String localName, String qName, Attributes attributes) throws SAXException {
		if (SystemUtils.isAndroidProject()) {
			qName = localName;
		}
		
		// A tag named like the element being mapped starts a URI prefix, so nested same-named
		// elements get distinct paths, and no new child handler is created for it below.
		if (qName.equals(currentTag)) {
			this.uri = "/" + qName;
		}
		
		String childUri = normelizeUri(uri, currentTag);
		lastUri = childUri;
		text.setLength(0);
		if (handler != null) {
			handler.startElement(childUri, localName, qName, attributes);
		} else if (superObject != null && !qName.equals(currentTag)) {
			Class type = getType(superObject, qName, childUri);
			assert type != null;
			if (defaultMapper.isElement(type)) {
				if (attributes != null && attributes.getLength() > 0)
					setAttributes(attributes);
				currentTag = qName;
			} else if (defaultMapper.isCollection(type)) {
				handler = new CollectionDefaultHandler(superObject, qName, defaultMapper, lastUri);
				currentTag = qName;
			} else {
				try {
					// newInstance needs an accessible no-argument constructor; both failures are
					// rethrown as SAXException and abort the parse.
					handler = new ObjectDefaultHanlder(type.newInstance(), 
							qName, defaultMapper, lastUri);
					if (attributes != null && attributes.getLength() > 0)
						handler.setAttributes(attributes);
					currentTag = qName;
				} catch (InstantiationException e) {
					//no default constructor: the child's content cannot be mapped anywhere
					throw new SAXException(e);
				} catch (IllegalAccessException e) {
					//constructor not accessible
					throw new SAXException(e);
				}
			}
		}
	}
	
	/**
	 * currentTag starts as this handler's own element name, so a nested tag with that name is not
	 * treated as a new child.
	 */
	public ObjectDefaultHanlder(Object superObject, String name, Mapper defaultMapper, String uri) {
		this.superObject = superObject;
		this.currentTag = name;
		this.defaultMapper = defaultMapper;
		this.lastUri = uri;
	}
	
	public String getLastUri() {
		return lastUri;
	}
	
	public void setLastUri(String lastUri) {
		this.lastUri = lastUri;
	}
	
	@Override
	public Object getObject() {
		return superObject;
	}
	
}
