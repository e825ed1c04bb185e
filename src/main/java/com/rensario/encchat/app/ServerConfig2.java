/*
 * Builds the server addresses for one environment. The constructor's switch takes an environment
 * id and fills in the IM host, domain, port and conference domain, the SIP, TLS and STUN servers,
 * and the API hosts and URLs. After the switch, a non-empty krypto.server system property rewrites
 * these addresses to one host through pointAtLocalServer and localUrl. The fields are
 * package-private and have no getters, so other classes in the package read them directly after
 * construction.
 */
package com.rensario.encchat.app;

public class ServerConfig2 {

	/**
	 * A field stays null when the chosen case does not assign it. This applies to cryptoChatApiUrl
	 * for ENV_SOKLIVE, and to environmentName, sotoApiUrl and sotoFilePath for ENV_SN, ENV_SSDEV,
	 * ENV_SSLB and ENV_SATAYDEV.
	 */
	String sipServer;
	String stunServer;
	String imHost;
	String imDomain;
	String conferenceDomain;
	String apiHost;
	/**
	 * The port is a string, not an int. Every case sets "5222" except ENV_SN, which sets "5223",
	 * and the local override resets it to "5222".
	 */
	String port;
	String apiUrl;
	String contactApiUrl;
	String environmentName;
	String sotoApiUrl;
	String cryptoChatApiUrl;
	String sotoFilePath;
	String sipTlsUri;
	/**
	 * Both values are "@" followed by the matching domain. They are derived rather than set
	 * directly, so they must be recomputed whenever their domain changes.
	 */
	String imJid;
	String conferenceJid;
	
	/**
	 * Ids 2 and 3 have no constant and no case; like any other unlisted int, they fall to the
	 * default branch.
	 */
	public static final int ENV_LIVE_ZIPIT = 0;
	public static final int ENV_STAGING_ZIPIT = 1;
	public static final int ENV_SS = 4;
	public static final int ENV_SN = 5;
	public static final int ENV_SSDEV = 6;
	public static final int ENV_SSLB = 7;
	public static final int ENV_SSFRESH = 8;
	public static final int ENV_SATAYDEV = 9;
	public static final int ENV_SATAYBETA = 10;
	public static final int ENV_SOKLIVE = 11;
	
