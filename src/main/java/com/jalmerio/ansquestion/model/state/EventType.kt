/*
 * Names refresh and notification kinds as plain constants, with no values or behavior attached.
 */
package com.jalmerio.ansquestion.model.state

enum class EventType {
    REFRESH_ANSWER,
    REFRESH_MAKEMONEY,
    REFRESH_SMALLGAME,
    REFRESH_HOME,
    REFRESH_ANSWER_ONRUSH,
    REFRESH_ANSWER_CARD_TASK,
    REFRESH_WITHDRAW,
    REFRESH_BOON,
    REFRESH_BIND_PHONE,
    DAYLIY_REDBAG,

    CHALLENGE_NOTIFY, MYPRIZE_NOTIFY
}
