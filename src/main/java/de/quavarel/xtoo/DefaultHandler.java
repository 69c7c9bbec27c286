/*
 * Base SAX handler for the XML-to-object side that keeps the current element's attributes as a
 * name-to-value map and declares how subclasses expose the built object and a child tag's type.
 */
package de.quavarel.xtoo;

import de.quavarel.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class DefaultHandler extends org.xml.sax.helpers.DefaultHandler {

	Map<String, String> attributes;

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Replaces any earlier map. On Android the local name is the key; elsewhere the qualified name
	 * is.
	 */
	public void setAttributes(Attributes attributes) {
		this.attributes = new HashMap<String, String>();
		for(int i = 0;i<attributes.getLength();i++) {
			String name;
			if(SystemUtils.isAndroidProject()) {
				name = attributes.getLocalName(i);
			} else {
				name = attributes.getQName(i);
			}
			this.attributes.put(name, attributes.getValue(i));
		}
	}

	public abstract Object getObject();
	
	public abstract Class getType(Object superObject, String qName, String baseUri);
}
