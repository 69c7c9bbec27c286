package de.quavarel.xtoo;

import org.xml.sax.SAXException;

/**
 * Handles the children of a collection element, passing each finished child object to the parent's
 * adder rather than a setter.
 */
public class CollectionDefaultHandler extends ObjectDefaultHanlder {

	public CollectionDefaultHandler(Object superObject, String name, Mapper defaultMapper, String lastUri) {
		super(superObject, name, defaultMapper, lastUri);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is gathered while no nested handler is active; it becomes a collection entry at the
		// end tag when it passes isValidValue, which drops whitespace between tags.
		if(handler == null) {
			text.append(ch, start, length);
		} else {
			handler.characters(ch, start, length);
		}
	}

	@Override
	public Class getType(Object superObject, String qName, String baseUri) {
		return defaultMapper.getTypeFromAdder(superObject, qName, baseUri);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String normalizedUri = normelizeUri(uri, currentTag);
		// Only the closing tag of the current child ends the delegation; other closing tags are
		// nested ones and are forwarded to the active handler.
		if(qName.equals(currentTag)) {
			if(handler != null) {
				// TODO Was ist superObject hier? Denk es gibt ne bessere Loesung.
				if(!(handler instanceof CollectionDefaultHandler)) {
					((ObjectDefaultHanlder) handler).applyAttributes();
					Object object = handler.getObject();
					defaultMapper.addValue(object, superObject, qName, normalizedUri);
				}
				handler = null;
				currentTag = null;
			} else if(defaultMapper.isValidValue(text.toString())) {
				defaultMapper.addValue(text.toString(), superObject, currentTag, lastUri);
			}
		} else {
			if(handler != null) {
				handler.endElement(normalizedUri, localName, qName);
			}
		}
	}
}
