/*
 * Carries one string message, fixed at construction.
 */
package com.zalnovia.waibao.event

class AttentionEvent(val message: String)
