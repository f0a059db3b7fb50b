package link.zhidou.zdlibrary.ref;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another one holding the same object, so a fresh wrapper finds
 * its twin in a list.
 */
public class ComparableWeakRef<T> extends WeakReference<T> {
    private final int mHash;

    public ComparableWeakRef(T referent) {
        super(referent);
        mHash = System.identityHashCode(referent);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComparableWeakRef)) {
            return false;
        }
        T referent = get();
        return referent != null && referent == ((ComparableWeakRef<?>) obj).get();
    }

    @Override
    public int hashCode() {
        return mHash;
    }
}
