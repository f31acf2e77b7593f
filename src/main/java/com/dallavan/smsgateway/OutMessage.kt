package com.dallavan.smsgateway

/** An outgoing SMS: its id, recipient and text. */
data class OutMessage(val id: Long, val to: String, val body: String)
