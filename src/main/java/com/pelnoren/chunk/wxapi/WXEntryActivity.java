package com.pelnoren.chunk.wxapi;

/**
 * 微信所需的activity，需要定义在包名.wxapi下
 */
public final class WXEntryActivity extends HCBaseWXEntryActivity {
}
