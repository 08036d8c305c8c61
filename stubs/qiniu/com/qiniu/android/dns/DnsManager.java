// Stand-in for Qiniu happy-dns 2.x's DnsManager (Maven Central serves only 0.2.16, whose API does not fit): asks each resolver in turn.
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.UnknownHostException;

public final class DnsManager {

    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        if (resolvers == null || resolvers.length == 0) {
            throw new IllegalArgumentException("resolvers cannot be empty");
        }
        this.resolvers = resolvers.clone();
    }

    public Record[] queryRecords(String domain) throws IOException {
        if (domain == null || domain.trim().isEmpty()) {
            throw new IOException("empty domain " + domain);
        }
        IOException last = null;
        for (IResolver resolver : resolvers) {
            try {
                Record[] records = resolver.resolve(domain);
                if (records != null && records.length > 0) {
                    return records;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        throw new UnknownHostException(domain);
    }
}
