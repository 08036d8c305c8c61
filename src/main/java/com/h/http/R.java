package com.h.http;

public final class R {
    private R() {}
}
