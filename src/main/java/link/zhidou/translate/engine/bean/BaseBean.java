package link.zhidou.translate.engine.bean;

/**
 * 引擎数据 Bean 的父类，toString 给出 Gson JSON。
 */
public class BaseBean extends link.zhidou.zdlibrary.bean.BaseBean {

    @Override
    public String toString() {
        return getGson().toJson(this);
    }
}
