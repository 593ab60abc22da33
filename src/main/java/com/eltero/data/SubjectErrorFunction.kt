/*
 * Wraps a profile subject as a plain error function, forwarding each throwable to onError.
 */
package com.eltero.data

import com.eltero.model.UserProfile
import io.reactivex.subjects.SingleSubject

class SubjectErrorFunction(private val subject:SingleSubject<UserProfile>):(Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        subject.onError(error)
    }
}
