/*
 * Common base for every app-defined attachment type the parser can return.
 */
package com.milavex.module.message.im.attachment

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

abstract class CustomAttachment : MsgAttachment
