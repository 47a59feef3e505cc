/*
 * Holds shared string constants and keys; the private constructor blocks instances, so code reads
 * them through the companion object.
 */
package com.zalnovia.meteor.base

class Constants private constructor() {

    companion object {

        const val WX_APP_ID = "YOUR_WX_APP_ID"
        const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"
        const val WX_GRANT_TYPE = "authorization_code"
        const val WX_USER_BEAN = "wx_user_bean"

        const val ATTEATION_BEAN = "atteation_bean"
        const val HOME_BEAN = "home_bean"
        const val SEARCH_HISTORY = "search_history"
    }

}
