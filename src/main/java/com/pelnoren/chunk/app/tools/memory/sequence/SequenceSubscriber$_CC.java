/*
 * Forwards a value typed as Object to the subscriber's List onNext by casting; a non-List value
 * throws ClassCastException.
 */
package com.pelnoren.chunk.app.tools.memory.sequence;

import com.android.tools.r8.annotations.SynthesizedClass;

import java.util.List;

@SynthesizedClass(kind = "$-CC")
public final class SequenceSubscriber$_CC<D> {
    public static void $default$onNext(SequenceSubscriber subscriber, Object value) {
        subscriber.onNext((List) value);
    }
}
