/*
 * Handles the result of a user request for the edit screen: the payload goes to SaveUserAction to
 * be stored, and an error shows a message.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.bean.myself.User
import com.milavex.http.Payload

class GetDataSubscriber(val activity: UserEditActivity) : Function1<SubscriberHelper<Payload<User>>, Unit> {
    override fun invoke(it: SubscriberHelper<Payload<User>>) {
        it.onNext(SaveUserAction)
        it.onError {
            activity.showSuccess(message = "更新用户失败")
        }
    }

}
