// Stand-in for Qiniu happy-dns 2.x's IResolver (Maven Central serves only 0.2.16, whose API does not fit).
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {

    Record[] resolve(String host) throws IOException;
}
