/*
 * Carries one string message, fixed at construction.
 */
package com.zalnovia.waibao.event

class FansEvent(val message: String)
