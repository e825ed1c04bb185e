-- Stands in for: the product's XMPP server side of its server account "-999". Messages that the
-- account sends (the API stand-in's group notices, stubs/api) leave from its bare JID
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
