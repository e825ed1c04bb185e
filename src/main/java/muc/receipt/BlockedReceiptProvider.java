/*
 * Turns a receipt element's attributes into a BlockedDeliveryReceipt and ignores the element's
 * name, namespace and child content.
 */
package muc.receipt;

import com.rensario.encchat.app.Validator;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class BlockedReceiptProvider extends EmbeddedExtensionProvider {


    protected BlockedDeliveryReceipt createReceipt(String elementName, String namespace, Map<String, String> args, List<? extends ExtensionElement> content) {
        String receivedId = args.get("id");
        String blocked = args.get("blocked");
        // The flag comes from comparing the attribute with 1 through Validator.equals; a missing
        // id attribute passes null as the receipt id.
        return new BlockedDeliveryReceipt(receivedId, Validator.equals("1", blocked));
    }

    @Override
    protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map args, List content) {
        return createReceipt(currentElement, currentNamespace, args, content);
    }


}
