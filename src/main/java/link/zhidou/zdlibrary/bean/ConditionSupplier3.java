package link.zhidou.zdlibrary.bean;

/**
 * Supplies a value from three arguments.
 */
public interface ConditionSupplier3<R, A, B, C> {

    /**
     * The value for these arguments.
     */
    R get(A a, B b, C c);
}
