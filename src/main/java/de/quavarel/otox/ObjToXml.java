/*
 * Serializes an object graph to XML by reflection. It writes through the given XmlWriter and asks
 * the Mapper whether each getter becomes a tag, an attribute or text. toXml opens a root element
 * named after the object's simple class name. generate then walks the public no-argument getters
 * declared by the object's own class, recursing into collections and nested objects. As it goes it
 * builds a slash-separated path that every mapper lookup uses. Attribute getters are moved to the
 * front first, because attributes must be written before any child element or text of the open
 * element.
 */
package de.quavarel.otox;

import com.generationjava.io.xml.XmlWriter;

import de.quavarel.xtoo.Mapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class ObjToXml {

	private final XmlWriter writer;
	private final Mapper mapper;
	/**
	 * When true, toXml writes an XML declaration before the root element.
	 */
	private boolean withXmlVersion = false;
	
	public ObjToXml(XmlWriter writer, Mapper mapper) {
		this.writer = writer;
		this.mapper = mapper;
	}

	public boolean isWithXmlVersion() {
		return withXmlVersion;
	}

	public void setWithXmlVersion(boolean withXmlVersion) {
		this.withXmlVersion = withXmlVersion;
	}

	public String toXml(Object obj) throws IOException {
		return toXml(obj, "/");
	}

	/**
	 * baseUri is the path prefix for the root's properties, and the overload above passes "/", so
	 * a getter tag "name" is looked up as "//name".
	 */
	public String toXml(Object obj, String baseUri) throws IOException {
		if(withXmlVersion) {
			writer.writeXmlVersion();
		}
		writer.writeEntity(mapper.toTag(obj.getClass().getSimpleName(), "/"));
		generate(obj, baseUri);
		writer.endEntity();
		writer.close();
		// The result is whatever toString of the writer's underlying writer returns, so the
		// caller's choice of writer decides whether this is the XML text.
		return writer.getWriter().toString();
	}

	/**
	 * Writes the properties of currentObject inside the element the caller already opened; uri is
	 * that element's path and the prefix of each lookup.
	 */
	private void generate(Object currentObject, String uri) throws IOException {
		System.out.println(currentObject + ": " + uri);
		Method[] methods = currentObject.getClass().getMethods();
		// Reorders the array in place so attribute getters come first, while the element's start
		// tag can still take attributes.
		sortMethodesByAttributes(methods, currentObject, uri);
		for(Method m : methods) {
			// Keeps names like getFoo with no parameters that are declared by the exact runtime
			// class, so inherited getters such as getClass are skipped.
			if(m.getName().matches("get[A-Z][a-zA-Z\\_0-9]*") && m.getParameterTypes().length == 0 && m.getDeclaringClass().equals(currentObject.getClass())) {
				Class<?> type = m.getReturnType();
				// A simple value becomes element text, an attribute or a child element holding
				// text; a null value writes nothing.
				if(mapper.isElement(type)) {
					try {
						String tag = mapper.toTag(m.getName(), uri);
						Object value = m.invoke(currentObject, null); 
						if(value != null) {
							if(mapper.isTextValue(uri + "/" + tag)) {
								writer.writeText(mapper.valueToString(value, tag, uri));
							} else  if(mapper.isAttribute(uri + "/" + tag)) {
								writer.writeAttribute(tag, mapper.valueToString(value, tag, uri));
							} else {
								writer.writeEntity(tag);
								writer.writeText(mapper.valueToString(value, tag, uri));
								writer.endEntity();
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} else if(mapper.isCollection(type)) {
					try {
						String tag = mapper.toTag(m.getName(), uri);
						Collection<?> items = (Collection<?>) m.invoke(currentObject, null);
						writer.writeEntity(tag);
						if(items != null) {
							for(Object i : items) {
								String subTag = mapper.toTag(i.getClass().getSimpleName(), uri + "/" + tag);
								writer.writeEntity(subTag);
								generate(i, uri + "/" + tag + "/" + subTag);
								writer.endEntity(); // subTag
							}
						}
						writer.endEntity(); // tag
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}					
				} else {
					try {
						String tag = mapper.toTag(m.getName(), uri);
						Object value = m.invoke(currentObject, null);
						writer.writeEntity(tag);
						if(value != null) {
							generate(value, uri + "/" + tag);
						}
						writer.endEntity();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Swaps each attribute getter to index place, so attribute getters keep their relative order
	 * while the others may move; for example [a, X, b, Y], where X and Y are attributes, becomes
	 * [X, Y, b, a].
	 */
	private void sortMethodesByAttributes(Method[] methods, Object currentObject, String baseUri) {
		int place = 0;
		for(int i = 0;i<methods.length;i++) {
			Method m = methods[i];
			if(m.getName().matches("get[A-Z][a-zA-Z\\_0-9]*") && m.getParameterTypes().length == 0 && m.getDeclaringClass().equals(currentObject.getClass())) {
				String tag = mapper.toTag(m.getName(), baseUri);
				if(mapper.isAttribute(baseUri + "/" + tag)) {
					Method temp = methods[place];
					methods[place] = m;
					methods[i] = temp;
					place++;
				}
			}
		}
	}
}
