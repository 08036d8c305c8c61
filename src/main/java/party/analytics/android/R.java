package party.analytics.android;

public final class R {
    private R() {
    }
}
