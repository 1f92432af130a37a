/*
 * Thin parsers for incoming XMPP message bodies, each delegating to JsonUtils; refreshCardResponse
 * and passwordExchangeResponse use the same PeopleNearby parser, so both bodies are read with one
 * JSON layout.
 */
package com.telvano.contactcard.utils;

import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.PeopleNearby;

/**
 * 接收消息解析
 */
public class XmppResponseUtils {
    /**
     * 名片请求
     */
    public static MyCard sendCardResponse(String json) {
        return JsonUtils.parseExchangeJsonToMyCard(json);
    }

    /**
     * 刷新名片
     */
    public static PeopleNearby refreshCardResponse(String value) {
        return JsonUtils.parsePeopleNearbyJson(value);
    }

    /**
     * 密码交换通知
     *
     * @return 附近人
     */
    public static PeopleNearby passwordExchangeResponse(String value) {
        return JsonUtils.parsePeopleNearbyJson(value);
    }
}