	public ServerConfig2(int environmentId) {
		
		// Every case ends in break, so exactly one block runs and the order of the cases does not
		// matter.
		switch (environmentId) {
		case ENV_SOKLIVE:
			imDomain = "sokliveim.vendor.example";
			port = "5222";
			conferenceDomain = "conference.sokliveim.vendor.example";
			imHost = "sokliveim.vendor.example";
			// imJid and conferenceJid are built from the domains assigned just above. Moving these
			// lines before those assignments would give "@null".
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "soklivesip.vendor.example";
			stunServer = "ssstun.vendor.example";
			sipTlsUri = "soklivesip.vendor.example;transport=tls";
			apiHost = "sokliveapi.vendor.example";

			apiUrl = "https://sokliveapi.vendor.example/";
			contactApiUrl = "https://soklivecapi.vendor.example/";
			environmentName = "sok_live";
			sotoApiUrl = "https://api.vendor.example/soto/api/";
			sotoFilePath = "/SecureApp/Soto.txt";
		    break;
		case ENV_LIVE_ZIPIT:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			imDomain = "ziliveim.chatbrand.example";
			port = "5222";
			conferenceDomain = "conference.ziliveim.chatbrand.example";
			
			imHost = "ziliveim.chatbrand.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "zilivesip.chatbrand.example";
			stunServer = "zilivestun.chatbrand.example";
			sipTlsUri = "zilivesip.chatbrand.example;transport=tls";
			apiHost = "ziliveapi.chatbrand.example";

			apiUrl = "https://ziliveapi.chatbrand.example/";
			contactApiUrl = "https://zilivecapi.chatbrand.example/";
			environmentName = "zc_live";

			sotoApiUrl = "https://internal.vendor.example/soto/api/";
			sotoFilePath = "/ChatBrand/Soto.txt";
		    break;
		case ENV_STAGING_ZIPIT:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			imDomain = "zistaim.chatbrand.example";
			port = "5222";
			conferenceDomain = "conference.zistaim.chatbrand.example";
			imHost = "zistaim.chatbrand.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			
			sipServer = "zistasip.chatbrand.example";
			stunServer = "zistastun.chatbrand.example";
			sipTlsUri = "zistasip.chatbrand.example;transport=tls";
			apiHost = "zistaapi.chatbrand.example";
			apiUrl = "https://zistaapi.chatbrand.example/";
			contactApiUrl = "https://zistacapi.chatbrand.example/";
			environmentName = "zc_staging";
			sotoApiUrl = "https://internal.vendor.example/soto/api/";
			sotoFilePath = "/ChatBrand/Soto.txt";
		    break;
		case ENV_SS:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			imDomain = "ssim.vendor.example";
			port = "5222";
			conferenceDomain = "conference.ssim.vendor.example";
			imHost = "ssim.vendor.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "sssip.vendor.example";
			stunServer = "ssstun.vendor.example";
			sipTlsUri = "sssip.vendor.example;transport=tls";
			apiHost = "ssapi.vendor.example";
			// The API URLs here use plain http, as do those of ENV_SN, ENV_SSDEV, ENV_SSLB and
			// ENV_SATAYBETA; the other cases use https.
			apiUrl = "http://ssapi.vendor.example/";
			contactApiUrl = "http://sscapi.vendor.example/";
			environmentName = "zc_staging";

			sotoApiUrl = "https://internal.vendor.example/soto/api/";
			sotoFilePath = "/ChatBrand/Soto.txt";
		    break;
		case ENV_SN:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			// Only this case uses port "5223" and a sipTlsUri that starts with "sip:"; every other
			// case gives the URI without a scheme.
			port = "5223";
			imDomain = "snim.vendor.example";
			conferenceDomain = "conference.snim.vendor.example";
			imHost = "snim.vendor.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "sip.devbox.example";
			stunServer = "stun.devbox.example";
			sipTlsUri = "sip:sip.devbox.example;transport=tls";
			apiHost = "snapi.vendor.example";
			// The explicit ":81" belongs to the host part, so localUrl drops it along with the
			// host when the override applies.
			apiUrl = "http://snapi.vendor.example:81/";
			contactApiUrl = "http://sncapi.vendor.example:81/";
		    break;
		case ENV_SSDEV:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			port = "5222";
			imDomain = "ssdevim.vendor.example";
			conferenceDomain = "conference.ssdevim.vendor.example";
			imHost = "ssdevim.vendor.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "ssdevsip.vendor.example";
			stunServer = "ssdevstun.vendor.example";
			sipTlsUri = "ssdevsip.vendor.example;transport=tls";
			apiHost = "ssdevapi.vendor.example";
			apiUrl = "http://ssdevapi.vendor.example/";
			contactApiUrl = "http://ssdevcapi.vendor.example/";
		    break;
		case ENV_SSLB:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			port = "5222";
			imDomain = "sslbim.vendor.example";
			conferenceDomain = "conference.sslbim.vendor.example";
			imHost = "sslbim.vendor.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "sslbsip.vendor.example";
			stunServer = "sslbstun.vendor.example";
			sipTlsUri = "sslbsip.vendor.example;transport=tls";
			apiHost = "sslbapi.vendor.example";
			apiUrl = "http://sslbapi.vendor.example/";
			contactApiUrl = "http://sslbcapi.vendor.example/";
		    break;
		case ENV_SSFRESH:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			port = "5222";
			imDomain = "ssfreshim.vendor.example";
			conferenceDomain = "conference.ssfreshim.vendor.example";
			imHost = "ssfreshim.vendor.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "ssfreshsip.vendor.example";
			stunServer = "ssfreshstun.vendor.example";
			sipTlsUri = "ssfreshsip.vendor.example;transport=tls";
			apiHost = "ssfreshapi.vendor.example";
			apiUrl = "https://ssfreshapi.vendor.example/";
			contactApiUrl = "https://ssfreshcapi.vendor.example/";
			environmentName = "sok_staging";
			sotoApiUrl = "https://api.vendor.example/soto/api/";
			sotoFilePath = "/SecureApp/Soto.txt";
		    break;
		case ENV_SATAYDEV:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			imDomain = "sataydevim.vendor.example";
			port = "5222";
			conferenceDomain = "conference.sataydevim.vendor.example";
			
			imHost = "sataydevim.vendor.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "sataydevsip.vendor.example";
			stunServer = "sataydevstun.vendor.example";
			sipTlsUri = "sataydevsip.vendor.example;transport=tls";
			apiHost = "sataydevapi.vendor.example";

			apiUrl = "https://sataydevapi.vendor.example/";
			contactApiUrl = "https://sataydevcapi.vendor.example/";
		    break;
		case ENV_SATAYBETA:
			cryptoChatApiUrl = "https://api.vendor.example/v2.0/securechat/";
			imDomain = "sataybetaim.vendor.example";
			port = "5222";
			conferenceDomain = "conference.sataybetaim.vendor.example";
			
			imHost = "sataybetaim.vendor.example";
			imJid = "@" + imDomain;
			conferenceJid = "@" + conferenceDomain;
			sipServer = "sataybetasip.vendor.example";
			stunServer = "sataybetastun.vendor.example";
			sipTlsUri = "sataybetasip.vendor.example;transport=tls";
			apiHost = "sataybetaapi.vendor.example";

			apiUrl = "http://sataybetaapi.vendor.example/";
			contactApiUrl = "http://sataybetacapi.vendor.example/";
			environmentName = "zc_staging";
			sotoApiUrl = "https://internal.vendor.example/soto/api/";
			sotoFilePath = "/ChatBrand/Soto.txt";
		    break;

		// An unknown id leaves every field null. The override below can then fill in the host,
		// domain, port and SIP fields, but the URLs stay null because localUrl passes null through
		// unchanged.
		default:
		    break;
		}
		
		// Runs and tests set krypto.server ("host:port" of the local HTTP API stand-in) so that
		// every host is this machine.
		String localServer = System.getProperty("krypto.server");
		// This check runs after the switch, so it overrides whichever case ran; an empty property
		// counts as unset.
		if (localServer != null && localServer.length() > 0) {
			pointAtLocalServer(localServer);
		}
	}

