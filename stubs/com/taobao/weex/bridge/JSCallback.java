/*
 * Stand-in for the Weex engine's JSCallback: the callback a module answers JS through.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
