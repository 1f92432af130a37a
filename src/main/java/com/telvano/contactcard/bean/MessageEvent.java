/*
 * Wraps an int event code with at most one payload: a ContactModeNew, a string, a position, a
 * string with a position, a Meeting list, a MeetingMsgBody or an ItemBean list. Each constructor
 * sets the code plus only its own payload, so getters for the other payloads return null or 0. A
 * receiver must therefore pick the getter that matches the constructor the sender used. The code
 * is public and final and the payload fields have no setters, so none can be reassigned after
 * construction.
 */
package com.telvano.contactcard.bean;

import com.telvano.contactcard.bean.meeting.Meeting;
import com.telvano.contactcard.bean.meeting.MeetingMsgBody;

import java.util.ArrayList;
import java.util.List;

public class MessageEvent {
    public static final int EVENT_CARDHOLDE_UPDATE = 1;//监听名片夹更新
    public static final int EVENT_CARDHOLDE_ADD = 2;//监听添加名片
    public static final int EVENT_CARDHOLDE_ADD_CONTACTMODE = 3;//监听名片添加数据
    public static final int EVENT_CARDHOLDE_ADD_DETAILEDINFO = 4;//名片添加成功之后返回的uuid
    public static final int EVENT_GROUPCARDHOLDER_UPDATE = 5; //监听分组名片夹更新
    public static final int EVENT_GROUP_UPDATE = 6; //监听分组的更新。
    public static final int EVENT_MY = 7; //监听我的名片的更新。
    public static final int EVENT_NOTIFY_ALL_MYCARD = 8; //更新全部名片收藏夹。
    public static final int EVENT_FEEDBACK_UPDATE = 9; //修改反馈状态 0：可见， 1：隐藏
    public static final int EVENT_LOCATION_FAIL = 10; //定位失败 清除提示dialog
    public static final int EVENT_RECONNECT_BINDSERVICE = 11; //重启MainActivity重新绑定ChatService
    public static final int EVENT_CARDHOLDE_ADD_EVENMORE = 12; //多选添加名片到名片夹
    public final static int EVENT_EXCHANGE_WIFI = 13;//不同子设备之间交换名片
    public final static int EVENT_SAVE_CARD = 14;//名片添加成功之后执行
    public final static int EVENT_UPDATE_CARD = 15;//名片修改成功之后直接刷新数据
    public final static int EVENT_NOTIFY_ALL_MYCARD2 = 16; //下载/修改 到找朋友/微信处 执行
    public final static int EVENT_NOTIFY_ALL_MYCARD3 = 17; //下载/修改 到找朋友/微信处 执行下载/上传成功直接刷新界面，不刷新sql
    public final static int EVENT_START_PAGE_SHOW_CARD = 18; //更改背景啥的
    public final static int EVENT_MY_MEETING = 19;// 更新我的会议
    public final static int EVENT_MEETING_MSG = 20; // 更新会议消息
    public final static int EVENT_WX_LOGIN = 21;// 微信登陆成功
    public final static int EVENT_YZXSEL = 22; //点击追一下
    public final static int EVENT_ADD_SCAN = 23;//监听扫描添加名片后的刷新名片夹
    /**
     * Value 0 lies below the 1-to-23 range used by the other codes. Since code is final and set by
     * every constructor, 0 appears only when a sender passes it explicitly.
     */
    public final static int EVENT_EVENMOVE = 0;//移动该卡到其他分组
    public final int code;
    private ContactModeNew cmn;
    private String bgImg;
    private String uuid;
    private int position;
    private List<Meeting> meetingList;
    private MeetingMsgBody meetingmsgbody;
    private ArrayList<ItemBean> itemBeans;

    public MessageEvent(int code, ContactModeNew cmn) {
        this.code = code;
        this.cmn = cmn;
    }

    public MessageEvent(int code, List<Meeting> meetingList) {
        this.code = code;
        this.meetingList = meetingList;
    }

    public MessageEvent(int code, MeetingMsgBody meetingmsgbody) {
        this.code = code;
        this.meetingmsgbody = meetingmsgbody;
    }

    /**
     * A single string always lands in bgImg and never in uuid; only the three-argument constructor
     * fills uuid.
     */
    public MessageEvent(int code, String bgImg) {
        this.code = code;
        this.bgImg = bgImg;
    }

    public MessageEvent(int code) {
        this.code = code;
    }

    /**
     * Every other constructor leaves position at 0, which a receiver cannot tell apart from a real
     * position 0.
     */
    public MessageEvent(int code, int position) {
        this.code = code;
        this.position = position;
    }

    public MessageEvent(int code, String uuid, int position) {
        this.code = code;
        this.uuid = uuid;
        this.position = position;
    }

    public MessageEvent(int code, ArrayList<ItemBean> itemBeans) {
        this.code = code;
        this.itemBeans = itemBeans;
    }

    public ContactModeNew getContactModeNew() {
        return cmn;
    }

    public String getbgImg() {
        return bgImg;
    }

    public String getUuid() {
        return uuid;
    }

    public int getPosition() {
        return position;
    }

    public List<Meeting> getMeetingList() {
        return meetingList;
    }

    public MeetingMsgBody getMeetingMsgBody() {
        return meetingmsgbody;
    }

    public ArrayList<ItemBean> getItemBeans() {
        return itemBeans;
    }
}
