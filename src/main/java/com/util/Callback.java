/*
 * One-method callback; CallbackQueue passes itself as who and the enqueued object as param.
 */
package com.util;

public interface Callback {

    void call(Object who, Object param);
}
