/*
 * Mutable pair of ints with plain getters and setters; the fragment reference is stored, but no
 * method here reads it.
 */
package enc.dallas.kryptonemail.fragment;

/**
 * Wrapper class to hold two integers
 *
 */
class IndexPair {

    /**
     * Both values are package-visible, so code in this package can also change them without the
     * setters.
     */
    int first;
    int second;
    final ReceiveEmailFragment outer;

    public IndexPair(ReceiveEmailFragment outer, int first, int second) {
        super();

        this.outer = outer;

        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
