/*
 * Holds two raw map entries as a fixed pair; both references are set once in the constructor and
 * read back through getters.
 */
package unnamed;

import java.util.Map.Entry;

public class BnPair {
    private final Entry first;

    private final Entry second;

    public BnPair(Entry first, Entry second) {
        this.first = first;
        this.second = second;
    }

    public Entry getSecond() {
        return second;
    }

    public Entry getFirst() {
        return first;
    }


}
