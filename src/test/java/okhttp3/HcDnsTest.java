package okhttp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class HcDnsTest {

    @Test
    public void answersFromTheSystemResolverAndKeepsDamagedHosts() throws Exception {
        HcDns dns = new HcDns();
        List<InetAddress> local = dns.lookup("localhost");
        assertFalse(local.isEmpty());
        assertTrue(local.get(0).isLoopbackAddress());

        assertFalse(dns.hasDamagedHost("api.example.test"));
        dns.putDamagedHost("api.example.test", "10.0.0.1");
        assertTrue(dns.hasDamagedHost("api.example.test"));
    }

    @Test
    public void aDamagedHostUsesOnlyItsOwnResolver() throws Exception {
        HcDns dns = new HcDns();
        dns.putDamagedHost("localhost", null);
        try {
            dns.lookup("localhost");
            fail("a damaged host with no resolver of its own is not looked up");
        } catch (HcUnknownHostException.DamagedHostException expected) {
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        dns.setExtDamagedDnsListener(host -> Collections.singletonList(loopback));
        assertEquals(loopback, dns.lookup("localhost").get(0));
    }

    @Test
    public void aFailedSystemLookupFallsBackToTheExternalResolver() throws Exception {
        HcDns dns = new HcDns(true);
        try {
            dns.lookup("localhost");
            fail();
        } catch (HcUnknownHostException expected) {
            assertEquals("localhost", expected.getHost());
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        dns.setExtDnsListener(host -> Collections.singletonList(loopback));
        assertEquals(loopback, dns.lookup("localhost").get(0));
    }
}
