package com.pelnoren.chunk;

public final class R {

    private R() {
    }
}
