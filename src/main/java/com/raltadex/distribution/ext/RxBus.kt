/*
 * Application-wide event bus: post pushes any object into one serialized PublishSubject, and
 * register filters that stream by class, so subscribers only get messages posted after
 * subscribing.
 */
package com.raltadex.distribution.ext

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Rx 总线
 */
object RxBus {

    /**
     * 消息
     */
    val bus: Subject<Any> by lazy { PublishSubject.create<Any>().toSerialized() }

    /**
     * 发送
     */
    fun post(msg: Any) = bus.onNext(msg)

    /**
     * 注册
     */
    inline fun <reified T> register(): Observable<T> = bus.ofType(T::class.java).doOnError {
        // The stack trace is only printed; the error still reaches the subscriber.
        it.printStackTrace()
    }
}
