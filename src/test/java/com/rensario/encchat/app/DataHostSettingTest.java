/*
 * Checks how ServerConfig2 builds its hosts from the krypto.server system property. One test sets
 * the property and expects every API URL and chat host to use that machine. The other clears it
 * and expects the environment's own hosts. The property is process-wide, so its earlier value is
 * saved and put back after each test.
 */
package com.rensario.encchat.app;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The krypto.server setting points the hosts of the environment ServerConfig2 picks at this
 * machine; unset, the environment's own hosts stay.
 */
public class DataHostSettingTest {

    /**
     * JUnit 4 builds a new instance for each test method, so this field holds the value from
     * before that test changed it. A null means the property was unset.
     */
    private final String earlierSetting = System.getProperty("krypto.server");

    @After
    public void restoreSetting() {
        // System.setProperty rejects a null value, so an earlier unset state is restored by
        // clearing the property instead.
        if (earlierSetting == null) {
            System.clearProperty("krypto.server");
        } else {
            System.setProperty("krypto.server", earlierSetting);
        }
    }

    @Test
    public void localServerTakesEveryHostAndKeepsUrlPaths() {
        // The URLs take both the address and the port. The chat and SIP hosts take only the
        // address, and the chat port stays 5222.
        System.setProperty("krypto.server", "127.0.0.1:18080");
        ServerConfig2 config = new ServerConfig2(ServerConfig2.ENV_SOKLIVE);

        assertEquals("http://127.0.0.1:18080/", config.apiUrl);
        assertEquals("http://127.0.0.1:18080/soto/api/", config.sotoApiUrl);
        assertEquals("127.0.0.1", config.imHost);
        assertEquals("@127.0.0.1", config.imJid);
        assertEquals("5222", config.port);
        assertEquals("@conference.127.0.0.1", config.conferenceJid);
        assertEquals("127.0.0.1", config.sipServer);
    }

    @Test
    public void withoutSettingTheEnvironmentHostsStay() {
        System.clearProperty("krypto.server");
        ServerConfig2 config = new ServerConfig2(ServerConfig2.ENV_SOKLIVE);

        assertEquals("https://sokliveapi.vendor.example/", config.apiUrl);
        assertEquals("sokliveim.vendor.example", config.imHost);
    }
}
