package unnamed;

/**
 * Both entries are fixed at construction and stored as given, including null.
 */
public class BnPair {
    private final MapEntry first;

    private final MapEntry second;

    public BnPair(MapEntry first, MapEntry second) {
        this.first = first;
        this.second = second;
    }

    public MapEntry getSecond() {
        return second;
    }

    public MapEntry getFirst() {
        return first;
    }


}
