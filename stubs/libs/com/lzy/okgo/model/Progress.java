// Stand-in for OkGo 3.x (com.lzy.okgo.model.Progress): bytes received so far and the total
// (-1 when the server sends no length).
package com.lzy.okgo.model;

public class Progress {
    public long totalSize;
    public long currentSize;
}
