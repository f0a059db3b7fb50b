package link.zhidou.translate.engine.engines;

import link.zhidou.translate.engine.EngError;

/**
 * 引擎结果的父类：阶段码、错误和引擎代码。
 */
public abstract class BaseResult {

    /**
     * 引擎工作阶段，见 {@link BaseEngine#stepToString(int)}
     */
    public int step;
    public EngError error = EngError.ERR_NONE;
    public String engineCode = "";

    /**
     * Hands the result back after the callbacks have seen it. Results are not pooled, and
     * callers may keep their lists, so nothing is cleared.
     */
    public void recycle() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{step=" + BaseEngine.stepToString(step) + ", error=" + error
                + ", engineCode=" + engineCode + "}";
    }
}
