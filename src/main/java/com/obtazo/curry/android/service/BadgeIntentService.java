package com.obtazo.curry.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.notice.model.NoticeEvent;
import com.obtazo.curry.tongzhi.TongZhiEvent;
import com.obtazo.curry.util.BadgeUtils;
import com.obtazo.future.Futures;

public class BadgeIntentService extends IntentService {

    private static BadgeCountModel badgeCountModel = new BadgeCountModel();

    public static void start(Context context, Intent intentWithCount) {
        Intent intent = new Intent(intentWithCount);
        intent.setClass(context, BadgeIntentService.class);
        context.startService(intent);
    }

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            parseBadgeType(intent);
        }
    }

    private void updateCount() {
        BadgeUtils.setBadge(this, (int) Math.min(badgeCountModel.totalCount(), 99L));
    }

    private void parseBadgeType(final Intent intent) {
        if (TongZhiEvent.match(intent, TongZhiEvent.REMAIN_COUNT_CHANGED)) {
            Futures.eventLoop(() -> {
                int newTongzhiCount = intent.getIntExtra("com.obtazo.curry.tongzhi.model.TONG_ZHI_EVENT.REMAIN_COUNT", 0);
                badgeCountModel.setTongzhiCount(newTongzhiCount);

                updateCount();
            });
        } else if ("com.obtazo.curry.group.model.CHAT_GROUP_EVENT".equals(intent.getAction())) {
            Futures.eventLoop(() -> CurryManagers.chattingManager.getTotalUnreadCount().consume(count -> {
                badgeCountModel.setChatGroupCount(count);
                updateCount();
            }));
        } else if (NoticeEvent.match(intent, NoticeEvent.NOTICE_VIEW_UPDATE)
                || NoticeEvent.match(intent, NoticeEvent.UPDATE_BADGE)) {

            Futures.eventLoop(() -> {
                long lastReadNoticeId = CurryManagers.pref.getLastReadNoticeId();
                CurryManagers.noticeManager.getTotalNewCount(lastReadNoticeId)
                        .consume(count -> {
                            badgeCountModel.setNoticeCount(count);
                            updateCount();
                        });
            });
        }
    }


    static class BadgeCountModel {
        private long chatGroupCount;

        private long tongzhiCount;

        private long noticeCount;

        public BadgeCountModel() {
            CurryManagers.chattingManager.getTotalUnreadCount().consume(count -> chatGroupCount = count);
            CurryManagers.noticeManager.getTotalNewCount(CurryManagers.pref.getLastReadNoticeId()).consume(count -> noticeCount = count);
            tongzhiCount = CurryManagers.tongZhiDaemon.getTongZhiRemainCount();
        }

        public void setChatGroupCount(long chatGroupCount) {
            this.chatGroupCount = chatGroupCount;
        }

        public void setTongzhiCount(long tongzhiCount) {
            this.tongzhiCount = tongzhiCount;
        }

        public void setNoticeCount(long noticeCount) {
            this.noticeCount = noticeCount;
        }

        public long totalCount() {
            return this.chatGroupCount + tongzhiCount + noticeCount;
        }
    }
}
