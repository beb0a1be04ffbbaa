/*
 * Subclasses JPush's JCommonService unchanged, inheriting all of its behaviour.
 */
package com.jalrator.com.receiver;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
