package link.zhidou.zdlibrary.bean;

/**
 * Supplies a value from four arguments.
 */
public interface ConditionSupplier4<R, A, B, C, D> {

    /**
     * The value for these arguments.
     */
    R get(A a, B b, C c, D d);
}
