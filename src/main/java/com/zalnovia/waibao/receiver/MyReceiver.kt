/*
 * Broadcast receiver that branches on JPush intent actions for registration, custom messages,
 * notifications, notification clicks and connection changes.
 */
package com.zalnovia.waibao.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent makes both the extras and the action null, so no branch matches.
        val bundle=intent?.extras
        when(intent?.action){
            "cn.jpush.android.intent.REGISTRATION"->{//获取RegistrationId
                val rid = bundle?.getString("cn.jpush.android.REGISTRATION_ID")
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" ->{
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" ->{// 通知
                //通知ID
                val id = bundle?.getInt("cn.jpush.android.NOTIFICATION_ID")
            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" ,"cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK"-> {// 点击
            }
            "cn.jpush.android.intent.CONNECTION" ->{//连接状态变化
                // Reads the extra from the intent itself rather than the bundle, giving false when
                // it is absent.
                val connected = intent?.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
            }
        }
    }
}
