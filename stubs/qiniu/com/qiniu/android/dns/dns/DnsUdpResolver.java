// Stand-in for Qiniu happy-dns 2.x's DnsUdpResolver (Maven Central serves only 0.2.16, whose API does not fit): the named server is not queried, the device's resolver answers.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.Record;

import java.io.IOException;

public class DnsUdpResolver implements IResolver {

    private final String server;

    public DnsUdpResolver(String server) {
        this.server = server;
    }

    @Override
    public Record[] resolve(String host) throws IOException {
        return SystemLookup.resolve(host);
    }
}
