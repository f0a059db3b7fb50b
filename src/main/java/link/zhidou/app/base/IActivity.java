package link.zhidou.app.base;

/**
 * An activity that its fragments can call.
 */
public interface IActivity {
    /**
     * A fragment asks its activity to do something of the given type.
     */
    void onFragmentCall(int type, Object obj);
}
