package com.pelnoren.party.wxapi;

import com.pelnoren.chunk.wxapi.HCBaseWXPayEntryActivity;

/**
 * 微信所需的activity，需要定义在包名.wxapi下
 */
public final class WXPayEntryActivity extends HCBaseWXPayEntryActivity {

}
