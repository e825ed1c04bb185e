-- Stands in for: the product's own XMPP server behaviour. Messages that its server account "-999"
-- sends (the API stand-in's group notices, stubs/api) leave from its bare JID
-- "-999@<host>", as the app expects them (ApiConstants.NO_ID_WITH_SUFFIX), not from a resource.
local function from_bare(event)
	local origin, stanza = event.origin, event.stanza;
	if origin and origin.type == "c2s" and origin.username == "-999" then
		stanza.attr.from = origin.username .. "@" .. origin.host;
	end
end
module:hook("pre-message/bare", from_bare, 10);
module:hook("pre-message/full", from_bare, 10);
module:hook("pre-message/host", from_bare, 10);

-- The product server's "satay:api:v1_0_0" queries (MucReceiptIq "muc receipt" sets, MucHistoryIq
-- "muc:get_history" gets) sent to the host: acknowledged with an empty result. Room history
-- itself comes from the MUC component when the app joins a room.
local st = require "util.stanza";
local function acknowledge(event)
	event.origin.send(st.reply(event.stanza));
	return true;
end
module:hook("iq-set/host/satay:api:v1_0_0:query", acknowledge);
module:hook("iq-get/host/satay:api:v1_0_0:query", acknowledge);
