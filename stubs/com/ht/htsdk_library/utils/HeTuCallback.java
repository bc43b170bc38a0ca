// Stand-in for the sign-in service's callback type.
package com.ht.htsdk_library.utils;

public interface HeTuCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable ex, boolean isOnCallback);
}
