package com.zalnovia.waibao.event

/** A notice was read: the unread count changed. */
class NoticeEvent
