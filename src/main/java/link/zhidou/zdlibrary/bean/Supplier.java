package link.zhidou.zdlibrary.bean;

/**
 * Supplies a value.
 */
public interface Supplier<T> {

    /**
     * The value.
     */
    T get();
}
