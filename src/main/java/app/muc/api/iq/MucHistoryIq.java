/*
 * Builds a get IQ whose empty query element in the satay api namespace asks for a room's history,
 * naming the muc:get_history resource and the room id.
 */
package app.muc.api.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder;

public class MucHistoryIq extends IQ {

    public static final String ELEMENT_NAME = "query";
    public static final String NAMESPACE = "satay:api:v1_0_0";
    protected String roomId;

    public MucHistoryIq(String roomId) {
        super(ELEMENT_NAME, NAMESPACE);
        this.roomId = roomId;
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        xml.optAttribute("resource", "muc:get_history");
        // room id without the resource part
        xml.optAttribute("room_id", roomId.split("/")[0]);

        return xml;
    }
}
