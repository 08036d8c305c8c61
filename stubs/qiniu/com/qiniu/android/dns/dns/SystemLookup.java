// Part of the stand-ins for Qiniu happy-dns 2.x's resolvers: no public DNS server is contacted from here, the device's own resolver answers.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.Record;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;

final class SystemLookup {

    private static final int TTL_SECONDS = 600;

    private SystemLookup() {
    }

    static Record[] resolve(String host) throws IOException {
        InetAddress[] addresses = InetAddress.getAllByName(host);
        long now = System.currentTimeMillis() / 1000;
        Record[] records = new Record[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            int type = addresses[i] instanceof Inet6Address ? Record.TYPE_AAAA : Record.TYPE_A;
            records[i] = new Record(addresses[i].getHostAddress(), type, TTL_SECONDS, now, Record.Source_System, "system");
        }
        return records;
    }
}
