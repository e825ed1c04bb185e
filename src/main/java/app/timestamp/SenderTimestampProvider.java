/*
 * Builds a SenderTimestampExtension from a parsed element, using the attribute named
 * sender_timestamp as the timestamp string. The base provider collects the element's attributes
 * and child content, and both callbacks here end in createExtension.
 */
package app.timestamp;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class SenderTimestampProvider extends EmbeddedExtensionProvider {

    protected SenderTimestampExtension createExtension(String element, String namespace, Map<String, String> attributeMap,
                                                       List<? extends ExtensionElement> sequence) {
        // Only that one attribute is read; any nested content is ignored, and a missing attribute
        // gives a null timestamp.
        return new SenderTimestampExtension(attributeMap.get(SenderTimestampExtension.ELEMENT_NAME));
    }

    @Override
    protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace,
                                                     Map attributeMap, List content) {
        // The raw map and list from the base class are passed on unchecked to the typed method.
        return createExtension(currentElement, currentNamespace, attributeMap, content);
    }
}
