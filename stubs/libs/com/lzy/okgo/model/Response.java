// Stand-in for OkGo 3.x (com.lzy.okgo.model.Response): the converted body of a finished request
// (null for a failed one).
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
