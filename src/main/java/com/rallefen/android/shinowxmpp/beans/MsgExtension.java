/*
 * Smack extension element that wraps a JSON string in a j child of a d element under the rallefen
 * namespace. Callers set the text through setJson, and toXML writes it out when the stanza is
 * serialised.
 */
package com.rallefen.android.shinowxmpp.beans;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * 消息盒子
 * 
 */
public class MsgExtension implements ExtensionElement {
	private String elementName = "d";
	private String elementJson = "j";
	/**
	 * Starts empty, so toXML without setJson yields an empty j element.
	 */
	private String json = "";

	@Override
	public String getNamespace() {
		return "rallefen";
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	/**
	 * Yields <d xmlns='rallefen'><j>json</j></d>; the json text is inserted verbatim between the j
	 * tags.
	 */
	@Override
	public CharSequence toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<").append(elementName).append(" xmlns='").append(getNamespace()).append("'>");

		builder.append("<").append(elementJson).append(">").append(json);
		builder.append("</").append(elementJson).append(">");
		builder.append("</").append(elementName).append(">");
		return builder.toString();
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

}
