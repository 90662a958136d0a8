/*
 * Builds a Smack stanza extension that wraps one JSON string in a fixed two-level XML element
 * under the namespace "rallefen". setJson supplies the text, and toXML serializes it each time it
 * is called.
 */
package com.rallefen.android.shinowxmpp.beans;

import org.jivesoftware.smack.packet.ExtensionElement;

public class JsonExtension implements ExtensionElement {

    /**
     * elementName and childName are never reassigned, so every instance writes the same outer and
     * inner tags.
     */
    private String elementName = "d";
    private String childName = "j";
    private String json = "";

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String getNamespace() {
        return "rallefen";
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public CharSequence toXML() {
        // json is appended without escaping, so it must already be valid XML text. For example,
        // setJson("{}") yields <d xmlns='rallefen'><j>{}</j></d>.
        StringBuilder buf = new StringBuilder("<");
        // The namespace is written here as a separate literal, so it must stay equal to what
        // getNamespace returns.
        buf.append(elementName).append(" xmlns='").append("rallefen").append("'>");
        buf.append("<").append(childName).append(">").append(json).
                append("</").append(childName).append(">");
        buf.append("</").append(elementName).append(">");
        return buf.toString();
    }
}
