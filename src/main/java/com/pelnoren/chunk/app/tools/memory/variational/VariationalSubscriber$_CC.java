/*
 * Static helper that casts the value to a List and forwards it to the subscriber's onNext.
 */
package com.pelnoren.chunk.app.tools.memory.variational;

import com.android.tools.r8.annotations.SynthesizedClass;

import java.util.List;

@SynthesizedClass(kind = "$-CC")
public final class VariationalSubscriber$_CC<D> {
    public static void $default$onNext(VariationalSubscriber subscriber, Object value) {
        subscriber.onNext((List) value);
    }
}
