package enc.dallas.kryptonemail.fragment;

/**
 * Runnable task marked with an integer type.
 *
 */
abstract class BaseTask implements Runnable {

    /**
     * Stays 0 only until the constructor assigns the given type.
     */
    protected int generation = 0;
    final ReceiveEmailFragment outer;

    public BaseTask(ReceiveEmailFragment outer, int type) {
        super();

        this.outer = outer;
        this.generation = type;
    }
}
