/*
 * Numbers each kind of chat row, mostly in self and other pairs, with IGNORE as the fallback.
 * After IGNORE, codes run from 0 to 50 without gaps and in declaration order, so each constant's
 * ordinal is its code plus one. fromItemViewType maps a code back to its constant, and
 * getViewTypeCount relies on that layout.
 */
package com.obtazo.curry.message.model;

public enum MessageItemViewType {

    IGNORE(-1),
    TEXT_SELF(0), // 自分の送ったテキストメッセージ
    TEXT_OTHER(1), // 他人の送ったテキストメッセージ
    ADD_CHAT_GROUP_MEMBER(2), // メンバーの追加された通知
    CREATE_CHAT_GROUP(3), // チャットグループの作成された通知
    LEAVE_CHAT_GROUP(4), // チャットグループからの退会通知
    UPDATE_CHAT_GROUP_NAME(5), // チャットグループ名の更新通知
    PICTURE_SELF(6),         // 自分の送った画像メッセージ
    PICTURE_OTHER(7),        // 他人の送った画像メッセージ
    AUDIO_SELF(8),           // 自分の送った音声メッセージ
    AUDIO_OTHER(9),          // 他人の送った音声メッセージ
    VIDEO_SELF(10),          // 自分の送ったビデオメッセージ
    VIDEO_OTHER(11),         // 他人の送ったビデオメッセージ
    PAINT_SELF(12),          // 自分の送った絵メッセージ
    PAINT_OTHER(13),         // 他人の送った絵メッセージ
    UNKNOWN_SELF(14),        // 自分の送った不明なメッセージ
    STICKER_SELF(15),        // 自分の送ったステッカーメッセージ
    STICKER_OTHER(16),        // 他人の送ったステッカーメッセージ
    VOICE_SELF(17),          // 自分の送ったボイスメッセージ
    VOICE_OTHER(18),         // 他人の送ったボイスメッセージ
    UNKNOWN_OTHER(19),       // 他人の送った不明なメッセージ
    LOCATION_SELF(20),       // 自分の送った位置情報メッセージ
    LOCATION_OTHER(21),      // 他人の送った位置情報メッセージ
	SECRET_TEXT_SELF(22),    // 自分の送った秘密のテキストメッセージ
	SECRET_TEXT_OTHER(23),   // 他人の送った秘密のテキストメッセージ
    ASK_PICTURE_SELF(24),    // 自分の送った写真ねだるメッセージ
    ASK_PICTURE_OTHER(25),   // 他人の送った写真ねだるメッセージ
    ASK_LOCATION_SELF(26),    // 自分の送った位置情報ねだるメッセージ
    ASK_LOCATION_OTHER(27),   // 他人の送った位置情報ねだるメッセージ
    YOUTUBE_SELF(28),         // 自分の送ったYoutubeメッセージ
    YOUTUBE_OTHER(29),        // 他人の送ったYoutubeメッセージ
	SECRET_PICTURE_SELF(30),    // 自分の送った秘密の画像メッセージ
	SECRET_PICTURE_OTHER(31),   // 他人の送った秘密の画像メッセージ
    CALL_LOG_SELF(32),	    // 自分の送った通話メッセージ
    CALL_LOG_OTHER(33),	    // 他人の送った通話メッセージ
    MISSED_CALL_OTHER(34),  // 他人の送った不在着信メッセージ
    UPDATE_CHAT_GROUP_ICON(35), // チャットグループアイコンの更新通知
    PICTURE_SELF_BIG(36),         // 自分の送った画像メッセージ
    PICTURE_OTHER_BIG(37),        // 他人の送った画像メッセージ
    PIN_ASSET_SELF(38),
    PIN_ASSET_OTHER(39),
    LIKE_PICTURE_SELF(40),
    LIKE_PICTURE_OTHER(41),
    REMOVE_CHAT_GROUP_MEMBER(42), // メンバーの削除された通知
    FILE_SELF(43),
    FILE_OTHER(44),
    CUSTOM_STICKER_SELF(45),         // 自分の送ったカスタムステッカーメッセージ
    CUSTOM_STICKER_OTHER(46),        // 他人の送ったカスタムステッカーメッセージ
    OPEN_API_APP_SELF(47),
    OPEN_API_APP_OTHER(48),
	PUB_CHANNEL_SELF(49),
	PUB_CHANNEL_OTHER(50);

    /**
     * Written only by the constructor.
     */
    private int itemViewType;

    public int getItemViewType() {
        return itemViewType;
    }

    public static MessageItemViewType fromItemViewType(int itemViewType) {
        // Scans all constants in declaration order; if codes were duplicated, the first declared
        // constant would win.
        for(MessageItemViewType type : MessageItemViewType.values()) {
            if(type.getItemViewType() == itemViewType) {
                return type;
            }
        }
        // Any code not declared, including -1, maps to IGNORE.
        return IGNORE;
    }

    public static int getViewTypeCount() {
        // Leaves out IGNORE: 52 constants give 51, matching codes 0 to 50. The count stays right
        // only while codes remain contiguous from 0 and IGNORE is the single extra constant.
        return MessageItemViewType.values().length -1;
    }

    MessageItemViewType(int itemViewType){
        this.itemViewType = itemViewType;
    }
}
