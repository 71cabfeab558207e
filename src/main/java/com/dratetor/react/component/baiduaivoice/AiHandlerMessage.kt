/*
 * Carries a message name plus optional Params, null when omitted.
 */
package com.dratetor.react.component.baiduaivoice

import com.dratetor.router.utils.Params

data class AiHandlerMessage(val name:String,val params: Params? = null)
