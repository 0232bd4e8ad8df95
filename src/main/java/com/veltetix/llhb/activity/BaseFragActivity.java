package com.veltetix.llhb.activity;

/**
 * 浏览器一侧页面的基类，与 market.activity.BaseFragActivity 相同。
 */
public class BaseFragActivity extends com.veltetix.llhb.market.activity.BaseFragActivity {
}
