package com.pelnoren.chunk.app.tools.memory.variational;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class VariationalObservableTest {

    @Test
    public void changeMadeWhileInterceptedIsDeliveredAfterDuplicateNext() {
        VariationalObservable<String> observable = new VariationalObservable<>();
        final List<List<String>> received = new ArrayList<>();
        observable.setInterceptNotify(true, false);
        observable.subscribe(received::add);
        observable.setInterceptNotify(false, false);
        observable.setInterceptNotify(true, false);
        observable.next(Collections.singletonList("a"));
        observable.next(Collections.singletonList("a"));
        observable.setInterceptNotify(false, false);
        assertEquals(Collections.singletonList("a"), received.get(received.size() - 1));
    }
}
