/*
 * A mutable pair with public v1 and v2 fields. equals and hashCode both go through Objects, so
 * null members are allowed: (1, null) equals (1, null) and both give the same hash.
 */
package link.zhidou.zdlibrary.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class ValuePair<V1,V2> {
    public V1 v1;
    public V2 v2;

    public ValuePair() {
    }

    public ValuePair(V1 v1, V2 v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Type arguments are not checked, so any two ValuePair instances with equal members are
        // equal.
        if (obj instanceof ValuePair) {
            if (Objects.equals(v1, ((ValuePair<?, ?>) obj).v1)
                    && Objects.equals(v2, ((ValuePair<?, ?>) obj).v2)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(v1, v2);
    }

    @NonNull
    @Override
    public String toString() {
        return "(" + v1 + ", " + v2 + ")";
    }
}
