package api.natsuite.natcorder;

public final class R {
    private R () {}
}