	/**
	 * API URLs go to http://host:port/ with their own paths kept; XMPP (port 5222, MUC domain
	 * conference.host) and SIP go to host.
	 */
	private void pointAtLocalServer(String server) {
		int colon = server.indexOf(':');
		String host = colon < 0 ? server : server.substring(0, colon);
		String base = "http://" + server + "/";
		// apiHost drops any port from the property, while the URLs below keep that port through
		// base.
		apiHost = host;
		apiUrl = localUrl(apiUrl, base);
		contactApiUrl = localUrl(contactApiUrl, base);
		sotoApiUrl = localUrl(sotoApiUrl, base);
		cryptoChatApiUrl = localUrl(cryptoChatApiUrl, base);
		imHost = host;
		imDomain = host;
		// The XMPP port is fixed at 5222 whatever port the property names; "localhost:8080" still
		// gives 5222.
		port = "5222";
		conferenceDomain = "conference." + host;
		imJid = "@" + imDomain;
		conferenceJid = "@" + conferenceDomain;
		sipServer = host;
		stunServer = host;
		// environmentName and sotoFilePath are not touched here, so they keep the values the case
		// gave them.
		sipTlsUri = host + ";transport=tls";
	}

	/**
	 * "https://api.example/soto/api/" becomes base + "soto/api/"; a null URL stays null.
	 */
	private static String localUrl(String url, String base) {
		// A field that the case never set stays null instead of becoming base.
		if (url == null) {
			return null;
		}
		int hostStart = url.indexOf("://");
		int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
		return pathStart < 0 ? base : base + url.substring(pathStart + 1);
	}

}
